package app.sync;

import android.support.v4.view.ViewPager;

public final class ViewPagerRefresher implements Runnable {
    private ViewPager pager;

    public ViewPagerRefresher(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Meant to be posted. It resets scroll state to 0 and then repopulates the pages.
     */
    @Override
    public final void run() {
        this.pager.setScrollState(0);
        this.pager.populate();
    }
}
