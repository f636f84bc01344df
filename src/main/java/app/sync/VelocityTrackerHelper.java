/*
 * Static pass-throughs that read one pointer's X or Y velocity from a VelocityTracker, which must
 * have computed its velocity first.
 */
package app.sync;

import android.view.VelocityTracker;

public class VelocityTrackerHelper {
    VelocityTrackerHelper() {
    }

    public static float getVelocityX(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getXVelocity(pointerId);
    }

    public static float getVelocityY(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getYVelocity(pointerId);
    }
}
