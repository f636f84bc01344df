package app.sync;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

/**
 * The anchor becomes visible as the fade starts and is forced fully opaque at the end. The
 * listener is then detached and the animator released, so the owner holds no finished animator.
 */
class PopupAnimatorListener extends ViewPropertyAnimatorListenerAdapter {
    final PopupShowRunnable parent;
    PopupAnimatorListener(PopupShowRunnable runnable) {parent = runnable;}
    @Override
    public void onAnimationEnd(View view) {
        ViewCompat.setAlpha(parent.owner.anchorView, 1.0F);
        parent.owner.animator.setListener(null);
        parent.owner.animator = null;
    }
    @Override
    public void onAnimationStart(View view) {
        parent.owner.anchorView.setVisibility(View.VISIBLE);
    }
}
