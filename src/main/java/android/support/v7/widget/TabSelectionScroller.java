/*
 * Runnable that scrolls the tab strip so the given tab sits centred, then clears the container's
 * mTabSelector field.
 */
package android.support.v7.widget;

import android.view.View;

public final class TabSelectionScroller implements Runnable {
    private View tabView;

    private ScrollingTabContainerView tabContainer;

    public TabSelectionScroller(ScrollingTabContainerView scrollingTabContainerView, View view) {
        this.tabContainer = scrollingTabContainerView;
        this.tabView = view;
    }

    @Override
    public final void run() {
        // With the tab's left at 500, a 400-wide container and a 100-wide tab, the target is 500 -
        // 150 = 350.
        this.tabContainer.smoothScrollTo(this.tabView.getLeft() - ((this.tabContainer.getWidth() - this.tabView.getWidth()) / 2), 0);
        this.tabContainer.mTabSelector = null;
    }
}
