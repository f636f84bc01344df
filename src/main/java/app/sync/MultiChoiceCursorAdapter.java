package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AlertController;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;

public final class MultiChoiceCursorAdapter extends CursorAdapter {

   private AlertController.AlertParams params;
   private ListView listView;
   private AlertController controller;
   private final int labelColumnIndex;
   private final int checkedColumnIndex;

   public MultiChoiceCursorAdapter(AlertController.AlertParams alertParams, Context context,
         Cursor cursor, ListView listView,
         AlertController alertController) {
      // False turns off auto-requery on content changes.
      super(context, cursor, false);
      this.params = alertParams;
      this.listView = listView;
      this.controller = alertController;

      // Column indexes are resolved once here. getColumnIndexOrThrow throws if the label or
      // checked column is missing, and a later cursor must have the same columns.
      final Cursor adapterCursor = getCursor();
      this.labelColumnIndex =
            (adapterCursor
                  .getColumnIndexOrThrow(this.params.mLabelColumn));
      this.checkedColumnIndex =
            (adapterCursor
                  .getColumnIndexOrThrow(this.params.mIsCheckedColumn));
   }

   @Override
   public final void bindView(View view, Context context,
         Cursor cursor) {
      CheckedTextView checkedTextView =
            (CheckedTextView) view
                  .findViewById(android.R.id.text1);
      checkedTextView.setText(cursor.getString(this.labelColumnIndex));
      final ListView checkedListView = this.listView;
      // Only the value 1 in the checked column marks a row. The cursor position is used as the
      // list position.
      checkedListView.setItemChecked(cursor.getPosition(),
            cursor.getInt(this.checkedColumnIndex) == 1);
   }

   @Override
   public final View newView(Context context, Cursor cursor,
         ViewGroup parent) {
      // The row layout must contain a CheckedTextView with id text1, because bindView casts it.
      return this.params.mInflater
            .inflate(this.controller.mMultiChoiceItemLayout, parent, false);
   }
}
