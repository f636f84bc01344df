/*
 * Lazily created singleton that counts the rows of the external image and video content providers
 * and saves both totals in one private SharedPreferences file.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The index of the media (images and videos) on the phone's shared storage, one per process.
 * refresh records how many of each are there now, in the launcher preferences ("imgindex",
 * "vidindex"), as the media that already exist: the first existing-media detection and a change
 * of user take it anew.
 */
public final class MediaIndex {
    private static MediaIndex instance;
    private final Context context;

    private MediaIndex(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create separate instances; the context given on later
     * calls is ignored.
     */
    public static synchronized MediaIndex getInstance(Context context) {
        if (instance == null) {
            instance = new MediaIndex(context);
        }
        return instance;
    }

    public void refresh() {
        // Both values go into one editor, and commit writes them together, synchronously, before
        // refresh returns.
        SharedPreferences.Editor editor = context.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("imgindex", count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        editor.putInt("vidindex", count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        editor.commit();
    }

    /** 0 when no media provider answers or the storage permission is missing. */
    private int count(Uri uri) {
        Cursor cursor = null;
        try {
            // Only the _id column is requested, because only the row count is used.
            cursor = context.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (SecurityException e) {
            return 0;
        } finally {
            // The cursor is closed on every path, including the return with the count and the
            // SecurityException return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
