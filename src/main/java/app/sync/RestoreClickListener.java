/*
 * Handles the restore button. It reads the two boxes of RestoreActivity, records their states in
 * checkedStates and saves them through saveSyncState. It then starts the sync if the battery check
 * allows it; otherwise it asks for confirmation in a low-battery dialog. Clicks from any other
 * view id are ignored.
 */
package app.sync;

import android.app.AlertDialog;
import android.view.View;

import cg.mtn.mtnsauvegarde.R;

final class RestoreClickListener implements View.OnClickListener {
  private RestoreActivity screen;

  RestoreClickListener(final RestoreActivity screen) {
    this.screen = screen;
  }

  @Override
  public final void onClick(final View v) {
    switch (v.getId()) {
    case R.id.btn_restore:
      boolean syncContacts = false;
      // A box counts only if it exists, is enabled and is visible. A checked but hidden box is
      // sent as false.
      if (screen.contactsCheck != null && screen.contactsCheck.isEnabled()
          && screen.contactsCheck.getVisibility() == View.VISIBLE) {
        syncContacts = screen.contactsCheck.isChecked();
      }
      boolean syncAppointments = false;
      if (screen.appointmentsCheck != null && screen.appointmentsCheck.isEnabled()
          && screen.appointmentsCheck.getVisibility() == View.VISIBLE) {
        syncAppointments = screen.appointmentsCheck.isChecked();
      }
      // Both keys are always written, so launchSync passes a map that holds both 1 and 2.
      screen.checkedStates.put(1, syncContacts ? Boolean.TRUE : Boolean.FALSE);
      screen.checkedStates.put(2, syncAppointments ? Boolean.TRUE : Boolean.FALSE);
      // The profile is saved before the battery check, so the choices stay stored even if the user
      // answers No.
      RestoreActivity.saveSyncState(screen, syncContacts, syncAppointments);
      // low battery warning
      if (NetworkUtils.isSyncAllowedByBattery(screen,
          (ConfigValue)
              ConfigRegistry.getInstance(screen).profiles
                  .get("Default"))) {
        screen.launchSync();
      } else {
        // Yes goes to PositiveDialogListener. No goes to NoOpDialogListener.
        AlertDialog banner =
            new AlertDialog.Builder(screen)
                .setMessage(
                    AppContext.getContext().getResources()
                        .getString(R.string.conf_low_battery))
                .setPositiveButton(
                    AppContext.getContext().getResources().getString(R.string.btn_yes),
                    new PositiveDialogListener(screen))
                .setNegativeButton(
                    AppContext.getContext().getResources().getString(R.string.btn_no),
                    new NoOpDialogListener(screen)).create();
        banner.setCanceledOnTouchOutside(false);
        banner.show();
      }
      break;

    default:
      break;
    }
  }

}
