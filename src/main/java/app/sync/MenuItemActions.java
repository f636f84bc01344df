/*
 * Static pass-throughs to MenuItem's show-as-action and action-view methods; the action-view
 * setters return the item, so calls can be chained. The package-private constructor stops
 * instantiation from outside the package.
 */
package app.sync;

import android.view.MenuItem;
import android.view.View;

public class MenuItemActions {
    MenuItemActions() {
    }

    public static void setShowAsAction(MenuItem menuItem, int actionEnum) {
        menuItem.setShowAsAction(actionEnum);
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }

    public static MenuItem setActionViewRes(MenuItem item, int resId) {
        return item.setActionView(resId);
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
