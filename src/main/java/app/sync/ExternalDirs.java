/*
 * Static pass-throughs to Context for the external cache and files directories; type picks a
 * subdirectory, and null gives the root.
 */
package app.sync;

import android.content.Context;

import java.io.File;

public class ExternalDirs {
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    ExternalDirs() {
    }
}
