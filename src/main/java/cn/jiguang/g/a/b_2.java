/*
 * Reacts to a remote binder's death by passing a_2.d and false to two static calls.
 */
package cn.jiguang.g.a;

import android.os.IBinder;

import cn.jiguang.d.a.d_2;

/**
 * 死亡通知
 */
final class b_2 implements IBinder.DeathRecipient {
    public b_2() {
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        cn.jiguang.d.a_2.a(cn.jiguang.d.a_2.d, false);
        d_2.c(cn.jiguang.d.a_2.d, false);
    }
}
