/*
 * Shows a popup as a drop-down at its anchor, shifted by xoff and yoff and aligned by gravity.
 */
package app.sync;

import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowShowHelper
{
    PopupWindowShowHelper() {}

    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff, int gravity){
        popup.showAsDropDown(anchor,xoff,yoff,gravity);
    }
}
