/*
 * Static wrappers that pass a component name to Intent's factories, one for a launcher main intent
 * and one for an intent that restarts the task.
 */
package app.sync;

import android.content.ComponentName;
import android.content.Intent;

public class ActivityIntentCompat {
	ActivityIntentCompat() {}

	public static Intent makeMainActivityIntent(ComponentName mainActivity) {
		return Intent.makeMainActivity(mainActivity);
	}

	public static Intent makeRestartTaskIntent(ComponentName mainActivity) {
		return Intent.makeRestartActivityTask(mainActivity);
	}
}
