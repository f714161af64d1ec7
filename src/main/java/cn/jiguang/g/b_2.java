/*
 * Keeps a context and a message so that running it later, wherever it is posted, shows them as a
 * toast.
 */
package cn.jiguang.g;

import android.content.Context;
import android.widget.Toast;

final class b_2 implements Runnable {
    public final Context a;
    public final String b;

    public b_2(Context context, String message) {
        this.a = context;
        this.b = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A duration of 0 is the short toast length.
        Toast.makeText(this.a, this.b, 0).show();
    }
}
