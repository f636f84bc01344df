/*
 * Media-scan completion listener tied to a SyncThread; onScanCompleted ignores the path and URI it
 * receives.
 */
package app.sync;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    private SyncThread owner;
    MediaScanListener(SyncThread thread){
        owner = thread;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
