/*
 * ThreadFactory that gives every new thread the same stored name and makes it a daemon, so its
 * threads do not keep the JVM alive.
 */
package app.sync;

import java.util.concurrent.ThreadFactory;

public final class NamedDaemonThreadFactory implements ThreadFactory {
    private String threadName;

    public NamedDaemonThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    public final Thread newThread(Runnable r) {
        Thread result = new Thread(r, threadName);
        result.setDaemon(true);
        return result;
    }
}
