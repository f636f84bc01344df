package app.sync;

import android.support.v7.app.AlertController;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class CheckboxItemClickListener implements AdapterView.OnItemClickListener {

   private AlertController.AlertParams params;
   private ListView listView;
   private AlertController controller;

   public CheckboxItemClickListener(AlertController.AlertParams params,
         ListView listView,
         AlertController controller) {
      this.params = params;
      this.listView = listView;
      this.controller = controller;
   }

   @Override
   public final void onItemClick(AdapterView<?> adapterView, View view,
                                 int itemId, long id) {
      // ListView has already toggled the row when this runs. Its state is copied into the array,
      // if any, before the listener is told.
      if (this.params.mCheckedItems != null) {
         params.mCheckedItems[itemId] = listView.isItemChecked(itemId);
      }
      params.mOnCheckboxClickListener.onClick(this.controller.mDialog, itemId,
            this.listView.isItemChecked(itemId));
   }
}
