/*
 * Casts the given popup to ListPopupWindow and returns its drag-to-open touch listener for the
 * source view.
 */
package app.sync;

import android.view.View;
import android.widget.ListPopupWindow;

public class PopupDragHelper {

    PopupDragHelper() {}

    public static View.OnTouchListener createDragToOpenListener(Object popup, View src) {
        return ((ListPopupWindow) popup).createDragToOpenListener(src);
    }
}
