/*
 * Creates the non-daemon worker threads for the pools, naming each one and setting its priority
 * from either a fixed value or the task it starts with.
 */
package cn.jiguang.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final int priority;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String str, int i) {
        this.namePrefix = str;
        this.priority = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Priority 0 gives numbered names such as ASYNC_1, then ASYNC_2; with a fixed priority,
        // every thread gets the bare prefix.
        String str = this.priority == 0 ? this.namePrefix + "_" + this.threadNumber.getAndIncrement() : this.namePrefix;
        Thread thread = new Thread(runnable, str);
        // A new thread inherits daemon status from the thread that creates it, so that status is
        // cleared explicitly here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        // Thread.setPriority accepts only values from 1 to 10 and throws IllegalArgumentException
        // for anything else.
        if (this.priority != 0) {
            if (this.priority != thread.getPriority()) {
                thread.setPriority(this.priority);
            }
        } else if (runnable instanceof PriorityRunnable) {
            thread.setPriority(PriorityRunnable.getPriority((PriorityRunnable) runnable));
        }
        return thread;
    }
}
