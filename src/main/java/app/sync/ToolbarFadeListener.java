package app.sync;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.View;

/**
 * Applies the target visibility only if the fade finishes uncancelled.
 */
public final class ToolbarFadeListener extends ViewPropertyAnimatorListenerAdapter
{
	private boolean cancelled = false;
	private ToolbarWidgetWrapper toolbarWrapper;
	private int visibility;

	public ToolbarFadeListener(ToolbarWidgetWrapper wrapper, int vis)
	{
		this.toolbarWrapper = wrapper;
		this.visibility = vis;
	}

	@Override
	public final void onAnimationCancel(View view)
	{
		this.cancelled = true;
	}

	@Override
	public final void onAnimationEnd(View view)
	{
		if (!this.cancelled) {
			this.toolbarWrapper.mToolbar.setVisibility(this.visibility);
		}
	}

	@Override
	public final void onAnimationStart(View view)
	{
		this.toolbarWrapper.mToolbar.setVisibility(0);
	}
}
