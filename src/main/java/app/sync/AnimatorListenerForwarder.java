/*
 * Turns Animator start, end and cancel callbacks into the matching ViewPropertyAnimatorListener
 * calls for the view given at construction, and ignores the Animator argument. Other callbacks,
 * such as repeat, keep the no-op behaviour of AnimatorListenerAdapter.
 */
package app.sync;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

final class AnimatorListenerForwarder extends AnimatorListenerAdapter {
	final ViewPropertyAnimatorListener listener;
	final View view;

	AnimatorListenerForwarder(ViewPropertyAnimatorListener listener, View view) {
		super();
		this.listener = listener;
		this.view = view;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		listener.onAnimationCancel(view);
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		listener.onAnimationEnd(view);
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		listener.onAnimationStart(view);
	}
}
