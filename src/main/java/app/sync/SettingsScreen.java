/*
 * The screen has no content of its own: onCreate builds the dialog and hands the screen itself to
 * both button listeners. saveSettings does the remote load and the observer restart on a new
 * thread. It finishes the screen at once, without waiting for that thread.
 */
package app.sync;

import android.app.AlertDialog;
import android.os.Bundle;

import cg.mtn.mtnsauvegarde.R;

/**
 * Asks whether to take the settings that the operator pushed by binary SMS. Yes
 * (SaveSettingsListener) fetches them from the server and applies them; No (FinishClickListener)
 * closes the screen. It is opened by whatever receives that SMS.
 */
public class SettingsScreen extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        topLevel = false;
        super.onCreate(savedInstanceState);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(AppContext.getInstance().getResources().getString(R.string.sas_settings_question))
                .setPositiveButton(AppContext.getInstance().getResources().getString(R.string.btn_yes), new SaveSettingsListener(this))
                .setNegativeButton(AppContext.getInstance().getResources().getString(R.string.btn_no), new FinishClickListener(this))
                .create();
        // A touch outside the dialog does not close it; the back key is not blocked here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Loads the settings from the server on a worker thread, restarts the content observers so they
     * follow them, and closes the screen.
     */
    static void saveSettings(SettingsScreen screen) {
        new Thread(null, new Runnable() {
            @Override
            public void run() {
                // loadRemoteSettings runs the startup flow on this thread. Its result code is only
                // traced, so the observers restart whether or not the load succeeded.
                Logger.writeTrace("Loading the settings pushed by SMS, result " + SyncConditions.loadRemoteSettings());
                ScreenSettings.restartContentObservers();
            }
        }, "settingsScreenThread").start();
        // The screen closes right after the thread starts. The thread keeps running after the
        // screen is gone and holds no reference to it.
        screen.finish();
    }
}
