/*
 * Passes each frame of a framework animation on to a support-library listener, handing it the
 * animated view instead of the ValueAnimator.
 */
package app.sync;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ViewPropertyAnimatorUpdateListener listener;
    final View view;

    ViewUpdateListener(ViewPropertyAnimatorUpdateListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The listener must not be null; ViewAnimatorHelper builds this wrapper only when it has
        // one.
        listener.onAnimationUpdate(view);
    }
}
