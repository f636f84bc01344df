/*
 * Reads the current speed of a scroller that must be an OverScroller, such as one from
 * OverScrollerCompat.createScroller.
 */
package app.sync;

import android.widget.OverScroller;

public class ScrollerVelocityHelper
{
    ScrollerVelocityHelper() {}

    public static float getCurrVelocity(Object scroller)
    {
        return ((OverScroller) scroller).getCurrVelocity();
    }
}
