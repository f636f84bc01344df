/*
 * Each start intent is copied into instance fields by handleIntent, which then calls startSync.
 * startSync cancels any pending timer and does nothing more while a sync runs. Otherwise it checks
 * the conditions at once or arms the static timer for the current retry's delay. When the checks
 * pass, launchSyncService forwards the same fields to SyncService under its own extra names. start
 * and startWithOptions build the intent that this service reads.
 */
package app.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

/**
 * This service is a subclass of {@link Service} which starts the data
 * synchronization, either right away or after a configured delay.
 */
public class SyncScheduler extends Service
{

	/** Running flag; not read by this class */
	private boolean               running              = false;
	/** This variable is the instance of the same class to be used in this service */
	private SyncScheduler         self;
	/** This variable will hold the information if we want to call refresh activities */
	private boolean               isRefresh;
	/** This variable holds the information which type of refresh activities should be called */
	private HashMap<Integer, Boolean> refreshOptions;
	/** Retry count, also used as the index into delaySeconds */
	private int                   tryAgain;
	/** Delays in seconds to wait before a sync attempt, one per retry */
	private int                   delaySeconds[];
	/** static Timer instance to be used for scheduling sync operations */
	private static Timer          timer;
	/** type of synchronization trigger */
	private int                   typeOfTrigger;
	/** string describing the origin of the trigger */
	private String                syncTag;
	/** Sync type passed on to the sync runner */
	private int                   type;


	public SyncScheduler()
	{
		// self is only this; methods use it as the Context for the checks and for starting
		// SyncService.
		self = this;
	}

	/**
	 * Handles the start intent on a separate thread.
	 */
	@Override
	public void onStart(final Intent intent, final int startId)
	{
		new SchedulerIntentThread(this, intent).start();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Binding is not supported; the service is only used through startService.
		return null;
	}

