/*
 * Static pass-throughs to MenuItem's action-view expand, collapse and query calls, plus a listener
 * bridge. setOnActionExpandListener wraps an ExpandCollapseListener in ExpandListenerBridge, which
 * forwards the platform's expand and collapse callbacks and returns their answers unchanged.
 */
package app.sync;

import android.view.MenuItem;

public class MenuItemExpandHelper {
    MenuItemExpandHelper() {
    }

    public static boolean expandActionView(MenuItem menuItem) {
        return menuItem.expandActionView();
    }

    public static boolean collapseActionView(MenuItem menuItem) {
        return menuItem.collapseActionView();
    }

    public static boolean isActionViewExpanded(MenuItem item) {
        return item.isActionViewExpanded();
    }

    public static MenuItem setOnActionExpandListener(MenuItem item, ExpandCollapseListener listener) {
        // Each call creates a new bridge, and setting it replaces any listener already on the
        // item.
        return item.setOnActionExpandListener(new ExpandListenerBridge(listener));
    }

    /**
     * Return values mean what the platform listener's do: true lets the item expand or collapse,
     * false stops it.
     */
    public interface ExpandCollapseListener {
        boolean onExpand(MenuItem menuItem);
        boolean onCollapse(MenuItem menuItem);
    }

    static class ExpandListenerBridge implements MenuItem.OnActionExpandListener {
        private ExpandCollapseListener listener;

        public ExpandListenerBridge(ExpandCollapseListener listener) {
            this.listener = listener;
        }

        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            return this.listener.onExpand(menuItem);
        }

        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            return this.listener.onCollapse(menuItem);
        }
    }
}
