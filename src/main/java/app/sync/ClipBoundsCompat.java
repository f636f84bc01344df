/*
 * Static pass-throughs to a View's own getter and setter for clip bounds.
 */
package app.sync;

import android.graphics.Rect;
import android.view.View;

public class ClipBoundsCompat {
	ClipBoundsCompat() {}

	public static Rect getClipBounds(View v) {
		return v.getClipBounds();
	}
	
	public static void setClipBounds(View v, Rect rect) {
		v.setClipBounds(rect);
	}
}
