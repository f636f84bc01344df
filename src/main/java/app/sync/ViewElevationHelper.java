/*
 * Starts property animations on a view's elevation, moving translationZ or z either to a target
 * value or by an offset.
 */
package app.sync;

import android.view.View;

public class ViewElevationHelper {

	ViewElevationHelper() {}

	public static void setTranslationZ(View v, float z) {
		v.animate().translationZ(z);
	}

	public static void setTranslationZBy(View v, float z) {
		v.animate().translationZBy(z);
	}

	public static void setZ(View v, float z) {
		v.animate().z(z);
	}

	public static void setZBy(View v, float z) {
		v.animate().zBy(z);
	}
}
