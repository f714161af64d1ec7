package cn.jiguang.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push SDK's core interface (the SDK is not available): request ids count up,
 * and there is no session with a push server, so the session id is 0.
 */
public class JCoreInterface {
    private static final AtomicLong rid = new AtomicLong();

    public static long getNextRid() {
        return rid.incrementAndGet();
    }

    public static int getSid() {
        return 0;
    }
}
