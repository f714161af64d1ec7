/*
 * Rejection handler for the BUILD_REPORT pool that defers to CallerRunsPolicy, which runs a
 * rejected task on the calling thread, or drops it if the pool is shut down.
 */
package cn.jiguang.executor;

import java.util.concurrent.ThreadPoolExecutor;

final class BuildReportRejectPolicy extends ThreadPoolExecutor.CallerRunsPolicy {
    public final BuildReportExecutor owner;

    public BuildReportRejectPolicy(BuildReportExecutor buildReportExecutor) {
        this.owner = buildReportExecutor;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        super.rejectedExecution(runnable, threadPoolExecutor);
    }
}
