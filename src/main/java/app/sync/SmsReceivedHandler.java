/*
 * Handles messages on the looper it was created on. The auth_req_for_activation preference decides
 * between starting the activation authentication and showing a confirmation that cannot be
 * cancelled. The confirmation's OK listener receives this handler.
 */
package app.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cylevan.o3sis.ScreenAuthWaiting;

import cg.mtn.mtnsauvegarde.R;

/**
 * Takes the waiting screen's message -1, sent when the sign-in SMS has delivered the session id.
 * A newly created account is then activated; otherwise the screen says so and closes.
 */
public final class SmsReceivedHandler extends Handler {
    final ScreenAuthWaiting activity;

    public SmsReceivedHandler(ScreenAuthWaiting activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != -1) {
            return;
        }
        // The progress bar is hidden on both paths, before either the authentication or the dialog
        // starts.
        ScreenAuthWaiting.hideProgressBar(activity);
        // The flag defaults to false, so with no stored value the confirmation dialog is shown.
        // When it is true, the method returns after starting authentication and shows no dialog.
        if (activity.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).getBoolean("auth_req_for_activation", false)) {
            activity.performAuthentication(activity.new ActivationResponseHandler(),
                    activity.getString(R.string.account_authenticating));
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.account_auth_successful))
                .setPositiveButton(activity.getString(R.string.btn_ok), new FinishWaitingScreenListener(this))
                .create();
        dialog.setCancelable(false);
        activity.showAlertDialog(dialog);
    }
}
