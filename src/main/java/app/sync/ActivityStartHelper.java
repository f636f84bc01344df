/*
 * Forwards an array of intents and an options bundle to Context.startActivities in a single call.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityStartHelper {
	ActivityStartHelper() {
	}

	public static void startActivities(Context context,
			Intent[] intents, Bundle options) {
		context.startActivities(intents, options);
	}
}
