package app.sync;

import com.squareup.okhttp.Connection;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.internal.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

public final class ConnectionCleanupTask implements Callable<Void> {

    private ConnectionPool pool;

    public ConnectionCleanupTask(ConnectionPool pool) {

        this.pool = pool;
    }

    @Override
    public final Void call() {
        return runCleanup();
    }

    /**
     * Evicts at most two dead or expired connections per run. It then trims idle connections down
     * to maxIdleConnections. Both passes walk from the tail of the list.
     */
    private Void runCleanup() {
        List<Connection> expired = new ArrayList<Connection>(2);
        int idleConnectionCount = 0;
        // The lock is held only to edit the list; closing can block on socket I/O, so it happens
        // after release.
        synchronized (pool) {
            for (ListIterator<Connection> i = pool.connections.listIterator(pool.connections.size());
                    i.hasPrevious();) {
                Connection connection = i.previous();

                // If the connection is still alive and not expired, keep searching.
                if (connection.isAlive() && !connection.isExpired(pool.keepAliveDurationNs)) {
                    if (connection.isIdle()) {
                        idleConnectionCount++;
                    }
                    continue;
                }

                // Otherwise evict it; evicted connections are closed outside the synchronized block.
                i.remove();
                expired.add(connection);
                // A break here leaves the idle count covering only the connections scanned so far.
                if (expired.size() == 2) break;
            }

            for (ListIterator<Connection> i = pool.connections.listIterator(pool.connections.size());
                    i.hasPrevious(); ) {
                // Checked before each step, so trimming stops as soon as the idle count reaches
                // the limit.
                if (idleConnectionCount <= pool.maxIdleConnections) break;

                Connection connection = i.previous();
                if (!connection.isIdle()) continue;

                expired.add(connection);
                i.remove();
                --idleConnectionCount;
            }
        }

        for (Connection connection : expired) {
            Util.closeQuietly(connection);
        }
        return null;
    }
}
