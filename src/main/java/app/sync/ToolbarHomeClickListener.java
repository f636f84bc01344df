package app.sync;

import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.View;

/**
 * Sends the toolbar's home tap to the window callback as a menu selection.
 */
public final class ToolbarHomeClickListener implements View.OnClickListener
{
	private ToolbarWidgetWrapper toolbarWrapper;
	private ActionMenuItem homeItem;

	public ToolbarHomeClickListener(ToolbarWidgetWrapper wrapper)
	{
		this.toolbarWrapper = wrapper;
		// The home item is built once with android.R.id.home and the current title.
		this.homeItem = new ActionMenuItem(this.toolbarWrapper.mToolbar.getContext(), 0, android.R.id.home, 0, 0, this.toolbarWrapper.mTitle);
	}

	@Override
	public final void onClick(View view)
	{
		// Only dispatched when a callback exists and the menu has been prepared.
		if ((this.toolbarWrapper.mWindowCallback != null) && (this.toolbarWrapper.mMenuPrepared))
		{
			this.toolbarWrapper.mWindowCallback.onMenuItemSelected(0, this.homeItem);
		}
	}
}
