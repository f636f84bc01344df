/*
 * Static pass-throughs to the Context methods that return arrays of external cache directories,
 * external files directories for a given type, and OBB directories.
 */
package app.sync;

import android.content.Context;

import java.io.File;

public class ExternalDirsHelper {
	ExternalDirsHelper() {
	}

	public static File[] getExternalCacheDirs(Context context) {
		return context.getExternalCacheDirs();
	}

	public static File[] getExternalFilesDirs(Context context,
			String type) {
		return context.getExternalFilesDirs(type);
	}

	public static File[] getObbDirs(Context context) {
		return context.getObbDirs();
	}
}
