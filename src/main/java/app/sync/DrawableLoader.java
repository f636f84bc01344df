/*
 * Fetches a drawable resource at a chosen screen density through the platform's density-aware
 * resource lookup.
 */
package app.sync;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableLoader {

    DrawableLoader() {}

	/**
	 * An unknown resource id makes the platform lookup throw Resources.NotFoundException.
	 */
	public static Drawable getDensityDrawable(final Resources resources, final int id, final int densityDpi) {
    	return resources.getDrawableForDensity(id, densityDpi);
    }
}
