package app.sync;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertController;
import android.view.View;

/**
 * Re-runs AlertController.access$800$531bc3d with the scrolled view and both panels. The scroll
 * offsets are not passed on.
 */
public final class AlertScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    private AlertController controller;
    private View topPanel;
    private View bottomPanel;

    public AlertScrollChangeListener(AlertController controller, View topPanel, View bottomPanel) {
        this.controller = controller;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
    }

    @Override
    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        AlertController.access$800$531bc3d(view, topPanel, bottomPanel);
    }
}
