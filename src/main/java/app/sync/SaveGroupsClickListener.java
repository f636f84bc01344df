/*
 * Dialog handler that saves the selected groups and then closes the group selector, in that order,
 * so the choice is stored before the screen goes.
 */
package app.sync;

import android.content.DialogInterface;

final class SaveGroupsClickListener
    implements DialogInterface.OnClickListener {

  SaveGroupsClickListener(GroupSelectorActivity activity) {
    this.activity = activity;
  }

  private GroupSelectorActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    GroupSelectorActivity.saveSelectedGroups(activity);
    GroupSelectorActivity.closeScreen(activity);
  }
}
