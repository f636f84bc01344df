/*
 * Abstract base for sync screens that picks where settings come from before a sync starts.
 * onCreate reads the "SettingsSavedRemotely" flag from the account's RemoteConfig. startSync then
 * either calls applyLocalSettings on the calling thread or starts a SettingsSyncTask. That task
 * shows a cancelable progress dialog and runs settingsRetrieval on a background thread. The dialog
 * is stored in the shared progressDialog field. Cancelling it finishes the activity, and pausing
 * the activity dismisses it.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class BaseSyncActivity extends BaseActivity
        implements DialogInterface.OnCancelListener {

    protected ProgressDialog progressDialog;
    protected ConfigValue defaultProfile;
    protected boolean syncOnRoamingEnabled;
    protected boolean confirmAutoSyncEnabled;
    protected boolean autoSyncEnabled;
    protected boolean remindMeEnabled;
    protected boolean isPaused;
    boolean savedRemotely = false;
    /**
     * Built with this activity during field initialisation, before onCreate has run.
     */
    protected SettingsRetrievalRunnable settingsRetrieval = new SettingsRetrievalRunnable(this);

    /**
     * Static, but it writes the new dialog into the activity's progressDialog field, replacing any
     * earlier reference. The back key cancels the dialog, which routes to the activity's onCancel.
     * A touch outside it does nothing.
     */
    static void showRetrievingSettingsDialog(BaseSyncActivity activity) {
        String title = AppContext.getContext().getResources().getString(R.string.please_wait);
        String message = AppContext.getContext().getResources().getString(R.string.retrieving_settings);
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle(title);
        activity.progressDialog.setMessage(message);
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setOnCancelListener(activity);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        // A missing config, or a config without the key, leaves the flag false, so startSync takes
        // the local path.
        savedRemotely = remoteConfig != null ?
                remoteConfig.isEnabledInConfig("SettingsSavedRemotely", false) : false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check is needed because the dialog only exists once the remote path has shown
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Linear scan over the table's values that returns the first item whose data type equals id,
     * in enumeration order. It returns null when nothing matches. Any value that is not a SyncItem
     * throws ClassCastException.
     */
    protected static SyncItem findItemById(Hashtable items, int id) {
        Enumeration enumeration = items.elements();
        while (enumeration.hasMoreElements()) {
            SyncItem syncItem = (SyncItem) enumeration.nextElement();
            if (syncItem.getDataType() == id) {
                return syncItem;
            }
        }
        return null;
    }

    protected final void startSync() {
        if (savedRemotely) {
            // The remote path runs settingsRetrieval on a worker thread. Otherwise the local
            // settings are applied directly.
            new SettingsSyncTask().execute();
        } else {
            applyLocalSettings();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Assumes the dialog was created by showRetrievingSettingsDialog.
        progressDialog.dismiss();
        // Only the dialog and the activity are closed here. Nothing in this class stops a
        // SettingsSyncTask that is already running.
        finish();
    }

    /**
     * Called synchronously by startSync when settings are not saved remotely.
     */
    protected abstract void applyLocalSettings();

    protected abstract void scheduleSettingsReload();

    protected abstract void applyLoadedSettings();

    /**
     * onPreExecute shows the dialog on the UI thread before settingsRetrieval runs in the
     * background. UI work must be posted back with runOnUiThread.
     */
    final class SettingsSyncTask extends AsyncTask {
        /**
         * Captured once in the constructor, so the task always acts on the activity that created
         * it.
         */
        private BaseSyncActivity activity;

        private SettingsSyncTask() {
            activity = BaseSyncActivity.this;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the AsyncTask worker thread. The null result is passed to onPostExecute,
            // which ignores it.
            activity.settingsRetrieval.run();
            return null;
        }

        /**
         * Left empty, so finishing the task does not dismiss the dialog itself.
         */
        @Override
        protected final void onPostExecute(Object result) {
        }

        @Override
        protected final void onPreExecute() {
            BaseSyncActivity.showRetrievingSettingsDialog(activity);
        }
    }
}
