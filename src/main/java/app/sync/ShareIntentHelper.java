/*
 * Puts a ShareActionProvider holding the given share intent onto a menu item. The item's existing
 * provider is reused when it already is a ShareActionProvider; otherwise a new one is created for
 * the activity. Share history goes to a file named after the activity's class, so each activity
 * class keeps its own history.
 */
package app.sync;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

public class ShareIntentHelper {
	ShareIntentHelper() {
	}

	public static void attachShareIntent(MenuItem item, Activity activity,
			Intent intent) {
		ActionProvider actionProvider = item.getActionProvider();
		ShareActionProvider shareActionProvider;
		if (!((actionProvider instanceof ShareActionProvider))) {
			shareActionProvider = new ShareActionProvider(activity);
		} else {
			shareActionProvider = ((ShareActionProvider) actionProvider);
		}

		shareActionProvider.setShareHistoryFileName(".sharecompat_" + activity.getClass().getName());
		shareActionProvider.setShareIntent(intent);
		item.setActionProvider(shareActionProvider);
	}
}
