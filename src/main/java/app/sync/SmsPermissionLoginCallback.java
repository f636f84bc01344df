/*
 * After the SMS permission result, runs the base handling first and then starts login on the
 * account screen the callback was built with.
 */
package app.sync;

final class SmsPermissionLoginCallback extends PermissionCallbacks {
   private ScreenAccount activity;
   SmsPermissionLoginCallback(ScreenAccount parent){
       activity = parent;
   }

   /**
    * startLogin runs whatever the value of flag.
    */
   @Override
   public final void onSmsPermissionResult(boolean flag) {
       super.onSmsPermissionResult(flag);
      ScreenAccount.startLogin(activity);
   }
}
