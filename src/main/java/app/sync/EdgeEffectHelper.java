/*
 * Wraps android.widget.EdgeEffect behind static methods that take and return a plain Object, so
 * callers can hold the effect without naming its type. create builds the effect from a Context,
 * and the other methods cast their argument back to EdgeEffect and forward size, pull, release,
 * absorb, finish and draw calls to it. Passing any other object throws ClassCastException.
 */
package app.sync;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

public class EdgeEffectHelper {
    /**
     * Package-private constructor; every member is static.
     */
    EdgeEffectHelper() {}

    public static Object create(Context context) {
        return new EdgeEffect(context);
    }

    public static void setSize(Object object, int width, int height) {
        ((EdgeEffect)object).setSize(width, height);
    }

    public static boolean isFinished(Object object) {
        return ((EdgeEffect)object).isFinished();
    }

    public static void finish(Object object) {
        ((EdgeEffect)object).finish();
    }

    /**
     * Always returns true, whereas onRelease reports whether the effect has finished.
     */
    public static boolean onPull(Object object, float deltaDistance) {
        ((EdgeEffect)object).onPull(deltaDistance);
        return true;
    }

    public static boolean onRelease(Object object) {
        EdgeEffect edgeEffect = (EdgeEffect)object;
        edgeEffect.onRelease();
        return edgeEffect.isFinished();
    }

    /**
     * Like onPull, always reports true after absorbing the velocity.
     */
    public static boolean onAbsorb(Object object, int velocity) {
        ((EdgeEffect)object).onAbsorb(velocity);
        return true;
    }

    /**
     * Passes on EdgeEffect.draw's result, which is true while the effect needs more frames.
     */
    public static boolean draw(Object object, Canvas canvas) {
        return ((EdgeEffect)object).draw(canvas);
    }
}
