package app.sync;

final class PermissionGrantedHandler extends PermissionCallbacks {
   private ScreenAccount activity;
   PermissionGrantedHandler(ScreenAccount parent){
       activity = parent;
   }

   /**
    * handleSmsGranted is called whatever the value of flag.
    */
   @Override
   public final void onSmsPermissionResult(boolean flag) {
       super.onSmsPermissionResult(flag);
      ScreenAccount.startLogin(activity);
   }
}
