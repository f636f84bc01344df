/*
 * Running this task asks the action bar view given at construction to show its overflow menu.
 */
package android.support.v7.widget;

public final class OverflowMenuRunnable implements Runnable
{

	private AbsActionBarView actionBarView;
	
	public OverflowMenuRunnable(AbsActionBarView actionBarView)
	{
		this.actionBarView = actionBarView;
	}

	@Override
	public final void run()
	{
		actionBarView.showOverflowMenu();
	}

}
