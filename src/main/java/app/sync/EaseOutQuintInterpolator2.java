/*
 * Ease-out quintic curve f(t) = (t-1)^5 + 1, with f(0)=0 and f(1)=1; t=0.5 gives 0.96875.
 */
package app.sync;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator2 implements Interpolator {
    public final float getInterpolation(float t) {
        float t2 = t - 1.0f;
        return ((((t2 * t2) * t2) * t2) * t2) + 1.0f;
    }
}
