package app.sync;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.WindowDecorActionBar;
import android.view.View;

/**
 * Runs when the action bar hide animation ends. It resets the bar so a new show or hide can start.
 */
public final class ActionBarAnimationEndListener extends ViewPropertyAnimatorListenerAdapter {

    private WindowDecorActionBar actionBar;
    public ActionBarAnimationEndListener(WindowDecorActionBar widgetWrapper){
        actionBar = widgetWrapper;
    }
    @Override
    public final void onAnimationEnd(View view) {
        // Translations are only reset when content animations were used and a content view exists.
        // mContainerView is assumed non-null.
        if (actionBar.mContentAnimations && actionBar.mContentView != null) {
            ViewCompat.setTranslationY(actionBar.mContentView, 0.0F);
            ViewCompat.setTranslationY(actionBar.mContainerView, 0.0F);
        }
        actionBar.mContainerView.setVisibility(View.GONE);
        actionBar.mContainerView.setTransitioning(false);
        // Cleared so later show or hide calls don't treat the animation as still running.
        actionBar.mCurrentShowAnim = null;
        actionBar.completeDeferredDestroyActionMode();
        if (actionBar.mOverlayLayout != null) {
            // The overlay layout is asked to reapply insets now that the container is gone.
            ViewCompat.requestApplyInsets(actionBar.mOverlayLayout);
        }
    }
}
