/*
 * Click handler that moves the PagerTabStrip's pager forward one page, setting the current item to
 * the current item plus one.
 */
package android.support.v4.view;

import android.view.View;

public final class NextPageClickListener implements View.OnClickListener {
    private PagerTabStrip strip;

    public NextPageClickListener(PagerTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onClick(View view) {
        this.strip.mPager.setCurrentItem(this.strip.mPager.getCurrentItem() + 1);
    }
}
