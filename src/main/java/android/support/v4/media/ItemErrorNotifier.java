/*
 * Runnable that reports an error for one media ID: when run, it passes the stored mediaId to the
 * stored callback's onError, on whichever thread or queue runs it.
 */
package android.support.v4.media;

public class ItemErrorNotifier implements Runnable {
    final MediaBrowserCompat.MediaBrowserServiceImplBase owner;
    final MediaBrowserCompat.ItemCallback callback;
    final String mediaId;

    public ItemErrorNotifier(MediaBrowserCompat.MediaBrowserServiceImplBase owner, MediaBrowserCompat.ItemCallback callback, String mediaId) {
        this.owner = owner;
        this.callback = callback;
        this.mediaId = mediaId;
    }

    @Override
    public void run() {
        callback.onError(mediaId);
    }
}
