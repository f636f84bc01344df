/*
 * Refreshes the account-type blacklist held by a ContactBlacklist and reports the outcome through
 * that owner's callback. When the remote config allows it, an empty POST goes to the configured
 * URL and the reply replaces the built-in text; otherwise the built-in text is parsed. The first
 * line carries the version after ':' and the later lines are the items. A changed version
 * rebuilds, saves and installs a new snapshot and sets owner.updated, so the owner's callback,
 * mode and restore must be set before run.
 */
package app.sync;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

final class BlacklistFetcher implements Runnable {
    /**
     * Supplies the context, mode and restore flag, and receives the new snapshot, the updated flag
     * and the callback result.
     */
    private ContactBlacklist owner;

    BlacklistFetcher(ContactBlacklist owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The fetch URL is the ContactAccountGroupBlacklist value of the Default profile, or empty
        // if it is not set.
        String url = RemoteConfig.getValue("ContactAccountGroupBlacklist", (ConfigValue) ConfigRegistry.getInstance(this.owner.context).profiles.get("Default"), "");
        RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        // Without a loaded remote config the fetch goes ahead; with one, the same key's enabled
        // flag decides, with true as its default.
        boolean fetch = true;
        if(remoteConfig != null){
        	fetch = remoteConfig.isEnabledInConfig("ContactAccountGroupBlacklist", true);
        }
        // Only -1, set on a non-200 status, changes this, and it selects the failure branch after
        // the fetch.
        int resultCode = 0;
        // built-in blacklist used when the remote one is disabled
        String responseString = "VERSION: 0\r\nX-O3SIS-UNDEFINED@com.google\r\n@.*\\.sim";
        if(fetch){

        Transport transport = new HttpTransport(this.owner.context);
        IntHolder info = new IntHolder();
        IntHolder connectionStatus = new IntHolder();

        ByteArrayOutputStream postData = new ByteArrayOutputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The request body is empty because nothing is written to postData.
        byte[] postBytes = postData.toByteArray();

        transport.post(url, postBytes, output, connectionStatus, info, transport.getHeaders());

        
        // A non-200 status is reported to analytics as a restore or sync error, chosen by
        // owner.restore, and ends with onResult(false).
        if (info.value != 200) {
            resultCode = -1;

            if(owner.restore){
            	Context context = owner.context;
            	// The tracker singleton is created on first use from the owner's context.
            	if (AnalyticsTracker.instance == null && context != null) {
            		AnalyticsTracker.initialize(context);
            	}
    			AnalyticsTracker.instance.trackRestoreError(info.value, new String(output.toByteArray()));
    		} else {
    			Context context = owner.context;
    			if (AnalyticsTracker.instance == null && context != null) {
    				AnalyticsTracker.initialize(context);
    			}
    			AnalyticsTracker.instance.trackSyncError(owner.mode, info.value, new String(output.toByteArray()));
    		}
        }

        // Only a positive connection status keeps the reply text, even after a non-200 status.
        // Otherwise the text is null, the parse below is skipped and the current blacklist stays
        // in place.
        if (connectionStatus.value > 0) {        	
        	responseString = output.toString();
        } else {
        	responseString = null;
        }
        try {
            postData.close();
            output.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        }

        Logger.writeTrace("BlacklistHandler - replyString:\n" + responseString + "\nRES_CODE: " + resultCode);
        // A failed status reports false even when reply text was kept.
        if (resultCode == -1) {
            this.owner.callback.onResult(false);
        } else{
        	if(responseString != null){
                // Splitting on \n leaves a trailing \r on each line, and the trim calls remove it.
                // For example, the built-in text gives three lines, and "VERSION: 0\r" yields the
                // version "0".
                String[] lines = responseString.split("\n");
                // A one-line reply neither changes the blacklist nor touches owner.updated, yet it
                // still ends with onResult(true).
                if (lines.length > 1) {
                    String version = lines[0].substring(lines[0].indexOf(":") + 1).trim();

                    // Only the version is compared, so the same version with different items is
                    // ignored. A fresh install has version "" from preferences, so any non-empty
                    // version installs a snapshot.
                    if (!this.owner.blacklist.version.equals(version)) {
                        List<String> items = new ArrayList<String>();

                        int i = 1;
                        while (i < lines.length) {
                            // Items are stored lowercased, so the checks in ContactBlacklist see
                            // lowercase patterns.
                            items.add(lines[i].trim().toLowerCase());
                            i++;
                        }
                        BlacklistSnapshot snapshot = new BlacklistSnapshot();
                        snapshot.version = version;
                        // The snapshot is built against the device's current visible contact
                        // groups.
                        snapshot.load(items, this.owner.loadGroups());
                        // The snapshot is persisted before it is installed, so a ContactBlacklist
                        // built later from preferences starts from this version.
                        this.owner.saveBlacklist(snapshot);
                        this.owner.blacklist = snapshot;
                        this.owner.updated = true;
                        Logger.writeTrace(">>> use NEW Blacklist version");
                    } else {
                        this.owner.updated = false;
                        Logger.writeTrace(">>> NO NEW Blacklist version");
                    }
                }
        	} else {
            this.owner.updated = false;
            Logger.writeTrace(">>> NO NEW Blacklist version");
        	}
        this.owner.callback.onResult(true);
        }
    }
}
