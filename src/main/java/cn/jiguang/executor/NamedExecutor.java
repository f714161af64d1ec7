/*
 * Holds a named single-thread pool. createQueuePool takes coreSize as the thread priority and
 * maxSize as the queue capacity, and a negative capacity leaves the queue unbounded.
 */
package cn.jiguang.executor;

import java.util.concurrent.ExecutorService;

final class NamedExecutor extends ExecutorHolder {
    public final int coreSize;
    public final int maxSize;
    public final String name;

    public NamedExecutor(String str, int i, int i2) {
        this.name = str;
        this.coreSize = i;
        this.maxSize = i2;
    }

    @Override
    public final ExecutorService createExecutor() {
        return NamedThreadPoolExecutor.createQueuePool(this.name, this.coreSize, this.maxSize);
    }
}
