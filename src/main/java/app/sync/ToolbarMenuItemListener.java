package app.sync;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class ToolbarMenuItemListener implements Toolbar.OnMenuItemClickListener {
    private ToolbarActionHost callback;

    ToolbarMenuItemListener(ToolbarActionHost callback) {
        this.callback = callback;
    }

    /**
     * Forwards every toolbar item click with feature id 0 and returns whether the window callback
     * handled it.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.callback.windowCallback.onMenuItemSelected(0, item);
    }
}
