/*
 * Handles the two buttons of a sync result screen, and both first finish that activity. Try again
 * records an auto-retry analytics event for restore or sync, forces statistics out, restarts the
 * sync with the activity's pending counts and refresh options, and shows a centered retry toast.
 * Details opens the summary screen.
 */
package app.sync;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class RetryClickListener implements View.OnClickListener {
	private SyncResultActivity activity;	
	
	RetryClickListener(SyncResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// finish only marks the activity to close, so it still serves as the context for the
		// intents, tracker and toast below.
		activity.finish();
		
        switch (v.getId()) {
            case R.id.btn_try_again:
            		// Action 4 goes with the restore page view and 3 with the sync one; both are
            		// passed to SyncScheduler.
            		int action = 3;
            		if(activity.refreshData){
            			action = 4;
            			if (AnalyticsTracker.instance == null && activity != null) {
            				AnalyticsTracker.initialize(activity);
            			}
            			AnalyticsTracker tracker = AnalyticsTracker.instance;
            			// The event is dropped while tracking is disabled or no tracking id is
            			// set.
            			if (tracker.enabled && EventTracker.trackingId != null) {
            				tracker.trackEvent("mobileapp/restore/autoretry/enter", tracker.actionUrlPrefix + "mobileapp/restore/autoretry/enter", null, 0L);
            			}
            		} else {
            			if (AnalyticsTracker.instance == null && activity != null) {
            				AnalyticsTracker.initialize(activity);
            			}
            			AnalyticsTracker tracker = AnalyticsTracker.instance;
            			if (tracker.enabled && EventTracker.trackingId != null) {
            				tracker.trackEvent("mobileapp/sync/autoretry/enter", tracker.actionUrlPrefix + "mobileapp/sync/autoretry/enter", null, 0L);
            			}
            		}
                    UpdateManager.getInstance();
                    UpdateManager.forceSendStatistics(activity);
                    // Passes the retry origin, the screen's pending counts and refresh choices,
                    // and the action picked above.
                    SyncScheduler.startWithOptions(activity, SyncService.ORIGIN_SYNC_TRY_AGAIN, activity.pendingCounts, 0, activity.refreshData, activity.refreshOptions, action, 3);
	            	Toast toast = Toast.makeText(activity, AppContext.get().getResources().getString(R.string.alert_retry) , Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
                    break;

            case R.id.btn_details:
                    Intent intent = new Intent(activity, ScreenSummary.class);
                    activity.startActivity(intent);
                break;

            // Any other view only closes the screen, since finish has already run.
            default:
                break;
        }
	}
}
