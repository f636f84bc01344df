package app.sync;

import android.support.v7.app.AlertController;
import android.view.View;
import android.widget.AbsListView;

/**
 * Refreshes the panels through AlertController.access$800$531bc3d on every list scroll callback.
 */
public final class AlertListScrollListener implements AbsListView.OnScrollListener {
    private AlertController controller;
    private View topPanel;
    private View bottomPanel;

    public AlertListScrollListener(AlertController controller, View topPanel, View bottomPanel) {
        this.controller = controller;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
    }

    /**
     * Only scroll positions matter, so changes of scroll state are ignored.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AlertController.access$800$531bc3d(view, topPanel, bottomPanel);
    }
}
