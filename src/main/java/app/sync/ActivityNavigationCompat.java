/*
 * Static pass-throughs for Up navigation on Activity and ActivityInfo. They read the parent
 * intent, ask whether going up should recreate the task, navigate up to an intent, and read the
 * declared parent activity name.
 */
package app.sync;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class ActivityNavigationCompat {

  ActivityNavigationCompat() {
  }

  public static Intent getParentIntent(final Activity activity) {
    return activity.getParentActivityIntent();
  }

  /**
   * Callers check this before navigateUpTo to decide whether the target intent must start a new
   * task stack.
   */
  public static boolean shouldUpRecreateTask(final Activity activity, final Intent targetIntent) {
    return activity.shouldUpRecreateTask(targetIntent);
  }

  public static void navigateUpTo(final Activity activity, final Intent upIntent) {
    activity.navigateUpTo(upIntent);
  }

  public static String getParentActivityName(final ActivityInfo activityInfo) {
    return activityInfo.parentActivityName;
  }

}
