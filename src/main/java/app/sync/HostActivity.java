/*
 * Runs the sync progress screen: on creation it either goes straight to preparing a sync or first
 * loads the profile settings through ProfileFetchTask, then checks contact and calendar
 * permissions and the Wi-Fi and roaming state before handing a SyncRequest to UpdateManager's
 * state under a lock on that state. While the work runs, two Timers post to main-thread Handlers:
 * one every 50 ms steps a twelve-frame animation, and one every 100 ms redraws the progress text,
 * the counter and the connection-speed icon from syncProgress, syncTotal and PreparationProgress.
 * Network callbacks arrive through httpDone and AuthResponseHandler, which record an outcome code
 * in the static syncStatus and call completeSync. completeSync acts once per onCreate, guarded by
 * a static flag. It then either maps syncStatus to a message and opens SyncResultActivity or the
 * login screen, or posts a cleanup runnable.
 */
package app.sync;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AbortChecker through cancelled, SyncProgress through syncProgress and syncTotal, and
 * HttpCallback through httpDone. onCreate passes this same object three times to
 * SyncManager.prepare, so progress, cancellation polling and HTTP results all meet here.
 */
public class HostActivity extends BaseActivity implements AbortChecker,
		SyncProgress, HttpCallback {

	/**
	 * Set by abort and onBackPressed, cleared by begin and onCreate. isAborted returns it,
	 * updateSyncStatus shows the cancelling text while it is true, and httpDone turns any callback
	 * that arrives after it into status 7.
	 */
	boolean cancelled;
	/**
	 * Written through setIndex and increment and paired with syncTotal from setLimit;
	 * updateSyncStatus shows them as "progress of total" and blanks both lines when progress
	 * exceeds total.
	 */
	int syncProgress;
	int syncTotal;
	/**
	 * Static guard for completeSync: once true, later calls only save the profile and return.
	 * onCreate resets it for each new screen.
	 */
	private static boolean cancelRequested;
	/**
	 * Static guard for onBackPressed so repeated back presses cancel only once; onCreate resets
	 * it.
	 */
	private static boolean cancelRequestedStatic;
	/**
	 * Outcome code shared by every instance, written by setSyncStatus, httpDone and onBackPressed
	 * and read by showSyncResult and startEndOfSyncScreen.
	 */
	private static int syncStatus;
	   
	/**
	 * When true, completeSync shows the result and finishes; when false, it posts a
	 * CleanupRunnable instead. onCreate and menu item 1 set it true; onSyncFinished and the
	 * failure paths of httpDone and AuthResponseHandler set it false.
	 */
	private boolean exitOnComplete;
	/**
	 * Index, from 0 to 11, of the frame advanceAnimation shows next.
	 */
	private int animationFrame;
	ImageView syncAnimationView;
	ProgressBar progressBar;
	Timer statusTimer;
	Timer animationTimer;
	private TextView syncInfoText;
	private TextView syncInfoDetail;
	/**
	 * True while a settings load or a sync is under way. onResume and onActivityResult start a
	 * fresh settings fetch only when it is false.
	 */
	private boolean synchronizing;
	boolean doRefresh;
	private boolean isManualSync;
	/**
	 * Read from the doRefreshOptions extra and forwarded unchanged to SyncResultActivity.
	 */
	private HashMap<Integer, Boolean> doRefreshOptions;
	private boolean syncFailed;
	SyncManager syncController;
	private Handler uiHandler;
	private final String emptyText = "";
	/**
	 * Resolved once, at construction, through AppContext rather than this activity's own
	 * resources.
	 */
	final String pleaseWaitText = AppContext.getContext().getResources()
			.getString(R.string.please_wait);
	private SyncResult syncResult = null;
	/**
	 * Authentication task started by httpDone; onDestroy cancels it if it is still running.
	 */
	private AuthenticationTask settingsLoadTask = null;
	/**
	 * Read from the remote SettingsSavedRemotely flag, with false when there is no config.
	 */
	private boolean settingsSavedRemotely;

	/**
	 * Reads the Default profile during construction so syncProfile is already set when onCreate
	 * and checkPermissionsAndSync use it; showAuthError and prepareSync look it up again.
	 */
	public HostActivity() {
		syncProfile = (ConfigValue) ConfigRegistry.getInstance(this).profiles
				.get("Default");
	}

	/**
	 * A null argument leaves the matching view unchanged. A non-empty detail recomputes the speed
	 * icon, and an empty detail restores the last icon chosen, if there is one.
	 */
	final void setSyncInfo(String text, String detail) {
		
		if (text != null)
			syncInfoText.setText(text);

		if (detail != null) {
			syncInfoDetail.setText(detail);

			if (detail.length() > 0) {
				// Elapsed time falls back to 0 when there is no client or progress state yet,
				// which hides the icon.
				long millis = syncController.syncClient == null ? 0
						: (syncController.syncClient.progressState == null ? 0
								: syncController.syncClient.progressState.elapsedMillis);
				// This is integer division before the conversion to float, so 1999 ms gives 1
				// second and anything under 1000 ms gives 0. The icon therefore appears only after
				// a full second has passed, and only once showSpeed is set.
				float seconds = millis / 1000;

				if (seconds > 0 && showSpeed) {
					connectionIcon.setVisibility(View.VISIBLE);
					long bytes = syncController.syncClient == null ? 0
							: (syncController.syncClient.progressState == null ? 0
									: syncController.syncClient.progressState.bytesTransferred);
					float bps = bytes / seconds;

					// Update icon
					RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
					// Both thresholds are in bytes per second, with defaults of 5000 and 25000
					// when there is no config or override. For example, 60000 bytes over 4 seconds
					// is 15000, which is above 5000 and at most 25000, so the icon is
					// ic_connection2.
					int slow_threshold = Integer.valueOf((config != null ? config
							.getOverride("SlowConnectionNetworkThreshold",
									"5000") : "5000").replace("\\n", "\n"));
					config = (RemoteConfig) AccountHolder.getConfig();
					int medium_threshold = Integer.valueOf((config != null ? config
							.getOverride("SlowConnectionNetworkThreshold",
									"25000") : "25000").replace("\\n", "\n"));

					if (bps <= slow_threshold)
						connectionIconRes = R.drawable.ic_connection1;
					else if (bps <= medium_threshold)
						connectionIconRes = R.drawable.ic_connection2;
					else
						connectionIconRes = R.drawable.ic_connection3;

					connectionIcon.setImageResource(connectionIconRes);
				} else {
					connectionIcon.setVisibility(View.INVISIBLE);
				}
			} else if (connectionIconRes != -1) {
				connectionIcon.setVisibility(View.VISIBLE);
				connectionIcon.setImageResource(connectionIconRes);
			}
		}

	}

	@Override
	public final void openScreenMain() {
		synchronizing = false;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(6723782);
		super.openScreenMain();
	}

	/**
	 * Wipes the stored login and password of the Default profile and saves all profiles through
	 * ProfileSerializer. It then opens ScreenAccount with request code 11 so that onActivityResult
	 * can resume. Error code 10 selects the auth-error dialog action; any other code, including
	 * the -1 passed by showSyncResult, selects the generic one.
	 */
	public final void showAuthError(int errorCode) {
		synchronizing = false;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(6723782);
		ConfigRegistry config = ConfigRegistry.getInstance(this);
		syncProfile = (ConfigValue) config.profiles.get("Default");
		// Clear the stored credentials
		syncProfile.setLogin("");
		syncProfile.setPassword("");
		ConfigValue profile = syncProfile;
		config.profiles.put(profile.getProfileName(), profile);
		Hashtable profiles = ProfileSerializer.flattenProfiles(config.profiles);
		config.store.saveProfiles(profiles);
		String activeProfile = profile.getProfileName();
		// Records the selection only if the profile is present in the map under its own name.
		if (config.profiles.get(activeProfile) != null) {
			config.profiles.put("selectedSyncProfile", activeProfile);
		}
		Intent loginIntent = new Intent(this, ScreenAccount.class);
		loginIntent.setAction(errorCode == 10
				? "com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_AUTH_ERROR_DIALOG"
				: "com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_GENERIC_AUTH_ERROR_DIALOG");
		startActivityForResult(loginIntent, 11);
	}

	@Override
	public final void begin() {
		cancelled = false;
	}

	@Override
	public final boolean isAborted() {
		return cancelled;
	}

	@Override
	public final void abort() {
		cancelled = true;
		synchronizing = false;
	}

	@Override
	public final int getIndex() {
		return syncProgress;
	}

	@Override
	public final int getLimit() {
		return syncTotal;
	}

	@Override
	public final void increment() {
		syncProgress++;
	}

	@Override
	public final void setIndex(int current) {
		syncProgress = current;
	}

	@Override
	public final void setLimit(int total) {
		syncTotal = total;
	}

	@Override
	public final void onSyncFinished(Context c) {
		exitOnComplete = false;
		completeSync();
	}

	@Override
	public void onCreate(Bundle icicle) {

		// Posted to a Handler on the creating thread, to run 5000 ms after creation.
		new Handler().postDelayed(new ShowSpeedRunnable(this), 5 * 1000);

		topLevel = false;
		super.onCreate(icicle);

		setContentView(R.layout.screen_sync);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(false);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notification 7632872; any exception is ignored so that this step never stops the
		// screen from starting.
		try {

			mNotificationManager
					.cancel(7632872);
		} catch (Exception exc) {
		}
		Logger.writeTrace("onCreate");

		cancelRequested = false;
		cancelRequestedStatic = false;
		syncFailed = false;
		syncProgress = 0;
		syncTotal = 0;
		uiHandler = new Handler();
		this.doRefresh = false;

		// Refresh mode needs both the doRefresh flag and a non-null options map; the flag without
		// options leaves doRefresh false.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("doRefresh")
				&& getIntent().getExtras().getSerializable("doRefreshOptions") != null) {
			this.doRefresh = true;
			this.doRefreshOptions = (HashMap<Integer, Boolean>) getIntent()
					.getExtras().getSerializable("doRefreshOptions");
		}

		this.isManualSync = false;

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("screensync_is_manual"))
			this.isManualSync = getIntent().getExtras().getBoolean(
					"screensync_is_manual", false);

		this.exitOnComplete = true;
		this.animationFrame = 0;
		this.syncAnimationView = (ImageView) super.findViewById(R.id.SyncAni1);
		this.progressBar = (ProgressBar) super.findViewById(R.id.progressBar1);
		this.syncInfoText = (TextView) super.findViewById(R.id.txtSyncInfo);
		this.syncInfoDetail = (TextView) super.findViewById(R.id.txtSyncInfo2);
		this.connectionIcon = (ImageView) super
				.findViewById(R.id.imgConnectionStatus);
		// Blanks both lines. The empty detail leaves the connection icon untouched because no icon
		// has been chosen yet.
		this.setSyncInfo(emptyText, emptyText);

		// TimerTasks run on the timer's own thread, so each one only posts a runnable to a Handler
		// bound to the main thread, where views may be touched. Status redraws every 100 ms and
		// the animation every 50 ms, so a full twelve-frame turn takes 600 ms.
		this.statusTimer = new Timer();
		this.statusTimer.schedule(new StatusPollTask(), 100, 100);

		this.animationTimer = new Timer();
		this.animationTimer.schedule(new AnimationTask(), 50, 50);
		// The controller lives in a static field and persists across screens, which is how a
		// reopened screen can find a sync already running.
		if (SyncManager.instance == null)
			SyncManager.instance = new SyncManager();

		this.syncController = SyncManager.instance;
		this.syncController.prepare(this, this, this);
		this.cancelled = false;
		HostActivity.cancelRequested = false;
		cancelRequestedStatic = false;
		this.syncFailed = false;
		this.synchronizing = true;


		// A new run starts only if the controller is idle; otherwise this screen just shows the
		// progress of the run in progress.
		if (!syncController.syncing) {
			RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
			this.settingsSavedRemotely = config != null ? config
					.isEnabledInConfig("SettingsSavedRemotely", false) : false;
			// A refresh, or an account without remotely saved settings, goes straight to
			// prepareSync, provided a session id exists. Otherwise ProfileFetchTask loads the
			// settings first and reports back through httpDone.
			if (doRefresh || !settingsSavedRemotely) {
				String sid = syncProfile.getHttpsSid(this);
				Logger.writeTrace("----------------sid value-------------"+sid);
				if (sid != null) {
					prepareSync();
				}

			} else {
				this.synchronizing = true;
				new ProfileFetchTask(this,this).execute();
			}

		} else {
			Logger.writeTrace("ATTACHED TO RUNNING BACKGROUND SYNC!!!");
		}
	}

	@Override
	protected void onDestroy() {
		Logger.writeTrace("ScreenSync::ondestroy");
		super.onDestroy();
		// Cancels the authentication task only if it was started and has not already been
		// cancelled.
		if(settingsLoadTask != null && !settingsLoadTask.isCancelled()) 
			settingsLoadTask.cancel(true);
		// The timers post to this screen until cancelled.
		if (statusTimer != null) {
			// Both timers are created together in onCreate, so this single null check covers both.
			statusTimer.cancel();
			animationTimer.cancel();
		}
	};

	@Override
	protected void onPause() {
		Logger.writeTrace("ScreenSync::onpause");
		super.onPause();
	};

	@Override
	protected void onRestart() {
		Logger.writeTrace("ScreenSync::onrestart");
		super.onRestart();
	};

	@Override
	protected void onResume() {
		Logger.writeTrace("ScreenSync::onresume: synchronizing:" + synchronizing);
		super.onResume();
		// While a permission request is pending, resuming reruns the checks, which either ask for
		// the next missing permission or start the sync.
		if (permissionCheckRequired) {
			Logger.writeTrace("ScreenSync::onresume:Permission check required");
			checkPermissionsAndSync();
		}else if (!synchronizing) {
			Logger.writeTrace("ScreenSync::onresume:Application is not synchronizing. Loading settings");
			synchronizing = true;
			new ProfileFetchTask(this,this).execute();
		}
	};

	@Override
	protected void onStart() {
		Logger.writeTrace("ScreenSync::onstart");
		super.onStart();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 11: result of the login screen opened by showAuthError
		if (requestCode == 11) {
			// A successful login reloads the settings unless something is already running; any
			// other outcome closes this screen.
			if (resultCode == RESULT_OK && !synchronizing) {
				synchronizing = true;
				new ProfileFetchTask(this,this).execute();
			} else {
				this.finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The Default profile is saved on every call, even when the guard below returns early.
	 */
	public final void completeSync() {
		ConfigRegistry config = ConfigRegistry.getInstance(this);
		ConfigValue defaultProfile = (ConfigValue) config.profiles.get("Default");

		config.saveProfile(defaultProfile);

		if (cancelRequested == true) {
			// Sync already cancelled
			return;
		}

		cancelRequested = true;
		if (this.exitOnComplete) {
			this.showSyncResult();
			this.exitOnComplete = false;
			finish();
		} else if (!this.exitOnComplete)
			this.uiHandler.post(new CleanupRunnable(this));
	}

	/**
	 * Maps syncStatus to a string resource held in a SyncResult. It then opens the login screen
	 * for statuses 1 and 9, or SyncResultActivity with the message for the others. Any exception
	 * raised along the way is swallowed and the method simply returns.
	 */
	final void showSyncResult() {

		try {

			this.setSyncInfo(emptyText, emptyText);
			syncResult = null;
			boolean showAuthError = false;
			Logger.writeTrace("CURRENT SYNC STATUS:" + syncStatus);
			switch (syncStatus) {
			case 0: // success
				// Success wording depends on the mode: restore text for a refresh, sync text
				// otherwise.
				if (doRefresh == true) {
					String message = AppContext
							.getContext()
							.getResources()
							.getString(R.string.restore_result_success);
					syncResult = new SyncResult();
					syncResult.message = message;
					syncResult.detail = null;
				} else {
					String message = AppContext
							.getContext()
							.getResources()
							.getString(R.string.sync_result_success);
					syncResult = new SyncResult();
					syncResult.message = message;
					syncResult.detail = null;
				}
				break;
			case 1: // authentication failed
				String message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_invalid_credentials);
				showAuthError = true;
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 9: // empty credentials
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_empty_credentials);
				showAuthError = true;
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 11: // no database selected
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_no_db_selected);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 2:
			case 3:
			case 5:
			case 6:
				message = AppContext.getContext().getResources()
						.getString(R.string.sync_result_general_error);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;

				break;
			case 4: // connection error
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_connection_error);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 7: // cancelled by user
			case 8:
				message = AppContext.getContext().getResources()
						.getString(R.string.sync_result_cancelled);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 14: // billing error
				message = AppContext.getContext().getResources()
						.getString(R.string.sync_result_billing_error);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 15: // sync already running
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_sync_already_running);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 16: // no storage
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_no_storage);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 17: // blocked by server
				message = AppContext.getContext().getResources()
						.getString(R.string.sync_result_blocked);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			case 18: // server error
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_server_error);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;

			case 13: // partial success
				message = AppContext
						.getContext()
						.getResources()
						.getString(R.string.sync_result_partially_success);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;
			// Skips the result screen: it repeats the flag and notification cleanup itself and
			// then calls BaseActivity's openScreenMain directly.
			case 1000: // app update required
				Logger.writeTrace("ScreenSync: Mandatory update required. Aborting sync");
				this.synchronizing = false;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager
						.cancel(6723782);

				super.openScreenMain();
				return;
			case 1100: // permission denied
				Logger.writeTrace("ScreenSync:One or more required permission denied.");
				message = AppContext.getContext().getResources()
						.getString(R.string.operation_aborted_permission_denied);
				syncResult = new SyncResult();
				syncResult.message = message;
				syncResult.detail = null;
				break;

			default:

				break;
			}

			// Statuses 1 and 9 send the user back to the login screen with the generic-error
			// action instead of showing a result.
			if (showAuthError)
				showAuthError(-1);
			else {
				String message = syncResult.message;
				Logger.writeTrace("CURRENT SYNC STATUS:" + syncStatus);
				this.startEndOfSyncScreen(message, syncStatus);
			}
		} catch (Exception exc) {
			return;
		}

	}

	/**
	 * The image is chosen from the status: 0 gives sync_ok, 13 gives sync_partial, and anything
	 * else gives sync_nok. For example, status 4 shows sync_nok with the connection-error text.
	 * The manual flag is added only when it is true, so otherwise the extra is simply absent.
	 */
	private void startEndOfSyncScreen(String successMessage, int syncStatus) {
		Intent endofsyncIntent = new Intent(this, SyncResultActivity.class);
		endofsyncIntent.putExtra(SyncResultActivity.textExtraKey,
				successMessage);
		endofsyncIntent.putExtra(SyncResultActivity.syncStatusExtraKey,
				syncStatus);
		endofsyncIntent.putExtra("screenendofsync_refresh", doRefresh);
		endofsyncIntent.putExtra("screenendofsync_refresh_options",
				doRefreshOptions);
		if (isManualSync)
			endofsyncIntent.putExtra("screenendofsync_is_manual", isManualSync);

		int resultNumber = R.drawable.sync_ok;

		if (syncStatus == 13) {
			resultNumber = R.drawable.sync_partial;
		} else if (syncStatus != 0) {
			resultNumber = R.drawable.sync_nok;
		}

		endofsyncIntent
				.putExtra("syncResultImageId", resultNumber);

		this.setSyncInfo(emptyText, emptyText);

		startActivity(endofsyncIntent);
		// Closes this screen right after starting the result screen.
		super.finish();

	}

	/**
	 * Runs on the animation timer's thread and only hands each tick to animationHandler, so
	 * animationRunnable runs on the main thread.
	 */
	final class AnimationTask extends TimerTask {

		private HostActivity screen = HostActivity.this;

		@Override
		public final void run() {
			screen.animationHandler.post(screen.animationRunnable);
		}
	}

	/**
	 * Same pattern as AnimationTask, handing every 100 ms tick to statusHandler and
	 * statusRunnable.
	 */
	final class StatusPollTask extends TimerTask {

		private HostActivity screen = HostActivity.this;

		@Override
		public final void run() {
			screen.statusHandler.post(screen.statusRunnable);
		}
	}

	/**
	 * These are built during construction on the thread creating the activity, so their posts run
	 * on that thread's looper.
	 */
	final Handler statusHandler = new Handler();
	final Handler animationHandler = new Handler();

	final StatusUpdateRunnable statusRunnable = new StatusUpdateRunnable(this);

	final AnimationStepRunnable animationRunnable = new AnimationStepRunnable(this);

	/**
	 * Item 1 cancels as the back key does, but first sets exitOnComplete so that a later
	 * completeSync shows the result and finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			this.exitOnComplete = true;
			onBackPressed();
			break;

		default:
			return false;

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private ForwardingClickListener pendingAction = new ForwardingClickListener(
			this);
	private boolean permissionCheckRequired = false;
	private ImageView connectionIcon;
	private ConfigValue syncProfile = null;

	/**
	 * Dispatches on the action. 668 carries pricing text to confirm. 666 carries a numeric
	 * settings-load code in response. For 669, status 0 continues to prepareSync and any other
	 * status ends with 5. Once the run is cancelled, any callback ends it as status 7, whatever
	 * the action.
	 */
	@Override
	public void httpDone(int action, String response, int status) {
		if (cancelled == true) {
			Logger.writeTrace("SETTING SYNC STATUS TO:7");
			syncStatus = 7;
			completeSync();
			return;
		}

		// 668: pricing information to confirm before syncing
		if (action == 668) {
			String pricingInfoPosButtonLabel;
			String pricingInfoNegButtonLabel;
			String pricingInfoText = response;

			if (response == "subscription") {
				UpdateManager manager = UpdateManager.getInstance();
				SyncManager controller = this.syncController;
				SyncRequest request = new SyncRequest(this.doRefresh, 3, -1,
						-1, null);
				synchronized (manager.state) {
					manager.state.onSync(controller, request);
				}
				return;
			}

			// Empty or blank pricing text shows the unavailable-pricing warning with Yes and No
			// buttons. Otherwise the response itself is rendered as HTML with OK and Cancel
			// buttons.
			if (response == null || response.trim().length() <= 0) {
				pricingInfoPosButtonLabel = AppContext.getContext()
						.getResources().getString(R.string.btn_yes);
				pricingInfoNegButtonLabel = AppContext.getContext()
						.getResources().getString(R.string.btn_no);
				pricingInfoText = AppContext
						.getContext()
						.getResources()
						.getString(
								R.string.conf_pricing_info_unavailable_warning);
			} else {
				pricingInfoPosButtonLabel = AppContext.getContext()
						.getResources().getString(R.string.btn_ok);
				pricingInfoNegButtonLabel = AppContext.getContext()
						.getResources().getString(R.string.btn_cancel);
			}

			AlertDialog dlg = new AlertDialog.Builder(this).setMessage(
					Html.fromHtml(pricingInfoText))
					.setPositiveButton(pricingInfoPosButtonLabel,
							new AcceptDialogListener(this))
					.setNegativeButton(pricingInfoNegButtonLabel,
							new RejectDialogListener(this))
					.setOnCancelListener(new CancelListener(this)).create();

			// Touching outside does not dismiss the dialog; a back-key cancel goes to
			// CancelListener.
			dlg.setCanceledOnTouchOutside(false);

			try {
				// A RuntimeException from show, for example when the window is no longer valid, is
				// only logged, leaving the run waiting.
				dlg.show();
			} catch (RuntimeException e) {
				Logger.writeTrace("Alert" + e.toString());
			}
		} else if (action == 666) {
			Logger.writeTrace("action == AsyncCallBack.ACTION_LOAD_SETTINGS ");
			// The response must be a decimal integer; otherwise parseInt throws
			// NumberFormatException, which this method does not catch.
			switch (Integer.parseInt(response)) {
			// Codes -1 and -2 end the run as connection error 4 through the cleanup branch.
			case -2:
			case -1:
				this.syncFailed = true;
				this.exitOnComplete = false;
				Logger.writeTrace("SETTING SYNC STATUS TO:4");
				syncStatus = 4;
				this.completeSync();
				break;
			case 1000:
				Logger.writeTrace("SETTING SYNC STATUS TO:1000");
				syncStatus = 1000;
				this.completeSync();
				break;
			// These codes re-authenticate through AuthenticationTask, whose result arrives in
			// AuthResponseHandler rather than here.
			case -3:
			case 1:
			case 3:
			case 10:
				this.synchronizing = false;

				this.settingsLoadTask = new AuthenticationTask(false,
						new AuthResponseHandler());
				this.settingsLoadTask.execute();
				break;

			// Any other code counts as settings loaded, so the sync is prepared if a session id
			// exists.
			default:
				String sid = syncProfile.getHttpsSid(this);
				Logger.writeTrace("----------------sid value-------------" + sid);
				if (sid != null) {
					prepareSync();
				}
				break;
			}
		} else if (action == 669) {

			if (status == 0) {
				prepareSync();

			} else {
				this.syncFailed = true;
				this.exitOnComplete = false;
				Logger.writeTrace("SETTING SYNC STATUS TO:5");
				syncStatus = 5;
				this.completeSync();
			}
		}
	}

	/**
	 * Handles the result of the AuthenticationTask started by httpDone. It clears synchronizing
	 * first, so that a later onResume or login result can fetch the settings again. A null result
	 * does nothing further.
	 */
	final class AuthResponseHandler implements HttpCallback {

		private HostActivity screen = HostActivity.this;

		@Override
		public final void httpDone(int action, String result, int status) {
			
			Logger.writeTrace("SyncSettingsRetrieveHandler: Authentication finished with response code: "
					+ result);
			screen.synchronizing = false;
			if (result != null) {
				int resultCode = Integer.parseInt(result);

				switch (resultCode) {
				// Clears auth_req_for_create in O3SISPrefs with a synchronous commit, then leaves
				// for the main screen.
				case 1000:
					SharedPreferences settings = screen.getSharedPreferences(
							"O3SISPrefs", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("auth_req_for_create", false);
					editor.commit();
					screen.openScreenMain();
					break;
				case 1:
				case 10:
					screen.showAuthError(resultCode);
					break;
				// Code 0 needs no action here.
				case 0:

					break;

				case -2:
				case -1:
					screen.syncFailed = true;
					screen.exitOnComplete = false;
					HostActivity.setSyncStatus(4);
					screen.completeSync();
					return;
				// Any other code shows a centred long toast and ends the run as authentication
				// failure 1 through the cleanup branch.
				default:
					Toast t = Toast
							.makeText(
									screen,
									AppContext.getContext().getResources()
											.getString(R.string.auth_failed_generic),
									Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					screen.syncFailed = true;
					screen.exitOnComplete = false;
					HostActivity.setSyncStatus(1);
					screen.completeSync();
					break;

				}

			}

		}

	}

	/**
	 * Makes sure a Default profile exists, creating and saving one if needed. It then stops with
	 * status 11 when the profile has no pending items, or moves on to the permission and network
	 * checks. Status 11 is shown directly through showSyncResult, not through completeSync, so
	 * that path neither saves the profile again nor sets the cancel guard.
	 */
	private void prepareSync() {
		ConfigRegistry config = ConfigRegistry.getInstance(HostActivity.this);
		ConfigValue defaultProfile = (ConfigValue) config.profiles.get("Default");
		if (defaultProfile == null) {

			defaultProfile = ConfigRegistry.getInstance(HostActivity.this)
					.createProfile("Default");
			config = ConfigRegistry.getInstance(HostActivity.this);
			ConfigValue profile = defaultProfile;

			config.profiles.put(profile.getProfileName(), profile);
			Hashtable profiles = ProfileSerializer.flattenProfiles(config.profiles);
			config.store.saveProfiles(profiles);

			String activeProfile = defaultProfile.getProfileName();

			if (config.profiles.get(activeProfile) != null) {
				config.profiles
						.put("selectedSyncProfile", activeProfile);
			}

		}
		if (!defaultProfile.hasPendingItems()) {

			Logger.writeTrace("SETTING SYNC STATUS TO:11");
			syncStatus = 11;
			showSyncResult();
			return;

		}
		checkPermissionsAndSync();
	}

	/**
	 * Only active items of data type 1 need WRITE_CONTACTS, and only type 2 need WRITE_CALENDAR.
	 * Contacts are asked for first (request code 50) and the method returns; calendar (code 60) is
	 * asked for only on a later pass once contacts are granted. permissionCheckRequired stays true
	 * until a pass finds nothing missing.
	 */
	private void checkPermissionsAndSync() {
		Enumeration<SyncItem> items = syncProfile.getDataStoreItemList().elements();
		boolean checkContact = false;
		boolean checkCalendar = false;
		while (items.hasMoreElements()) {
			SyncItem item = items.nextElement();
			if (item.getDataType() == 1 && item.isActive()) {
				boolean hasPermission = PermissionUtils.hasPermission(
						HostActivity.this, Manifest.permission.WRITE_CONTACTS);
				checkContact = !hasPermission;
			} else if (item.getDataType() == 2 && item.isActive()) {
				boolean hasPermission = PermissionUtils.hasPermission(
						HostActivity.this, Manifest.permission.WRITE_CALENDAR);
				checkCalendar = !hasPermission;
			}
		}
		if (checkContact) {
			permissionCheckRequired = true;
			this.requestPermissionWithRationale(
					Manifest.permission.WRITE_CONTACTS,
					R.string.contact_permission_request_rationale,
					50,
					new SyncContactPermissionCallback(this));
			return;

		}
		if (checkCalendar) {
			permissionCheckRequired = true;
			this.requestPermissionWithRationale(
					Manifest.permission.WRITE_CALENDAR,
					R.string.calendar_permission_request_rationale,
					60,
					new SyncCalendarPermissionCallback(this));
			return;
		}
		permissionCheckRequired = false;
		Logger.writeTrace("All permissions granted. Performing sync");
		ConfigValue profile = syncProfile;
		
		// On Wi-Fi the roaming checks are skipped and the request is handed over straight away.
		if (NetworkUtils.isWifiConnected(HostActivity.this)) {
			UpdateManager manager = UpdateManager.getInstance();
			SyncManager controller = this.syncController;
			SyncRequest request = new SyncRequest(this.doRefresh, 3, -1, -1,
					null);
			// onSync runs while holding the lock on manager.state, so it cannot interleave with
			// other code that synchronizes on that object.
			synchronized (manager.state) {
				manager.state.onSync(controller, request);
			}
			return;
		}

		RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
		boolean syncOnRoaming = config != null ? config
				.isEnabledInConfig("SyncOnRoaming", true) : true;
		boolean questionOnRoaming = RemoteConfig.isEnabled("SyncOnRoaming",
				profile, true);
		// When roaming with SyncOnRoaming enabled remotely, a profile without the question gets a
		// single-button notice and no sync is started here; with the question, the Yes and No
		// buttons decide. When not roaming, or when the remote flag is off, the sync starts
		// directly below.
		if (NetworkUtils.isRoaming(HostActivity.this) && syncOnRoaming
				&& !questionOnRoaming) {
			AlertDialog dlg = new AlertDialog.Builder(HostActivity.this).setMessage(
					AppContext.getContext().getResources()
							.getString(R.string.alert_sync_on_roaming_denied))
					.setNeutralButton(android.R.string.ok,
							new ForwardingClickListener(this)).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			return;
		}
		if (NetworkUtils.isRoaming(HostActivity.this) && syncOnRoaming
				&& questionOnRoaming) {
			AlertDialog dlg = new AlertDialog.Builder(HostActivity.this).setMessage(
					AppContext.getContext().getResources()
							.getString(R.string.conf_roaming_question))
					.setPositiveButton(
							AppContext.getContext().getResources()
									.getString(R.string.btn_yes),
							new StartSyncClickListener(this))
					.setNegativeButton(
							AppContext.getContext().getResources()
									.getString(R.string.btn_no),
							new FinishAndOpenListener(this)).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();

			return;
		}
		UpdateManager manager = UpdateManager.getInstance();
		SyncManager controller = this.syncController;
		SyncRequest request = new SyncRequest(this.doRefresh, 3, -1, -1, null);
		synchronized (manager.state) {
			manager.state.onSync(controller, request);
		}
	}

	/**
	 * Must be true before setSyncInfo shows any speed icon.
	 */
	boolean showSpeed = false;
	private DecimalFormat speedFormat = new DecimalFormat("#.#");
	/**
	 * Last chosen icon resource, or -1 until the first speed measurement.
	 */
	private int connectionIconRes = -1;

	
	/**
	 * Static, so helpers without a field reference, such as AuthResponseHandler and
	 * handleBillingReject, can record an outcome.
	 */
	public static void setSyncStatus(int syncStatus) {
		Logger.writeTrace("SETTING SYNC STATUS TO:" + syncStatus);
		HostActivity.syncStatus = syncStatus;
	}

	public static int getSyncStatus() {
		Logger.writeTrace("CURRENT SYNC STATUS:" + syncStatus);
		return syncStatus;
	}

	/**
	 * A rejected price ends the sync with the billing status (14).
	 */
	static void handleBillingReject(HostActivity owner) {
		setSyncStatus(14);
		owner.completeSync();
	}

	/**
	 * Does not call super, so the back key never closes the screen directly. Instead it marks the
	 * run cancelled with status 7 and stops PreparationProgress hashing. The engine sees the
	 * cancellation through isAborted, and the next httpDone completes the run with status 7.
	 */
	@Override
	public void onBackPressed() {
		Logger.writeTrace("Back key pressed on ScreenSync");

		if (cancelRequestedStatic == true) {
			Logger.writeTrace("Sync already cancelled...returning...");
			return;
		}

		cancelRequestedStatic = true;
		Logger.writeTrace("Cancelling Sync...");
		Logger.writeTrace("SETTING SYNC STATUS TO:7");
		HostActivity.syncStatus = 7;
		PreparationProgress.stopHashing();
		this.cancelled = true;
		this.synchronizing = false;
	}

	// Shows the next of the twelve frames of the sync animation
	final void advanceAnimation() {
		switch (animationFrame) {
		case 0:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande1);
			break;
		case 1:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande2);
			break;
		case 2:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande3);
			break;
		case 3:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande4);
			break;
		case 4:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande5);
			break;
		case 5:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande6);
			break;
		case 6:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande7);
			break;
		case 7:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande8);
			break;
		case 8:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande9);
			break;
		case 9:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande10);
			break;
		case 10:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande11);
			break;
		case 11:
			syncAnimationView.setImageResource(R.drawable.sincro_giro_grande12);
			break;
		default:
			break;
		}
		animationFrame++;
		if (animationFrame == 12) {
			animationFrame = 0;
		}
	}

	/**
	 * Picks one of three displays, in priority order: the cancelling text, the preparation
	 * progress bar when PreparationProgress has a positive maximum, or the per-item counter.
	 * Passing null as the detail keeps the previous detail text and icon.
	 */
	final void updateSyncStatus() {
		if (cancelled) {
			setSyncInfo(AppContext.getContext().getResources()
					.getString(R.string.sync_cancelling_sync), "");
			return;
		}

		if (PreparationProgress.getMax() > 0) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(PreparationProgress.getMax());
			progressBar.setProgress(PreparationProgress.getCurrent());
			setSyncInfo(AppContext.getContext().getResources()
					.getString(R.string.sync_preparing), null);
			return;
		}

		// Preparation is over, so the bar is hidden.
		setSyncInfo("", null);
		progressBar.setVisibility(View.GONE);
		try {
			int direction = ((ConfigValue) ConfigRegistry.getInstance(this).profiles
					.get("Default")).getCurrentAction();
			String directionLabel;
			switch (direction) {
			case 2:
				directionLabel = AppContext.getContext().getResources()
						.getString(R.string.sync_to_server);
				break;
			case 3:
				directionLabel = AppContext.getContext().getResources()
						.getString(R.string.sync_to_client);
				break;
			default:
				directionLabel = "";
				break;
			}

			int dataType = ((ConfigValue) ConfigRegistry.getInstance(this).profiles
					.get("Default")).getCurrentDataType();
			String dataTypeLabel;
			switch (dataType) {
			case 1:
				dataTypeLabel = AppContext.getContext().getResources()
						.getString(R.string.contacts);
				break;
			case 2:
				dataTypeLabel = AppContext.getContext().getResources()
						.getString(R.string.appointments);
				break;
			case 4:
				dataTypeLabel = AppContext.getContext().getResources()
						.getString(R.string.tasks);
				break;
			case 16:
				dataTypeLabel = AppContext.getContext().getResources()
						.getString(R.string.email);
				break;
			default:
				dataTypeLabel = null;
				break;
			}

			// Tasks (data type 4) never show a counter.
			if (dataType == 4) {
				setSyncInfo("", "");
				return;
			}

			// Example: progress 3 of total 10 for contacts going to the server gives the contacts
			// label and the to-server label as the title and "3 of 10" as the detail. Progress 11
			// of 10 blanks both lines, and 0 of 0, an unknown type or an unknown direction shows
			// the please-wait text.
			if (syncProgress > syncTotal) {
				setSyncInfo("", "");
				return;
			}

			if (dataTypeLabel == null || direction != 2 && direction != 3
					|| syncProgress == 0 && syncTotal == 0) {
				setSyncInfo(pleaseWaitText, "");
				return;
			}

			StringBuffer title = new StringBuffer();
			title.append(dataTypeLabel).append(" ").append(directionLabel);
			String text = title.toString();
			StringBuffer counter = new StringBuffer();
			counter.append(syncProgress).append(" ")
					.append(AppContext.getContext().getResources().getString(R.string.of))
					.append(" ").append(syncTotal);
			setSyncInfo(text, counter.toString());
		} catch (IllegalStateException e) {
			return;
		}
	}

	/**
	 * Hands the sync request over without the permission, Wi-Fi and roaming checks that
	 * checkPermissionsAndSync makes first.
	 */
	final void startSync() {
		UpdateManager manager = UpdateManager.getInstance();
		SyncManager controller = this.syncController;
		SyncRequest request = new SyncRequest(this.doRefresh, 3, -1, -1, null);
		synchronized (manager.state) {
			manager.state.onSync(controller, request);
		}
	}
}
