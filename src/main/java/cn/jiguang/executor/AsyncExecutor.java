/*
 * Supplies the ASYNC pool: 15 fixed threads, with waiting tasks taken in their natural
 * (Comparable) order.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

final class AsyncExecutor extends ExecutorHolder {
    public AsyncExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        return NamedThreadPoolExecutor.createPriorityPool("ASYNC", 15, 15, -1);
    }
}
