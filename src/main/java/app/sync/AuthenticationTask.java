/*
 * doInBackground runs on a worker thread and onPostExecute runs on the main thread, so httpDone is
 * called on the UI thread.
 */
package app.sync;

import android.os.AsyncTask;

/**
 * Runs the authentication flow off the main thread and reports its count to the callback with
 * request code 667, or null when the flow gave no record.
 */
public class AuthenticationTask extends AsyncTask<Void, Void, EventRecord> {
    /**
     * Passed unchanged to UpdateManager's executeAuthenticationFlow.
     */
    private final boolean checkUpdate;
    private final HttpCallback callback;

    public AuthenticationTask(boolean checkUpdate, HttpCallback callback) {
        this.checkUpdate = checkUpdate;
        this.callback = callback;
    }

    @Override
    protected EventRecord doInBackground(Void... params) {
        return UpdateManager.getInstance().executeAuthenticationFlow(checkUpdate);
    }

    @Override
    protected void onPostExecute(EventRecord result) {
        if (result == null) {
            // Status 1 with no text marks a flow that gave no record.
            callback.httpDone(667, null, 1);
        } else {
            // Status 0 with the count as text, e.g. a record with count 1000 arrives as "1000".
            callback.httpDone(667, String.valueOf(result.count), 0);
        }
    }
}
