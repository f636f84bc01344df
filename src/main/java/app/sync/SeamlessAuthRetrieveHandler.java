/*
 * Extends the SSO settings handler with a code-based path. requestSettings posts the retrieval
 * directly when a code is already stored and otherwise defers to the base request; completeRequest
 * then posts the retrieval. The handler is its own settings source, supplying empty headers and
 * MSISDN parameters. It is also the callback whose onFinished opens the code-waiting screen.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;

import com.cylevan.o3sis.ScreenAuthWaiting;

import java.util.Hashtable;

/**
 * Signs the stored number in. Without a typed code it first asks the server to authenticate the
 * number (AUTH-MSISDN-MOBILEAPP, or CREATE-ACCOUNT-MOBILEAPP for a new account), which sends the
 * number its code. The settings are then retrieved with the number and the code, and the reply's
 * SID is stored. A number that needs a code not yet typed is handed to the waiting screen.
 */
public final class SeamlessAuthRetrieveHandler extends SsoSettingsHandler implements GroupProvider, SsoSettingsHandler.Callback {

    public SeamlessAuthRetrieveHandler(Context context) {
        super(context, "SyncSettingsRetrieveSeamlessAuthHandler");
        // The handler is its own settings source, so the headers and parameters it supplies are
        // those of the methods below.
        this.settings = this;
    }

    @Override
    protected EventRecord requestSettings() {
        // A non-empty stored code goes straight to retrieval; otherwise the base request runs.
        return getAuthCode().length() > 0 ? retrieve() : super.requestSettings();
    }

    /**
     * Runs once the number is accepted: the settings come at once for a number without a code
     * (count 0); count 1 means the code has to be typed first.
     */
    @Override
    protected boolean completeRequest(String content) {
        EventRecord retrieved = retrieve();
        // callback is set only for count 1, so onFinished and the waiting screen are used only
        // when a code is still needed; any other count clears it.
        callback = retrieved.count == 1 ? this : null;
        // Counts other than 0 and 1 return false; because && short-circuits, super.completeRequest
        // runs only for those two.
        return (retrieved.count == 0 || retrieved.count == 1) && super.completeRequest(content);
    }

    private EventRecord retrieve() {
        // Each field is written as name, keyValueSeparator, value, and fields are joined by
        // recordSeparator in this order: Version 3, the shared header, AuthReqID, AuthKey,
        // AuthCode, MSISDN.
        StringBuffer postData = new StringBuffer();
        postData.append("Version").append(keyValueSeparator).append("3");
        postData.append(buildHeader());
        postData.append(recordSeparator).append("AuthReqID").append(keyValueSeparator).append(getAuthReqId());
        postData.append(recordSeparator).append("AuthKey").append(keyValueSeparator).append(getAuthKey());
        postData.append(recordSeparator).append("AuthCode").append(keyValueSeparator).append(getAuthCode());
        postData.append(recordSeparator).append("MSISDN").append(keyValueSeparator).append(getIdentity());
        // The IntHolder receives a second result from retrieveSettings, which this method does not
        // read.
        return parseResponse(retrieveSettings(ssoManagerUrl, postData, new IntHolder()));
    }

    @Override
    public Hashtable getRequestHeaders() {
        // An empty table, so no extra headers are sent.
        return new Hashtable();
    }

    @Override
    public String getRequestParameters() {
        return buildHeader().append(recordSeparator).append("MSISDN").append(keyValueSeparator).append(getIdentity()).toString();
    }

    @Override
    public void onFinished() {
        // The screen opens only while the app is in the foreground; otherwise nothing happens.
        if (((AppContext) appContext.getApplicationContext()).isInForeground()) {
            Logger.writeTrace("Launching code waiting screen from: SyncSettingsRetrieveSeamlessAuthHandler");
            Intent intent = new Intent(appContext, ScreenAuthWaiting.class);
            // NEW_TASK lets the activity start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.cylevan.o3sis.ScreenAuthWaitingACTION_CODE_AUTH");
            appContext.startActivity(intent);
        }
    }
}
