package app.sync;

import android.support.v4.view.ViewPager;

final class WizardPageChangeListener implements ViewPager.OnPageChangeListener {
    private ScreenWelcomeWizards activity;

    WizardPageChangeListener(ScreenWelcomeWizards screenWelcomeWizards) {
        this.activity = screenWelcomeWizards;
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Keeps currentPage in step with swipes, so the auto-slide task moves on from the page the
     * user chose.
     */
    @Override
    public final void onPageSelected(int i) {
        ScreenWelcomeWizards screenWelcomeWizards = this.activity;
        screenWelcomeWizards.currentPage = i;
    }
}
