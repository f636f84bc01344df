/*
 * Collapses the toolbar's expanded action view when the view this listener is attached to is
 * clicked.
 */
package app.sync;

import android.support.v7.widget.Toolbar;
import android.view.View;

public final class ToolbarCollapseListener implements View.OnClickListener {
    private Toolbar toolbar;

    public ToolbarCollapseListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        this.toolbar.collapseActionView();
    }
}
