/*
 * Static pass-throughs that set and read a View's over-scroll mode directly on the view.
 */
package app.sync;

import android.view.View;

public class OverScrollCompat {
    public static void setOverScrollMode(View v, int mode) {
        v.setOverScrollMode(mode);
    }

    public static int getOverScrollMode(View v) {
        return v.getOverScrollMode();
    }

    OverScrollCompat() {
    }
}
