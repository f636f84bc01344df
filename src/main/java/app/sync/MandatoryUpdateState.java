/*
 * The update-manager state used while a mandatory update is pending. On entry it checks the two
 * update codes again and moves the manager to the optional state or the active state once no
 * mandatory update remains. While it stays current it refuses work: sync requests get result 1000
 * through their callback. The authentication, seamless authentication and remote settings flows
 * return an EventRecord with count 1000 instead of running.
 */
package app.sync;

import android.content.Context;

final public class MandatoryUpdateState extends AppStateHandler {

	public MandatoryUpdateState(UpdateManager updateMgr) {
		super(updateMgr);
	}

	@Override
	public void onStateEntered(Context appCtx, int mandatoryCode, int optionalCode) 
	{
		Logger.writeTrace("Updating state for mandatory update mandatoryCode:" + mandatoryCode + " optionalCode:" + optionalCode );		
		super.onStateEntered(appCtx, mandatoryCode, optionalCode);
		// A mandatory code above 9 keeps this state. For example, codes (10, 0) stay here, (5, 12)
		// move to the optional state and (5, 5) move to the active state.
		if (mandatoryCode > 9)
			return;
		if (optionalCode > 9) {
			Logger.writeTrace("Optional update detected. Changing state MandatoryUpdate -> Optional Update");
			manager.setState(manager.optionalState);
			return;	
		}
		Logger.writeTrace("No update required. Changing state: MandatoryUpdate -> Active state");
		manager.setState(manager.activeState);			
	}

	
	@Override
	public void onSync(SyncManager smgr, SyncRequest request) 
	{
		Logger.writeTrace("Mandatory update is required. Rejecting sync request");
		SyncThread.SyncResultCallback callback = request.callback;
		// A request without a callback is dropped without any result.
		if(callback != null)
			callback.onSyncResult(1000);
	}

	@Override
	public boolean isBlocking() {
		// Reports this state as blocking for as long as it is current.
		return true;
	}

	@Override
	public EventRecord executeAuthenticationFlow(AppContext appCtx) 
	{
		Logger.writeTrace("executeAuthenticationFlow: Mandatory update required, aborting request");
		EventRecord eventRec = new EventRecord();
		eventRec.name = "Mandatory update required. Aborting request";
		eventRec.count = 1000;
		return eventRec;
	}

	
	@Override
    public EventRecord retrieveRemoteSettings(AppContext appCtx) 
    {
    	Logger.writeTrace("retrieveRemoteSettings: Mandatory update required, aborting request");
		EventRecord eventRec = new EventRecord();
		eventRec.name = "Mandatory update required. Aborting request";
		eventRec.count = 1000;
		return eventRec;			
	}

	
	@Override
	public EventRecord executeSeamlessAuthFlow(AppContext appCtx) 
	{
		Logger.writeTrace("executeSeamlessAuthFlow: Mandatory update required, aborting request");
		EventRecord eventRec = new EventRecord();
		eventRec.name = "Mandatory update required. Aborting request";
		eventRec.count = 1000;
		return eventRec;	
	}

}
