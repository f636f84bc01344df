package app.sync;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

public final class PopupItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private ListPopupWindow popupWindow;

    public PopupItemSelectedListener(ListPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 is AdapterView.INVALID_POSITION; only a real selection reaches the call below.
        if (position != -1) {
            ListPopupWindow.__ dropDownList = this.popupWindow.mDropDownList;
            // The drop-down list can be null, so the call is skipped in that case.
            if (dropDownList != null) {
                ListPopupWindow.__.___3(dropDownList, false);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
