/*
 * Reacts to screen-on broadcasts by deciding whether a manual-sync reminder is due and, if so,
 * either posting a notification or, for subscribed users, starting a background sync. The decision
 * runs in stages: register implementation classes, load the default profile, combine its local
 * flags with remote-config flags to see whether manual sync applies, compare the last sync end
 * against an interval in days, then drop out if a notification was already recorded today or no
 * pending changes are counted. The change counters and last-notification time come from a private
 * preferences file.
 */
package com.cylevan.o3sis.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.util.Date;

import app.sync.AccountHolder;
import app.sync.AnalyticsTracker;
import app.sync.AppContext;
import app.sync.ComponentBinder;
import app.sync.ConfigRegistry;
import app.sync.ConfigValue;
import app.sync.Initializer;
import app.sync.Logger;
import app.sync.NetworkUtils;
import app.sync.ProfileSerializer;
import app.sync.RemoteConfig;
import app.sync.ProfileFactory;
import app.sync.SyncItemFactory;
import app.sync.SyncProfile;
import app.sync.SyncService;
import app.sync.SyncItemImpl;

/**
 * Checks on screen-on whether a manual sync reminder is due.
 */
public class BacklightManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) { 
		
		Logger.writeTrace("BacklightManager: " + intent.getAction());
		
