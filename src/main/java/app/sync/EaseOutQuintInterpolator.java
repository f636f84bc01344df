/*
 * Maps animation progress t to (t − 1)^5 + 1, so it starts fast and eases into 1.
 */
package app.sync;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f--;
        return (((f * f) * f) * (f * f)) + 1.0f;
    }
}
