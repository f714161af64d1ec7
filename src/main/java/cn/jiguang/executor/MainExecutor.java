/*
 * Supplies the SDK_MAIN pool: one worker thread at priority 5 that runs tasks from an unbounded
 * queue in submission order.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

final class MainExecutor extends ExecutorHolder {
    public MainExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        return NamedThreadPoolExecutor.createQueuePool("SDK_MAIN", 5, -1);
    }
}
