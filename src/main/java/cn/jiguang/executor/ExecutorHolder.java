/*
 * Builds its subclass's executor on the first request, and builds a fresh one whenever the held
 * executor has been shut down.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

abstract class ExecutorHolder {
    private ExecutorService executor;

    public abstract ExecutorService createExecutor();

    public ExecutorHolder() {
    }

    public final ExecutorService getExecutor(boolean z) {
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = createExecutor();
        }
        return this.executor;
    }
}
