/*
 * Ends the given support action mode when the view this listener is set on is clicked, for example
 * a close button in a contextual action bar.
 */
package app.sync;

import android.support.v7.view.ActionMode;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;

public final class ActionModeCloseListener implements View.OnClickListener {

    private ActionBarContextView actionBarView;
    private ActionMode actionMode;

    public ActionModeCloseListener(ActionBarContextView view, ActionMode mode) {

        actionBarView = view;
        actionMode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Only the stored mode is used here; the clicked view passed in is not consulted.
        actionMode.finish();
    }
}
