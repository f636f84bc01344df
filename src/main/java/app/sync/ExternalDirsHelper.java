package app.sync;

import android.content.Context;

import java.io.File;

/**
 * Static pass-throughs to the Context directory lookups; the arrays are returned as Context gives
 * them.
 */
public class ExternalDirsHelper {
	ExternalDirsHelper() {
	}

	public static File[] getExternalCacheDirs(Context paramContext) {
		return paramContext.getExternalCacheDirs();
	}

	public static File[] getExternalFilesDirs(Context paramContext,
			String paramString) {
		return paramContext.getExternalFilesDirs(paramString);
	}

	public static File[] getObbDirs(Context paramContext) {
		return paramContext.getObbDirs();
	}
}
