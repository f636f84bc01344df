/*
 * Runs the update manager's startup flow on a background thread and then reports to the callback
 * on the main thread through httpDone, with request code 666.
 */
package app.sync;

import android.os.AsyncTask;

public final class ProfileFetchTask extends AsyncTask {
    private EventRecord result;
    private HostActivity primaryCallback;
    private HostActivity callback;

    public ProfileFetchTask(HostActivity primaryCallback, HostActivity callback) {
        this.primaryCallback = primaryCallback;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        this.result = UpdateManager.getInstance().runStartupFlow();
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // A null result reports "-2" with flag 1. Otherwise the result's count is sent as a string
        // with flag 0.
        if (this.result == null) {
            this.callback.httpDone(666, "-2", 1);
        } else {
            this.callback.httpDone(666, String.valueOf(this.result.count), 0);
        }
        super.onPostExecute(obj);
    }
}
