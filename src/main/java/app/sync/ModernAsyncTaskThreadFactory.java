/*
 * Makes threads for submitted tasks, named "ModernAsyncTask #n", where n counts up from 1.
 */
package app.sync;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// 任务线程工厂
public final class ModernAsyncTaskThreadFactory implements ThreadFactory {
    /**
     * The atomic counter keeps thread numbers unique when threads are requested concurrently.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable taskRunnable) {
        return new Thread(taskRunnable, "ModernAsyncTask #" + threadCount.getAndIncrement());
    }
}
