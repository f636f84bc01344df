package app.sync;

import android.support.v7.app.AlertController;
import android.view.View;

/**
 * Holds the controller and two views, so the call to AlertController.access$800$531bc3d with its
 * list view can run later.
 */
public final class ListViewSyncRunnable implements Runnable {

   private View secondView;
   private AlertController controller;
   private View view;

   public ListViewSyncRunnable(AlertController alertController,
         View firstView, View otherView) {
      this.controller = alertController;
      this.view = firstView;
      this.secondView = otherView;
   }

   @Override
   public final void run() {
      AlertController.access$800$531bc3d(this.controller.mListView, this.view, this.secondView);
   }
}
