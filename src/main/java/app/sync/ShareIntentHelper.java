package app.sync;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

public class ShareIntentHelper {
	ShareIntentHelper() {
	}

	/**
	 * Reuses the item's ShareActionProvider or creates one, names its history file after the
	 * activity class so each activity keeps its own share history, then reattaches it.
	 */
	public static void attachShareIntent(MenuItem paramMenuItem, Activity paramActivity,
			Intent paramIntent) {
		ActionProvider actionProvider = paramMenuItem.getActionProvider();
		Object shareActionProvider;
		if (!((actionProvider instanceof ShareActionProvider))) {
			shareActionProvider = new ShareActionProvider(paramActivity);
		} else {
			shareActionProvider = ((ShareActionProvider) actionProvider);
		}

		((ShareActionProvider) shareActionProvider).setShareHistoryFileName(".sharecompat_" + paramActivity.getClass().getName());
		((ShareActionProvider) shareActionProvider).setShareIntent(paramIntent);
		paramMenuItem.setActionProvider((ActionProvider) shareActionProvider);
	}
}
