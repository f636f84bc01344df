/*
 * Calls the public PopupWindow overlap-anchor and window-layout-type methods directly, unlike
 * PopupWindowOverlapHelper and PopupWindowLayoutReflector, which reach comparable settings through
 * reflection.
 */
package app.sync;

import android.widget.PopupWindow;

public class PopupWindowCompat
{
    PopupWindowCompat() {}

    public static void setOverlapAnchor(PopupWindow popup, boolean overlapAnchor)
    {
        popup.setOverlapAnchor(overlapAnchor);
    }

    public static boolean getOverlapAnchor(PopupWindow popup)
    {
        return popup.getOverlapAnchor();
    }

    public static void setWindowLayoutType(PopupWindow popup, int layoutType)
    {
        popup.setWindowLayoutType(layoutType);
    }

    public static int getWindowLayoutType(PopupWindow popup)
    {
        return popup.getWindowLayoutType();
    }
}
