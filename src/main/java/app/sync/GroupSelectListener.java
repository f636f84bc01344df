/*
 * Button handler on the settings screen that starts GroupSelectorActivity for a result.
 */
package app.sync;

import android.content.Intent;
import android.view.View;

/**
 * The "select groups" button: opens the contact group selection under request code 14.
 */
final class GroupSelectListener implements View.OnClickListener {
    private ScreenSettings activity;

    GroupSelectListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The chosen groups come back to ScreenSettings under request code 14, and that code is
        // what identifies this request there.
        this.activity.startActivityForResult(new Intent(this.activity, GroupSelectorActivity.class), 14);
    }
}
