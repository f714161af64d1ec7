/*
 * Supplies the BUILD_REPORT pool, which hands each task straight to a thread and grows to 30
 * threads. When all 30 are busy, the rejection policy runs the task on the submitting thread
 * instead.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

final class BuildReportExecutor extends ExecutorHolder {
    public BuildReportExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        ThreadPoolExecutor createCachedPool = NamedThreadPoolExecutor.createCachedPool("BUILD_REPORT", 30);
        createCachedPool.setRejectedExecutionHandler(new BuildReportRejectPolicy(this));
        return createCachedPool;
    }
}
