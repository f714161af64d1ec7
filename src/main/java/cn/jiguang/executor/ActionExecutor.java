/*
 * Supplies the ACTION pool: one worker thread at priority 5 that runs tasks from an unbounded
 * queue in submission order.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

final class ActionExecutor extends ExecutorHolder {
    public ActionExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        return NamedThreadPoolExecutor.createQueuePool("ACTION", 5, -1);
    }
}
