/*
 * Deferred task that shows a list popup only if, when it runs, its anchor view exists and is
 * attached to a window, as shown by a non-null window token.
 */
package app.sync;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;

public final class ShowPopupRunnable implements Runnable {
    private ListPopupWindow popupWindow;

    public ShowPopupRunnable(ListPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void run() {
        final View anchorView = this.popupWindow.getAnchorView();
        if (anchorView != null && anchorView.getWindowToken() != null) {
            this.popupWindow.show();
        }
    }
}
