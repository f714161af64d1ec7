/*
 * Rejection handler for the REPORT_HISTORY pool that defers to DiscardPolicy, so a task the pool
 * cannot accept is dropped without running and without any exception.
 */
package cn.jiguang.executor;

import java.util.concurrent.ThreadPoolExecutor;

final class ReportHistoryRejectPolicy extends ThreadPoolExecutor.DiscardPolicy {
    public final ReportHistoryExecutor owner;

    public ReportHistoryRejectPolicy(ReportHistoryExecutor reportHistoryExecutor) {
        this.owner = reportHistoryExecutor;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        super.rejectedExecution(runnable, threadPoolExecutor);
    }
}