		// Only the screen-on action does any work; every other action is just logged.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
		  {
			
			// Implementation classes are registered on every screen-on, ahead of the first
			// ConfigRegistry read below.
			ComponentBinder.bind(ProfileSerializer.class);
			Initializer.initialize();
			
			ProfileFactory.bind(SyncProfile.class);
			SyncItemFactory.setImplClass(SyncItemImpl.class);
		
			boolean autosync = false, manualremind = false, autoSyncFinal, remindMeFinal;

		    // Without a default profile the whole check is skipped.
		    ConfigValue configValue = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");
		
		    if(configValue != null) {
		    	
		    	
		    	// Local per-profile flags, compared with the remote-config values below.
		    	autosync = RemoteConfig.isEnabled("AutoSync", configValue, false);
		    	manualremind = RemoteConfig.isEnabled("RemindMeOfSync", configValue, true);
		    	
		    	
		    	RemoteConfig remoteConfig = AccountHolder.getConfig();
				
				if(remoteConfig != null){
					
					autoSyncFinal = remoteConfig.isEnabledInConfig("AutoSync", true);
					
				} else {
					
					//without remote config auto sync counts as enabled
					autoSyncFinal = true;
				}
				
				remoteConfig = AccountHolder.getConfig();
				
				if(remoteConfig != null){
					
					remindMeFinal = remoteConfig.isEnabledInConfig("RemindMeOfSync", false);
					
					
				} else {
					
					//without remote config remind me counts as disabled
					remindMeFinal = false;
				}
		    	
		    	
		    	//the reminder only applies when the active sync option is switched off
		    	boolean manualSync = false;
		    	
		    	// Example: remote RemindMeOfSync on and local RemindMeOfSync off gives manualSync
		    	// true; with remote RemindMeOfSync off, remote AutoSync on and local AutoSync off
		    	// also gives true; with both remote flags off it stays false and the method
		    	// returns.
		    	if(remindMeFinal){
		    		
		    		manualSync = !manualremind;
		    	} else if(autoSyncFinal) {
		    		
		    		manualSync = !autosync;
		    	}
		    
		    	if (!manualSync) {
		    		Logger.writeTrace("Sync mode is not set to manual sync. ignore monthly sync reminder check");
		    		return;
		    	}
		    	
		    	long currentTimeMillis = System.currentTimeMillis();
		    	long lastSyncTime = System.currentTimeMillis();//Just make it currentTime so that we don't end up notifying in any case :)
		    	
		    	if(configValue.getSyncEnd() != null){
		    		lastSyncTime = configValue.getSyncEnd().getTime();
		    	}
		    	
		    	// Interval in days; a non-numeric string makes parseInt throw
		    	// NumberFormatException, and the exception leaves onReceive.
		    	int remindMeInterval = Integer.parseInt( RemoteConfig.getLocalizedString("ManualTimerInterval", "30"));
		    	
		    	Logger.writeTrace("autosync is: false. checking monthly sync reminder.");
		    	
				// Example: an interval of 30 gives 30 × 86,400,000 = 2,592,000,000 ms, more than
				// an int holds, so the long literal keeps the product exact; the reminder is due
				// only if the last sync ended before now minus that span.
				if (lastSyncTime < (currentTimeMillis - (remindMeInterval * 86400000L))) {
					
					//pending change counters
					SharedPreferences pref = context.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE);
					
					// Missing counters read as 0, so a fresh install counts no changes.
					int conchanges = pref.getInt("conchanges", 0);
					int imgchanges = pref.getInt("imgchanges", 0);
					int vidchanges = pref.getInt("vidchanges", 0);
					boolean userHasSubscribed = pref.getBoolean("hassub", false); 
					boolean isToDisplayTnC = true;
					
					remoteConfig = AccountHolder.getConfig();
					
					if(remoteConfig != null){
						
						isToDisplayTnC = remoteConfig.isEnabledInConfig("TermsAndConditions", true);
						
						
					} else {
						
						//if we don't get remote config, we assume that we need to display terms and conditions
						isToDisplayTnC = true;
					}
					
					Logger.writeTrace("Last sync is more than 1 month ago! trigger remind me notification...");
					String text = AppContext.getApplication().getResources().getString(R.string.notification_data_changed_text);
					String appname = AppContext.getApplication().getResources().getString(R.string.notification_title);
					
					int totalChanges = conchanges + vidchanges + imgchanges;
					Logger.writeTrace("TOTAL CHANGES: " + totalChanges);
					Logger.writeTrace("CON CHANGES: " + conchanges);
					Logger.writeTrace("VID CHANGES: " + vidchanges);
					Logger.writeTrace("IMG CHANGES: " + imgchanges);
					Logger.writeTrace("LAST SYNC WAS: " + lastSyncTime);
					Logger.writeTrace("userHasSubscribed: " + userHasSubscribed);
					Logger.writeTrace("isToDisplayTnC: " + isToDisplayTnC);
					
					long savedNotificationTime = pref.getLong("lastNotification", 0);
					
					boolean canSendNotification = true;
					
					//skip if the last notification was shown today
					Date current = new Date(System.currentTimeMillis());
					Date lastsaved = new Date(savedNotificationTime);
					
					// Dates are compared as day.month.year strings from the deprecated Date
					// getters in the default time zone, with a zero-based month and years since
					// 1900; any two times on the same local calendar day give equal strings, and a
					// missing lastNotification reads as 0, the epoch.
					String currentDate = current.getDate() + "." + current.getMonth() + "." + current.getYear();
					String lastSavedDate = lastsaved.getDate() + "." + lastsaved.getMonth() + "." + lastsaved.getYear();
					
					Logger.writeTrace("checking for current date: " + currentDate);
					Logger.writeTrace("checking for last notification date: " + lastSavedDate);
					
					if(currentDate.equals(lastSavedDate)){
						canSendNotification = false;
					}
					
					if(!canSendNotification ){
						Logger.writeTrace("We have already seen the notification for remind me sync today. skipping till tomorrow!");
						return;
					}
					
					// With no counted changes nothing is shown or synced.
					if((conchanges + vidchanges + imgchanges) > 0 ){
						
						//if the user is subscribed then we don't show them a notification. We just upload the media and contacts silently.
						if(!userHasSubscribed){
							
							// When the terms flag is off, an unsubscribed user gets neither a
							// notification nor a sync.
							if(isToDisplayTnC){
								Logger.writeTrace("show notification -> end up in T&C screen");
							
								int drawable = android.R.drawable.stat_notify_sync;
								
								NetworkUtils.addNotificationBarItem(drawable, context, 23565255, appname, text, ScreenMain.class);
								NetworkUtils.saveLastNotificationTime(context);
								
								// The tracker is created lazily so trackRemindMeNotification has
								// an instance to call.
								if (AnalyticsTracker.instance == null && context != null)
									AnalyticsTracker.initialize(context);
								
								AnalyticsTracker.instance.trackRemindMeNotification();
								return;
							}
							
						} else {
								
							//check the battery state before starting a background sync
							boolean isBatteryOkay = NetworkUtils.isSyncAllowedByBattery(context, (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default"));
							
							boolean isBatteryOkayFeatureEnabled = true;
							
							remoteConfig = AccountHolder.getConfig();
							
							if(remoteConfig != null){
								
								isBatteryOkayFeatureEnabled = remoteConfig.isEnabledInConfig("LowBattery", true);
								
								
							} else {
								
								//without remote config the battery check stays enabled
								isBatteryOkayFeatureEnabled = true;
							}
							
							Logger.writeTrace("batteryOkay=" + isBatteryOkay);
							Logger.writeTrace("batteryFeatureEnabled=" + isBatteryOkayFeatureEnabled);
							
							// The sync is blocked only when the battery feature is on and the
							// battery check fails; returning here leaves the counters untouched,
							// so a later screen-on can try again.
							if(isBatteryOkayFeatureEnabled && !isBatteryOkay){
								Logger.writeTrace("battery feature enabled and battery is NOT ok. cancelling background sync.");
								return;
							}
							
							
							// Counters are zeroed and committed synchronously before the service
							// starts, so the same changes are not counted again on the next
							// screen-on.
							SharedPreferences.Editor edit = context.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE).edit();
							edit.putInt("conchanges", 0);
							edit.putInt("imgchanges", 0);
							edit.putInt("vidchanges", 0);
							edit.commit();
							
							NetworkUtils.saveLastNotificationTime(context);
							
							//call the sync service
							Intent service = new Intent(context, SyncService.class);
							// Extras read by SyncService; the origin key marks this receiver as
							// the trigger.
							service.putExtra("type_of_trigger", 2); 
				    	   	service.putExtra(SyncService.TRIGGER_ORIGIN_KEY, SyncService.ORIGIN_SYNC_BACKLIGHTMANAGER);
				    	   	service.putExtra("isSas", false);
				    	   	
				    	   	context.startService(service);
				    	   	
				    	   	if (AnalyticsTracker.instance == null && context != null)
								AnalyticsTracker.initialize(context);
							
							AnalyticsTracker.instance.trackRemindMeNotification();
						}
					}
				}
		    }
		}
	}
}
