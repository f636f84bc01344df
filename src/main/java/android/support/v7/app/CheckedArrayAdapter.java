/*
 * Adapter for a dialog's list of choices that, as each row view is built, marks that row checked
 * in the given ListView when the matching entry in the dialog parameters' mCheckedItems is true.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class CheckedArrayAdapter extends ArrayAdapter<CharSequence> {

   private AlertController.AlertParams params;
   private ListView listView;

   public CheckedArrayAdapter(AlertController.AlertParams alertParams,
         Context context, int resource,
           CharSequence[] items, ListView listView) {
      super(context, resource, android.R.id.text1, items);
      this.params = alertParams;
      this.listView = listView;
   }

   @Override
   public final View getView(int position, View convertView,
         ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      // This only ever sets rows to checked, and it runs again whenever a row is rebound. A null
      // mCheckedItems array means no row is pre-checked.
      if ((this.params.mCheckedItems != null) && this.params.mCheckedItems[position]) {
         listView.setItemChecked(position, true);
      }
      return view;
   }
}
