/*
 * Forwards framework Animator start, end and cancel callbacks to a ViewPropertyAnimatorListener,
 * passing the view fixed at construction instead of the Animator.
 * ViewAnimatorCompat.setAnimatorListener installs it on a view's property animator.
 */
package app.sync;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

final class AnimatorListenerBridge extends AnimatorListenerAdapter
{

	final ViewPropertyAnimatorListener listener;
	final View view;

	AnimatorListenerBridge(ViewPropertyAnimatorListener listener, View view)
	{
		this.listener = listener;
		this.view = view;
	}

	@Override
	public final void onAnimationCancel(Animator animation)
	{
		listener.onAnimationCancel(view);
	}

	@Override
	public final void onAnimationEnd(Animator animation)
	{
		listener.onAnimationEnd(view);
	}

	@Override
	public final void onAnimationStart(Animator animation)
	{
		listener.onAnimationStart(view);
	}
}
