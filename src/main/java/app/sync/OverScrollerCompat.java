/*
 * Static wrappers around OverScroller that take the scroller as a plain Object. createScroller
 * makes the instance, and every other method casts its argument back, so passing anything else
 * throws a ClassCastException. A typical animation calls startScroll or fling, then calls
 * computeScrollOffset on each frame and reads getCurrX and getCurrY until isFinished is true.
 */
package app.sync;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class OverScrollerCompat
{
    OverScrollerCompat() {}

    public static Object createScroller(Context context, Interpolator interpolator)
    {
        // A null interpolator falls back to OverScroller's own default interpolator.
        if (interpolator != null)
        {
            return new OverScroller(context, interpolator);
        }
        return new OverScroller(context);
    }

    public static boolean isFinished(Object scroller)
    {
        return ((OverScroller) scroller).isFinished();
    }

    public static int getCurrX(Object scroller)
    {
        return ((OverScroller) scroller).getCurrX();
    }

    public static int getCurrY(Object scroller)
    {
        return ((OverScroller) scroller).getCurrY();
    }

    public static boolean computeScrollOffset(Object scroller)
    {
        // Advances the animation to the current time and returns false once it has finished, so it
        // must run before the current position is read on each frame.
        return ((OverScroller) scroller).computeScrollOffset();
    }

    public static void startScroll(Object scroller, int startX, int startY, int dx, int dy)
    {
        ((OverScroller) scroller).startScroll(startX, startY, dx, dy);
    }

    /**
     * Like startScroll, but with a duration in milliseconds instead of the default.
     */
    public static void startScrollWithDuration(Object scroller, int startX, int startY, int dx, int dy, int duration)
    {
        ((OverScroller) scroller).startScroll(startX, startY, dx, dy, duration);
    }

    public static void fling(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        ((OverScroller) scroller).fling(startX, startY, velocityX, velocityY,
                minX, maxX, minY, maxY);
    }

    /**
     * Unlike fling, overX and overY let the motion pass the min and max bounds by up to that many
     * pixels before it springs back.
     */
    public static void flingWithBounds(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY)
    {
        ((OverScroller) scroller).fling(startX, startY, velocityX, velocityY,
                minX, maxX, minY, maxY, overX,
                overY);

    }

    public static void abortAnimation(Object scroller)
    {
        ((OverScroller) scroller).abortAnimation();
    }

    /**
     * For motion that reaches a horizontal boundary not known when it started; finalX is the
     * boundary and overX is the overscroll allowed past it.
     */
    public static void notifyHorizontalEdgeReached(Object scroller, int startX, int finalX, int overX)
    {
        ((OverScroller) scroller).notifyHorizontalEdgeReached(startX, finalX, overX);
    }

    public static void notifyVerticalEdgeReached(Object scroller, int startY, int finalY, int overY)
    {
         ((OverScroller) scroller).notifyVerticalEdgeReached(startY, finalY, overY);

    }

    public static boolean isOverScrolled(Object scroller)
    {
        return ((OverScroller) scroller).isOverScrolled();
    }

    public static int getFinalX(Object scroller)
    {
        return ((OverScroller) scroller).getFinalX();
    }

    public static int getFinalY(Object scroller)
    {
        return ((OverScroller) scroller).getFinalY();
    }

    /**
     * Returns true when a spring-back animation began, and false when startX and startY already
     * lie within the bounds.
     */
    public static boolean springBack(Object scroller, int startX, int startY, int minX, int maxX, int minY, int maxY)
    {
        return ((OverScroller) scroller).springBack(startX, startY, minX, maxX, minY, maxY);
    }
}
