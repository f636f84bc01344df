/*
 * Shows the outcome of the last sync for the "Default" profile: the end time, whether it was a
 * restore or a sync, and added, updated and removed counts for contacts and for calendar. onCreate
 * reads the MANUAL extra before the base onCreate, then cancels a notification. For each data type
 * it asks isSyncTypeEnabled whether to show that type's panel, and findSyncResultByType which item
 * supplies its counts. All views are filled once inside onCreate. A missing "Default" profile
 * leaves the layout as inflated.
 */
package app.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ScreenSummary extends BaseActivity {
	/**
	 * True only when the launching intent carries MANUAL set to true. An absent extra yields
	 * false.
	 */
	private boolean manualMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		manualMode = this.getIntent().getBooleanExtra("MANUAL", false);
		
		// topLevel is assigned before super.onCreate, so any use of it during the base setup
		// already sees the MANUAL value.
		topLevel = manualMode;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_summary);
		setTitle(AppContext.get().getResources().getString(R.string.summary));
		
		NotificationManager notifManager =(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
	 	// cancel notification
	 	int NOTIFICATION_ID = 7632872;
	 	// Any exception from cancel is swallowed, so a failure there cannot keep the summary from
	 	// showing.
	 	try {
	 		notifManager.cancel(NOTIFICATION_ID);
	 	} catch (Exception e) {}
	 	
	 	
	 	// The drawer lock follows topLevel: unlocked when opened manually, locked closed otherwise.
	 	if (topLevel == true) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		Logger.writeTrace("SWITCHING TO SUMMARY SCREEN");
		
		ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(this).profiles.get("Default");

		// Without a "Default" profile no view is touched, and both panels keep their inflated
		// state.
		if (config != null) {

			TextView txtLast = (TextView) findViewById(R.id.txtLastSync);
			Date date = config.getSyncEnd();
			if (date != null) {
				CharSequence datetime = DateFormat.format("dd/MM/yyy - kk:mm", date);
				txtLast.setText(datetime.toString());
			} else {
				// An empty label, not a placeholder, when the profile has no recorded sync end.
				txtLast.setText("");
			}
			
			TextView txtLabelLast = (TextView) findViewById(R.id.txtLabelLastSync);
			// isRefresh only chooses the label text; the date above is shown either way.
			if (config.isRefresh()) {
				txtLabelLast.setText(R.string.summary_last_restore);
			} else {
				txtLabelLast.setText(R.string.summary_last_sync);
			}

			ConfigValue configDefault = (ConfigValue) ConfigRegistry.getInstance(this).profiles.get("Default");
			Hashtable results = configDefault.getDataStoreItemList();
			// Tests the same end time as the date label. A null end puts both panels in the
			// not-synced-yet state whatever their item says.
			boolean isNotSynced = (configDefault.getSyncEnd() == null) ? true: false;
			
			final LinearLayout txtContact = (LinearLayout)findViewById(R.id.contactSyncStatus);
			final LinearLayout txtCalendar = (LinearLayout)findViewById(R.id.calendarSyncStatus);
			
			

			// type 1: contacts
			if(isSyncTypeEnabled(1)){
				// Null when no item has data type 1, which leads to the dash branch unless
				// isNotSynced holds.
				SyncItem syncItem = findSyncResultByType(results, 1);
				
				TextView contactAdded = (TextView)txtContact.findViewById(R.id.txtContactAdded);
				TextView contactUpdate = (TextView)txtContact.findViewById(R.id.txtContactUpdated);
				TextView contactRemove = (TextView)txtContact.findViewById(R.id.txtContactRemoved);
				
				
				// The not-synced check runs first, so even an existing item's counts stay hidden
				// until a sync end is recorded.
				if (isNotSynced){
					TextView txtNotSyncedYet = (TextView)txtContact.findViewById(R.id.txtContactNotSyncedYet);
					txtNotSyncedYet.setVisibility(View.VISIBLE);
					txtNotSyncedYet.setText(AppContext.get().getResources().getString(R.string.summary_not_synced_yet));
					
					// disable table contacts
					TableLayout tableContacts = (TableLayout)txtContact.findViewById(R.id.layoutContactContent); 
					tableContacts.setVisibility(View.GONE);
					
				}else if(syncItem != null && syncItem.wasIncludedInLastSync()){
					//lblContactAdded
					TextView lblContactAdded = (TextView)txtContact.findViewById(R.id.lblContactAdded);					
					// Each figure sums both directions. For example, 3 added on the server and 2
					// on the client shows 5.
					contactAdded.setText(String.valueOf(syncItem.getServerAdded()+syncItem.getClientAdded()));
					lblContactAdded.setText(AppContext.get().getResources().getString(R.string.summary_added));
					
					
					//lblContactUpdated
					TextView lblCalendarUpdated = (TextView)txtContact.findViewById(R.id.lblContactUpdated);					
					contactUpdate.setText(String.valueOf(syncItem.getServerUpdated()+syncItem.getClientUpdated()));
					lblCalendarUpdated.setText(AppContext.get().getResources().getString(R.string.summary_updated));
					
					//lblContactRemoved
					TextView lblContactRemoved = (TextView)txtContact.findViewById(R.id.lblContactRemoved);					
					contactRemove.setText(String.valueOf(syncItem.getServerDeleted()+syncItem.getClientDeleted()));
					lblContactRemoved.setText(AppContext.get().getResources().getString(R.string.summary_deleted));
					
				}else{
					// Dashes mark a synced type with no item or whose item is not wifi-only.
					contactAdded.setText("-");
					contactUpdate.setText("-");
					contactRemove.setText("-");
				}
							
				
				((TextView)this.findViewById(R.id.contactsHeader)).setText(AppContext.get().getResources().getString(R.string.contacts));
				
				
				
			}else{
				// A disabled type hides its whole panel, header included, and its item is never
				// looked up.
				txtContact.setVisibility(View.GONE);
			}
			
			
			// type 2: calendar
			if(isSyncTypeEnabled(2)){
				SyncItem syncItem = findSyncResultByType(results, 2);

				TextView calendarAdded = (TextView)txtCalendar.findViewById(R.id.txtCalendarAdded);
				TextView calendarUpdate = (TextView)txtCalendar.findViewById(R.id.txtCalendarUpdated);
				TextView calendarRemove = (TextView)txtCalendar.findViewById(R.id.txtCalendarRemoved);
				
				if (isNotSynced){
					TextView txtNotSyncedYet = (TextView)txtCalendar.findViewById(R.id.txtCalendarNotSyncedYet);
					txtNotSyncedYet.setVisibility(View.VISIBLE);
					txtNotSyncedYet.setText(AppContext.get().getResources().getString(R.string.summary_not_synced_yet));

					// disable table calendar
					TableLayout tableContacts = (TableLayout)txtCalendar.findViewById(R.id.layoutCalendarContent); 
					tableContacts.setVisibility(View.GONE);
				}else if(syncItem != null && syncItem.wasIncludedInLastSync()){
					//lblCalendarAdded
					TextView lblCalendarAdded = (TextView)findViewById(R.id.lblCalendarAdded);					
					// Calendar labels are found through the whole activity layout, whereas contact
					// labels are searched only inside their own panel.
					calendarAdded.setText(String.valueOf(syncItem.getServerAdded()+syncItem.getClientAdded()));
					lblCalendarAdded.setText(AppContext.get().getResources().getString(R.string.summary_added));

					//lblCalendarUpdated
					TextView lblCalendarUpdated = (TextView)findViewById(R.id.lblCalendarUpdated);					
					calendarUpdate.setText(String.valueOf(syncItem.getServerUpdated()+syncItem.getClientUpdated()));
					lblCalendarUpdated.setText(AppContext.get().getResources().getString(R.string.summary_updated));

					//lblCalendarRemoved
					TextView lblCalendarRemoved = (TextView)findViewById(R.id.lblCalendarRemoved);					
					calendarRemove.setText(String.valueOf(syncItem.getServerDeleted()+syncItem.getClientDeleted()));
					lblCalendarRemoved.setText(AppContext.get().getResources().getString(R.string.summary_deleted));
					
				}else{
					calendarAdded.setText("-");
					calendarUpdate.setText("-");
					calendarRemove.setText("-");
				}
							
				
				((TextView)this.findViewById(R.id.calendarHeader)).setText(AppContext.get().getResources().getString(R.string.calendar));
				
				
				
			}else{
				txtCalendar.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Decides per data type whether its panel is shown. The source of the answer depends on the
	 * "SettingsSavedRemotely" value, read with "version0" as the default.
	 */
	private boolean isSyncTypeEnabled(int type) {
		ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(this).profiles.get("Default");
		Hashtable results = config.getDataStoreItemList();

		ConfigValue configDefault = (ConfigValue) ConfigRegistry.getInstance(this).profiles.get("Default");
		String classVersion=RemoteConfig.getValue("SettingsSavedRemotely",configDefault, "version0");
		// For version1 or version2 the local item list decides. The first item of that type counts
		// as enabled unless its server state is 2, and having no matching item means disabled.
		if(classVersion.equals("version1")||classVersion.equals("version2")){
			Enumeration e = results.elements();
			while (e.hasMoreElements()) {
				SyncItem item = (SyncItem) e.nextElement();
				if (item.getDataType() == type) {
					// priority 2 means the sync is switched off
					return (item.getServerState() != 2);
				}
			}
			return false;
		}else{
			RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
			// Any other value asks the account's remote config, using the type's flag from
			// SyncFlags.typeFlags. A null config means disabled.
			return (remoteConfig != null) && remoteConfig.isEnabledInServer(SyncFlags.typeFlags.get(new Integer(type)));
		}
	}

	/**
	 * Returns the first item whose data type matches, or null for an empty table or no match.
	 * Hashtable enumeration order is unspecified, so if two items share a type, either one may be
	 * returned.
	 */
	private static SyncItem findSyncResultByType(Hashtable results, int type) {
	Enumeration e = results.elements();
	while (e.hasMoreElements()) {
		SyncItem item = (SyncItem) e.nextElement();
		if (item.getDataType() == type)
		return item;
		}
	return null;
	}

	}
