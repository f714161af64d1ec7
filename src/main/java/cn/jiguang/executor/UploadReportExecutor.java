/*
 * Supplies the UPLOAD_REPORT pool: one worker thread at priority 4 that runs tasks from an
 * unbounded queue in submission order.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

final class UploadReportExecutor extends ExecutorHolder {
    public UploadReportExecutor() {
    }

    @Override
    public final ExecutorService createExecutor() {
        return NamedThreadPoolExecutor.createQueuePool("UPLOAD_REPORT", 4, -1);
    }
}