	/**
	 * Handles the start intent on the calling thread and returns
	 * {@link Service#START_REDELIVER_INTENT}, so the intent is delivered
	 * again if the service gets killed.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			                       final int startId)
	{
		// Service callbacks run on the main thread, so handleIntent runs there, and so do the
		// checks in runIfAllowed when no delay applies.
		handleIntent(intent);
		// The system restarts the service with the same intent if the process is killed.
		return START_REDELIVER_INTENT;
	}

	final void handleIntent(final Intent intent)
	{
		// A null intent is ignored and leaves the fields from the previous start in place.
		if(intent != null)
		{
			isRefresh = intent.getBooleanExtra(BACKGROUND_THREAD_ISREFRESH, false);
			// Null when the sender had refresh off or passed no options; the cast is unchecked.
			refreshOptions = (HashMap<Integer, Boolean>) intent.getSerializableExtra(BACKGROUND_THREAD_ISREFRESH_OPTIONS);
			// When a delay array is sent, this must be below its length, because startSync indexes
			// the array with it.
			tryAgain = intent.getIntExtra(BACKGROUND_THREAD_TRY_AGAIN, 0);
			type = intent.getIntExtra(BACKGROUND_THREAD_TYPE, 0x0);
			typeOfTrigger =
			    intent.getIntExtra(BACKGROUND_THREAD_TYPE_OF_TRIGGER, -1);
			syncTag = intent.getStringExtra(SyncService.TRIGGER_ORIGIN_KEY);
			// A delay extra that cannot be read as an int array means no delay.
			try
			{
				delaySeconds =
				    intent.getIntArrayExtra(BACKGROUND_THREAD_DELAY_SECOND);
			}
			catch(RuntimeException re)
			{
				delaySeconds = null;
			}
			startSync(syncTag);
		}
	}

	private void scheduleDelayedSync(final String tag)
	{
		// The timer is static and shared by all instances. Cancelling it first keeps at most one
		// delayed sync pending.
		if(timer != null)
		{
			// A cancelled Timer takes no new tasks, so a fresh one is built each time.
			timer.cancel();
			timer = null;
		}
		Calendar cal = Calendar.getInstance();
		// Delay for this retry in milliseconds: a value of 30 at index tryAgain fires the task
		// 30000 ms from now.
		cal.add(Calendar.MILLISECOND, delaySeconds[tryAgain] * 1000);
		timer = new Timer(); // SUPPRESS CHECKSTYLE
		// A later intent cancels this timer in startSync before it fires, so only the newest
		// request can run.
		SyncTimerTask st = new SyncTimerTask(this, tag);
		// Runs the task once on the timer's own thread at that time, or at once if the time has
		// already passed.
		timer.schedule(st, cal.getTime()); // SUPPRESS CHECKSTYLE
		Logger.writeTrace("BackgroundSyncThread: start a timer "
		                       + delaySeconds[tryAgain]);
	}

	/**
	 * Cancel any pending delayed synchronization operations.
	 * 
	 * @return true if any pending operation was cancelled
	 */
	public static boolean cancelTimer()
	{
		// Static, so a pending delayed sync can be dropped without a service instance.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
			return true;
		}
		return false;
	}

	/***
	 * This method should be called to start the sync service. There should
	 * be a delay intervals option
	 * @param tag user friendly description of trigger event
	 */
	private void startSync(final String tag)
	{
		// cancel any pending operation
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// Nothing starts while a sync is running; any pending timer was cancelled above either
		// way.
		if(!SyncConditions.isSyncRunning())
		{
			// A null delay array, or a zero or negative delay for the current retry, runs the sync
			// at once; a positive delay is scheduled instead. Example: delays {0, 30} with
			// tryAgain 1 wait 30 seconds.
			if(delaySeconds == null || delaySeconds[tryAgain] <= 0)
			{
				runIfAllowed(tag);
			}
			else
			{
				scheduleDelayedSync(tag);
			}
		}
	}

	/**
	 * Helper method to run the sync operation if permitted to do so
	 * 
	 */
	final void runIfAllowed(final String tag)
	{

		// Each check returns without syncing. The sync starts only when the terms are accepted,
		// the battery check passes, and there is wifi or no enabled roaming.
		if(!SyncConditions.isTandCaccepted(self))
		{
			// Checked first: without accepted terms, the battery and network are not examined.
			return;
		}

		if(!SyncConditions.isBatteryOK(self))
		{
			return;
		}
		// With wifi the roaming checks are skipped, so a phone that is roaming on wifi still
		// syncs.
		if(!SyncConditions.isWifiConnected(self))
		{
			// Without wifi, roaming stops the sync here only when isRoamingEnabled is true; when
			// it is false, the sync is launched.
			if(SyncConditions.isRoaming(self)
			    && SyncConditions.isRoamingEnabled())
			{
				// no sync while roaming without wifi, whatever the default setting
				if(SyncConditions.isRoamingDefaultEnabled(self))
				{
					return;
				}
				return;
			}
		}
		// Reached only when every check passes; a skipped attempt is not recorded and schedules no
		// retry.
		launchSyncService(tag);
	}

	private void launchSyncService(final String tag)
	{
		// Forwards the settings to the runner under its own keys, which differ from the keys this
		// service reads.
		Intent intent = new Intent(self, SyncService.class);
		intent.putExtra("isSas", false);
		intent.putExtra("try_again", tryAgain);
		if(delaySeconds != null)
		{
			// Only a non-null array is forwarded, together with try_again, so the runner gets the
			// same schedule and index.
			intent.putExtra("backgroundsync_delay_second", delaySeconds);
		}
		intent.putExtra("isRefresh", isRefresh);
		intent.putExtra("isRefresh_options", refreshOptions);
		intent.putExtra("type", type);
		intent.putExtra("type_of_trigger", typeOfTrigger);
		intent.putExtra(SyncService.TRIGGER_ORIGIN_KEY, tag);
		
		// Starts SyncService as a separate service; nothing here stops this service, so it keeps
		// its fields.
		self.startService(intent);
	}
	
	// Intent extra keys and sync types
	public static final String BACKGROUND_THREAD_DELAY_SECOND = "backgroundsyncthread.second";
	public static final String BACKGROUND_THREAD_TRY_AGAIN = "backgroundsyncthread.try_again";
	public static final String BACKGROUND_THREAD_ISREFRESH = "backgroundsyncthread.isrefresh";
	public static final String BACKGROUND_THREAD_ISREFRESH_OPTIONS = "backgroundsyncthread.isrefresh.options";
	public static final String BACKGROUND_THREAD_TYPE = "backgroundsyncthread.type";
	public static final String BACKGROUND_THREAD_TYPE_OF_TRIGGER = "backgroundsyncthread.type_of_trigger";
	/**
	 * The sync type that start sends; handleIntent falls back to 0 when the extra is missing.
	 */
	public static final int START_SYNC = 2;

	/**
	 * delay may be null, which makes the scheduler check the conditions at once instead of
	 * waiting.
	 */
	public static void start(final AppContext2 context, final String tag, final int[] delay)
	{

		// First try with no refresh, sync type START_SYNC and trigger type -1.
		startWithOptions(context, tag, delay, 0, false, null, START_SYNC, -1);

	}

	public static void startWithOptions(final Context context, final String tag, final int[] delay,
	    final int retryCount,
	    final boolean isRefresh,
	    final HashMap<Integer, Boolean> refreshOptions,
	    final int type, final int typeOfTrigger)
	{
		// Builds the intent that handleIntent reads, one extra per field under the
		// BACKGROUND_THREAD keys.
		Intent intent = new Intent(context, SyncScheduler.class);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if(delay != null)
		{
			// With no delay array the extra is left out, and handleIntent reads null.
			intent.putExtra(BACKGROUND_THREAD_DELAY_SECOND, delay);
		}
		// retryCount becomes tryAgain, the index into delay for this attempt. Example: delay {0,
		// 30, 60} with retryCount 2 waits 60 seconds.
		intent.putExtra(BACKGROUND_THREAD_TRY_AGAIN, retryCount);
		intent.putExtra(BACKGROUND_THREAD_ISREFRESH, isRefresh);
		// Refresh options are only sent when refresh is on; otherwise handleIntent reads null.
		if(isRefresh && (refreshOptions != null))
		{
			intent.putExtra(BACKGROUND_THREAD_ISREFRESH_OPTIONS, refreshOptions);
		}
		intent.putExtra(BACKGROUND_THREAD_TYPE, type);
		intent.putExtra(BACKGROUND_THREAD_TYPE_OF_TRIGGER, typeOfTrigger);
		intent.putExtra(SyncService.TRIGGER_ORIGIN_KEY, tag);

		// startService returns at once; handleIntent then runs in onStartCommand on the main
		// thread.
		context.startService(intent);
	}
}
