/*
 * Adapts a SupportSubMenu to the framework SubMenu interface by passing each header and icon call
 * to the wrapped object held in the inherited mWrappedObject field. The setters return this
 * wrapper rather than the wrapped menu's result, so chained calls stay on the framework SubMenu
 * type. getItem passes the wrapped item through the inherited getMenuItemWrapper, so callers get a
 * framework MenuItem and not the support one.
 */
package android.support.v7.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class SubMenuWrapper extends MenuWrapperICS implements SubMenu {

	@Override
	public SupportSubMenu getWrappedObject()
	{
		// The cast relies on the wrapped object being the SupportSubMenu handed to the
		// constructor.
		return (SupportSubMenu) mWrappedObject;
	}

	public SubMenuWrapper(Context context, SupportSubMenu supportSubMenu) {
		super(context, supportSubMenu);
	}

	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		((SupportSubMenu) mWrappedObject).setHeaderTitle(titleRes);
		return this;
	}

	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		((SupportSubMenu) mWrappedObject).setHeaderTitle(title);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		((SupportSubMenu) mWrappedObject).setHeaderIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		((SupportSubMenu) mWrappedObject).setHeaderIcon(icon);
		return this;
	}

	@Override
	public SubMenu setHeaderView(View view) {
		((SupportSubMenu) mWrappedObject).setHeaderView(view);
		return this;
	}

	@Override
	public void clearHeader() {
		((SupportSubMenu) mWrappedObject).clearHeader();
	}

	@Override
	public SubMenu setIcon(int iconRes) {
		((SupportSubMenu) mWrappedObject).setIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setIcon(Drawable icon) {
		((SupportSubMenu) mWrappedObject).setIcon(icon);
		return this;
	}

	@Override
	public MenuItem getItem() {
		// Wrapping the item keeps callers on framework types even though the wrapped menu returns
		// a support item.
		return getMenuItemWrapper(((SupportSubMenu) mWrappedObject).getItem());
	}

}
