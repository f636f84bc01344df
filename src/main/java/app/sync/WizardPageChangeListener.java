/*
 * Keeps ScreenWelcomeWizards.currentPage in step with the page the user selects, so the auto-slide
 * continues from a swiped page instead of jumping back. Scroll and scroll-state events are
 * ignored.
 */
package app.sync;

import android.support.v4.view.ViewPager;

final class WizardPageChangeListener implements ViewPager.OnPageChangeListener {
    private ScreenWelcomeWizards activity;

    WizardPageChangeListener(ScreenWelcomeWizards screenWelcomeWizards) {
        this.activity = screenWelcomeWizards;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.activity.currentPage = position;
    }
}
