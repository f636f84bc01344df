package app.sync;

import com.squareup.okhttp.internal.DiskLruCache;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheTrimTask implements Callable {
    private DiskLruCache cache;

    public CacheTrimTask(DiskLruCache cache2) {
        this.cache = cache2;
    }

    @Override
    public final Object call() throws IOException {
        return trimCache();
    }

    private Void trimCache() throws IOException {
        // Holds the cache's lock so trimming cannot race other cache operations.
        synchronized (this.cache) {
            // A null journal writer means the cache is closed, and nothing is done.
            if (this.cache.journalWriter != null) {
                this.cache.trimToSize();
                if (this.cache.journalRebuildRequired()) {
                    this.cache.rebuildJournal();
                    // The counter restarts after a rebuild.
                    this.cache.redundantOpCount = 0;
                }
            }
        }
        return null;
    }
}
