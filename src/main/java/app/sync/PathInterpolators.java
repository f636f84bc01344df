/*
 * Static factories that build an android PathInterpolator and return it typed as a plain
 * Interpolator.
 */
package app.sync;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class PathInterpolators {
    public static Interpolator createPathInterpolator(Path path) {
        return new PathInterpolator(path);
    }

    /**
     * Quadratic Bezier from (0,0) to (1,1) with one control point.
     */
    public static Interpolator createPathInterpolator(float controlX, float controlY) {
        return new PathInterpolator(controlX, controlY);
    }

    /**
     * Cubic Bezier from (0,0) to (1,1) with two control points.
     */
    public static Interpolator createPathInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}
