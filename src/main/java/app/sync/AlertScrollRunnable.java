package app.sync;

import android.support.v7.app.AlertController;
import android.view.View;

/**
 * Makes the same call as the scroll listeners, so it can be posted to run later.
 */
public final class AlertScrollRunnable implements Runnable {
    private AlertController controller;
    private View topPanel;
    private View bottomPanel;

    public AlertScrollRunnable(AlertController controller, View topPanel, View bottomPanel) {
        this.controller = controller;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
    }

    @Override
    public final void run() {
        // mScrollView is read when this runs, not when the runnable is built.
        AlertController.access$800$531bc3d(this.controller.mScrollView, this.topPanel, this.bottomPanel);
    }
}
