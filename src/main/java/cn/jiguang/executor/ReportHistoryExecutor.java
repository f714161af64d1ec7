/*
 * Supplies the REPORT_HISTORY pool: one thread at priority 3 with room for one waiting task. A
 * task that arrives while both are taken is silently discarded.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

final class ReportHistoryExecutor extends ExecutorHolder {
    public ReportHistoryExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        ThreadPoolExecutor createQueuePool = NamedThreadPoolExecutor.createQueuePool("REPORT_HISTORY", 3, 1);
        createQueuePool.setRejectedExecutionHandler(new ReportHistoryRejectPolicy(this));
        return createQueuePool;
    }
}
