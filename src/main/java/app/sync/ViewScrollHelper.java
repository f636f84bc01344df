/*
 * Static pass-throughs to View methods for scroll indicators and position offsets.
 */
package app.sync;

import android.view.View;

public class ViewScrollHelper {

    ViewScrollHelper() {}

    public static void setScrollIndicators(View view, int indicators) {
        view.setScrollIndicators(indicators);
    }

    public static void setScrollIndicatorsPair(View view, int indicators, int mask) {
        // Only the indicator bits selected by the mask change. All other bits keep their current
        // values.
        view.setScrollIndicators(indicators, mask);
    }

    public static int getScrollIndicators(View view) {
        return view.getScrollIndicators();
    }

    public static void offsetVertically(View v, int offset) {
        // Top and bottom move by the same amount, and a positive offset moves the view down.
        v.offsetTopAndBottom(offset);
    }

    public static void offsetHorizontally(View v, int offset) {
        v.offsetLeftAndRight(offset);
    }
}
