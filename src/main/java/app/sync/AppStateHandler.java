/*
 * Default behaviour for the application states. Entering a state logs both remote version codes
 * and saves them through UpdateHelper, and sync requests are only logged. No state here is
 * blocking or optional, and the authentication and settings flows each run a new handler and
 * return its EventRecord. Subclasses such as ActiveStateHandler override parts of this and call
 * onStateEntered here before they switch state.
 */
package app.sync;

import android.content.Context;

public class AppStateHandler implements AppStateCallbacks {

    protected final UpdateManager manager;

    public AppStateHandler(UpdateManager manager){
        this.manager = manager;
    }
    @Override
    public void onStateEntered(Context context, int mandatoryVersionCode, int optionalVersionCode) {
        Logger.writeTrace("Remote version code mandatoryCode:"+mandatoryVersionCode+
                    " optionalCode:"+optionalVersionCode);

        UpdateHelper.getInstance();
        // Saved before any subclass acts, so the codes are stored even when the state changes
        // right after.
        UpdateHelper.setMandatoryVersionCode(context,mandatoryVersionCode);
        UpdateHelper.setOptionalVersionCode(context,optionalVersionCode);
    }
    @Override
    public void onSync(SyncManager syncManager, SyncRequest request) {
        Logger.writeTrace("ApplicationStateTemplate:Unhandled operation");
    }
    @Override
    public boolean isBlocking() {
        return false;
    }
    @Override
    public boolean isOptional() {
        return false;
    }
    @Override
    public EventRecord executeAuthenticationFlow(AppContext ctx) {
        return AuthHandlerFactory.getAuthenticationHandler(ctx).execute();
    }
    @Override
    public EventRecord retrieveRemoteSettings(AppContext ctx) {
        return new RetrieveSettingsSidHandler(ctx).execute();
    }
    @Override
   public EventRecord executeSeamlessAuthFlow(AppContext ctx) {
       return new SeamlessAuthRetrieveHandler(ctx).execute();
    }
}
