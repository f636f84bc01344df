package app.sync;

import android.support.v7.app.AlertController;
import android.view.View;
import android.widget.AdapterView;

public final class AlertItemClickListener implements AdapterView.OnItemClickListener {

   private AlertController.AlertParams params;
   private AlertController controller;

   public AlertItemClickListener(
         AlertController.AlertParams alertParams,
         AlertController alertController) {
      this.params = alertParams;
      this.controller = alertController;
   }

   @Override
   public final void onItemClick(AdapterView<?> adapterView, View view,
                                 int itemId, long id) {
      // The listener is notified first. The dialog closes only for lists that are not
      // single-choice, so single-choice dialogs stay open.
      this.params.mOnClickListener.onClick(this.controller.mDialog, itemId);
      if (!this.params.mIsSingleChoice) {
         this.controller.mDialog.dismiss();
      }
   }
}
