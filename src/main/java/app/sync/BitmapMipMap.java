package app.sync;

import android.graphics.Bitmap;

/**
 * Static wrappers for the mip-map methods of {@link Bitmap}.
 */
public class BitmapMipMap {
	BitmapMipMap() {}

	/**
	 * Each call forwards to the bitmap, so a null bitmap throws.
	 */
	public static boolean hasMipMap(Bitmap bitmap) {
		return bitmap.hasMipMap();
	}

	public static void setHasMipMap(Bitmap bitmap, boolean hasMipMap) {
		bitmap.setHasMipMap(hasMipMap);
	}
}
