package app.sync;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Passes expand and collapse to listener. The returned boolean decides whether the item expands or
 * collapses.
 */
public class MenuExpandListenerAdapter implements MenuItemExpandHelper.ExpandCollapseListener {
    final MenuItemCompat.u2ca compat;
    final MenuItemCompat.OnActionExpandListener listener;

    public MenuExpandListenerAdapter(MenuItemCompat.u2ca compat, MenuItemCompat.OnActionExpandListener listener) {
        this.compat = compat;
        this.listener = listener;
    }
    @Override
    public boolean onExpand(MenuItem item) {
        return listener.onMenuItemActionExpand(item);
    }
    @Override
    public boolean onCollapse(MenuItem item) {
        return listener.onMenuItemActionCollapse(item);
    }
}
