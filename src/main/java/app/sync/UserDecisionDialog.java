/*
 * Bridges a background question to the UI. The caller sets the message and labels through the
 * static setters and then calls show. The activity's dialog answers with a local broadcast and
 * finishes. The static fields are shared by every instance, so they must be set before show and
 * stay unchanged until the answer arrives.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks the user a yes/no question for the background sync, which waits for the answer: it comes
 * as a local ACTION_USER_DECISION broadcast with EXTRA_USER_DECISION.
 */
public final class UserDecisionDialog extends Activity implements DialogInterface.OnClickListener {

    private static String yesLabel;
    private static String noLabel;
    private static String message;

    public static void setYesLabel(String label) {
        yesLabel = label;
    }

    public static void setNoLabel(String label) {
        noLabel = label;
    }

    public static void setMessage(String text) {
        message = text;
    }

    /**
     * NEW_TASK is required because the caller may be a service or application context rather than
     * an activity.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, UserDecisionDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so neither back nor an outside touch can close it without an answer
        // being sent.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(yesLabel, this).setNegativeButton(noLabel, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent decision = new Intent(SyncService.ACTION_USER_DECISION);
        // True only for the positive button; the negative button sends false.
        decision.putExtra(SyncService.EXTRA_USER_DECISION, which == DialogInterface.BUTTON_POSITIVE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(decision);
        finish();
    }
}
