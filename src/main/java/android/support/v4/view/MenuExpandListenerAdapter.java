/*
 * Adapts a MenuItemCompat.OnActionExpandListener to MenuItemExpandHelper's ExpandCollapseListener,
 * so a platform MenuItem can drive it. Each callback passes the item through and returns the
 * listener's answer unchanged.
 */
package android.support.v4.view;

import android.view.MenuItem;
import app.sync.MenuItemExpandHelper;

public class MenuExpandListenerAdapter implements MenuItemExpandHelper.ExpandCollapseListener {
    final MenuItemCompat.IcsMenuVersionImpl compat;
    final MenuItemCompat.OnActionExpandListener listener;

    public MenuExpandListenerAdapter(MenuItemCompat.IcsMenuVersionImpl compat, MenuItemCompat.OnActionExpandListener listener) {
        this.compat = compat;
        this.listener = listener;
    }
    @Override
    public boolean onExpand(MenuItem item) {
        // The returned boolean is handed straight back to the platform, which uses it to allow or
        // refuse the expand.
        return listener.onMenuItemActionExpand(item);
    }
    @Override
    public boolean onCollapse(MenuItem item) {
        return listener.onMenuItemActionCollapse(item);
    }
}
