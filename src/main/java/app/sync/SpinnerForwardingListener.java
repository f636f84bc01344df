package app.sync;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

/**
 * Forwards a touch drag from src into the spinner popup.
 */
public class SpinnerForwardingListener extends ListPopupWindow.ForwardingListener {
    final AppCompatSpinner spinner;
    final AppCompatSpinner.if_ popup;

    public SpinnerForwardingListener(AppCompatSpinner spinner, View src, AppCompatSpinner.if_ popup) {
        super(src);
        this.spinner = spinner;
        this.popup = popup;
    }

    public ListPopupWindow getPopup() {
        return this.popup;
    }

    /**
     * Shows the popup if hidden. Returning true starts forwarding.
     */
    public boolean onForwardingStarted() {
        if (!this.spinner.mPopup.isShowing()) {
            this.spinner.mPopup.show();
        }
        return true;
    }
}
