package app.sync;

import android.content.DialogInterface;

/**
 * Forwards any button to the host's openScreenMain, whichever button was pressed.
 */
final class ForwardingClickListener implements DialogInterface.OnClickListener {

   private HostActivity owner;

   ForwardingClickListener(HostActivity host) {
      owner = host;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      owner.openScreenMain();
   }
}
