/*
 * Static wrappers that cast an untyped object to ScaleGestureDetector to set or read quick scale;
 * any other type throws ClassCastException.
 */
package app.sync;

import android.view.ScaleGestureDetector;

public class QuickScaleCompat {
    public static void setQuickScaleEnabled(Object scaleGestureDetector, boolean enabled) {
        ((ScaleGestureDetector) scaleGestureDetector).setQuickScaleEnabled(enabled);
    }

    public static boolean isQuickScaleEnabled(Object scaleGestureDetector) {
        return ((ScaleGestureDetector) scaleGestureDetector).isQuickScaleEnabled();
    }
}
