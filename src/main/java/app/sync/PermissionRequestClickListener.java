/*
 * Handles any button of a rationale dialog: it dismisses the dialog and requests the single stored
 * permission. The activity's permission result callback later receives the same request code.
 */
package app.sync;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

   private BaseActivity activity;
   private String permission;
   private int requestCode;

   PermissionRequestClickListener(BaseActivity activity,
                                  String permission, int requestCode) {
      this.activity = activity;
      this.permission = permission;
      this.requestCode = requestCode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      ActivityCompat.requestPermissions(this.activity, new String[]{this.permission},
            this.requestCode);
   }
}
