/*
 * Builds the pools behind the executor holders: a cached hand-off pool, a single-thread queue pool
 * and a fixed 15-thread priority pool. Threads above the core count are kept for 10 seconds while
 * idle, and the worker's priority is set before each task.
 */
package cn.jiguang.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class NamedThreadPoolExecutor extends ThreadPoolExecutor {
    private final int priority;

    private NamedThreadPoolExecutor(int i, int i2, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory, int i3) {
        super(i, i2, 10L, TimeUnit.SECONDS, blockingQueue, threadFactory);
        this.priority = i3;
    }

    public static int getPriority(NamedThreadPoolExecutor executor) {
        return executor.priority;
    }

    public static NamedThreadPoolExecutor createCachedPool(String str, int i) {
        // Core 0 and maximum 30 with a SynchronousQueue: each task goes to an idle or new thread,
        // and with 30 threads busy it is rejected.
        return new NamedThreadPoolExecutor(0, 30, new SynchronousQueue(), new NamedThreadFactory(str, 0), 0);
    }

    public static NamedThreadPoolExecutor createQueuePool(String str, int i, int i2) {
        BlockingQueue linkedBlockingDeque;
        // A negative capacity makes the deque unbounded. With capacity 1, one task runs, one
        // waits, and a third is rejected.
        if (i2 < 0) {
            linkedBlockingDeque = new LinkedBlockingDeque();
        } else {
            linkedBlockingDeque = new LinkedBlockingDeque(i2);
        }
        // With one core and one maximum thread, tasks run one at a time; the priority goes to both
        // the factory and beforeExecute.
        return new NamedThreadPoolExecutor(1, 1, linkedBlockingDeque, new NamedThreadFactory(str, i), i);
    }

    public static NamedThreadPoolExecutor createPriorityPool(String str, int i, int i2, int i3) {
        // Without a comparator, PriorityBlockingQueue orders tasks naturally, so any task that has
        // to wait in the queue must be Comparable.
        BlockingQueue priorityBlockingQueue = new PriorityBlockingQueue();
        return new NamedThreadPoolExecutor(15, 15, priorityBlockingQueue, new NamedThreadFactory(str, 0), 0);
    }

    @Override
    public final void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        try {
            // A positive pool priority overrides the task's priority. Errors such as an
            // out-of-range value are swallowed, so the task still runs.
            int i = this.priority;
            if (i > 0) {
                thread.setPriority(i);
            } else if (runnable instanceof PriorityRunnable) {
                thread.setPriority(PriorityRunnable.getPriority((PriorityRunnable) runnable));
            }
        } catch (Throwable th) {
        }
    }
}
