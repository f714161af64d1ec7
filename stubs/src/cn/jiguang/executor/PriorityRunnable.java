package cn.jiguang.executor;

/** Stand-in for the push SDK's prioritised task (the SDK is not available). */
public abstract class PriorityRunnable implements Runnable {
    private final int priority;

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    public static int getPriority(PriorityRunnable runnable) {
        return runnable.priority;
    }
}
