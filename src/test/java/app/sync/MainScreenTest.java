/*
 * Drives the app from its launcher through the welcome slides, the main screen, its drawer and a
 * full sync under Robolectric, against the SyncML and SSO servers from the stubs package. Before
 * each test the servers are reset and the app's static singletons cleared, then the application's
 * onCreate runs again, so every test begins like a new process that keeps its preferences. Screens
 * are built through a shared static map of activity controllers, which the permission helper needs
 * later to pause and resume the same screen around a prompt. Every started screen is drained and
 * checked in order, so a test fails on any unexpected screen as well as on a missing one.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.HostProviders;
import stubs.SsoServer;
import stubs.SyncMLServer;

/** The main screen's jobs, from the launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, held as AppContext so its onCreate can be run again once the
     * singletons are cleared.
     */
    private AppContext app;

    @Before
    public void start() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        HostProviders.register();
        // Reset right after start: the servers are reached through static calls, so users and
        // items left by an earlier test would otherwise still be there.
        SyncMLServer.start();
        SyncMLServer.reset();
        // Reset before every test; lowBatteryAsksBeforeSyncing sets the level through a sticky
        // battery broadcast instead.
        BatteryMonitorService.batteryPercent = 101;
        SsoServer.start();
        SsoServer.reset();
        // A new process: the app's singletons go, the preferences stay.
        for (Class<?> singleton : new Class<?>[] {ConfigRegistry.class, UpdateManager.class}) {
            // These instance fields are reached by reflection because they are not accessible
            // here; set(null, null) works because they are static.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The fields below are reachable from this package and are cleared directly.
        AccountHolder.setConfig(null);
        AnalyticsTracker.instance = null;
        ContactBlacklist.sInstance = null;
        SyncManager.instance = null;
        SyncMLClient.instance = null;
        // Must come after the clearing, so the app starts up with no singleton left from the
        // previous test.
        app.onCreate();
        // The map is static, so the previous test's activities must be dropped here.
        controllers.clear();
    }

    /** Builds and shows the screen an intent names, as the system does. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Only explicit intents can be opened: an implicit one, such as the help browser intent,
        // has no component and fails here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as the system does
        // for a launched screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so that answer can pause and resume this very activity around a permission
        // prompt.
        controllers.put(controller.get(), controller);
        // Runs what the screen posted during setup, such as forwarding to another screen and
        // finishing itself.
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        T activity = (T) controller.get();
        return activity;
    }

    /**
     * Keyed by activity instance; filled by open and emptied by start before each test.
     */
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /**
     * Asserts the screens started since the last call, in order (permission prompts left out),
     * and returns the intent of the last.
     */
    static Intent started(Class<?>... screens) {
        LinkedList<Intent> intents = new LinkedList<>();
        // Draining empties the queue, so the next call sees only screens started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Each intent goes to the front, which turns the newest-first order of
            // getNextStartedActivity into start order; intents without a component, such as
            // permission prompts or the help browser intent, are skipped.
            if (i.getComponent() != null) intents.addFirst(i);
        }
        // Compared as one space-separated string, so a failure shows the whole expected and actual
        // sequence; with no arguments the call asserts that no screen was started.
        StringBuilder expected = new StringBuilder(), actual = new StringBuilder();
        for (Class<?> screen : screens) expected.append(screen.getName()).append(' ');
        for (Intent i : intents) actual.append(i.getComponent().getClassName()).append(' ');
        assertEquals(expected.toString(), actual.toString());
        // The newest start, or null when nothing was started.
        return intents.peekLast();
    }

    /** Taps a button of the dialog shown last. */
    static void tap(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is either the support library's AlertDialog or the framework's; any other
        // kind of dialog fails with ClassCastException.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // Idled so the click's posted work, such as a permission request, has run before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The main screen after the welcome slides were seen once. */
    ScreenMain main() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // On a first start the launcher's screen forwards to the slides, which started both checks
        // and hands back.
        open(launch);
        ScreenWelcomeWizards welcome = open(started(ScreenWelcomeWizards.class));
        // The same path that firstStartShowsTheWelcomeSlidesAndGetStartedLeadsToTheMainScreen
        // checks step by step.
        welcome.findViewById(R.id.btnGetStarted).performClick();
        return open(started(ScreenMain.class));
    }

    @Test
    public void firstStartShowsTheWelcomeSlidesAndGetStartedLeadsToTheMainScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ScreenMain first = open(launch);
        // On a first start the launcher's own ScreenMain only forwards and finishes.
        assertTrue(first.isFinishing());
        Intent slides = started(ScreenWelcomeWizards.class);
        // The default is true, so the test passes only if the extra is present and false.
        assertFalse(slides.getBooleanExtra("ScreenWelcomeWizard.isUpgrade", true));
        ScreenWelcomeWizards welcome = open(slides);
        // Three slides on a first start, against two in anUpgradeShowsTheUpgradeSlides.
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.wizardsViewsPager)).getAdapter().getCount());
        welcome.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(welcome.isFinishing());
        ScreenMain main = open(started(ScreenMain.class));
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.btn_sync), ((TextView) main.findViewById(R.id.btnSync)).getText().toString());
        // The next start goes straight to the main screen.
        assertFalse(((ScreenMain) open(launch)).isFinishing());
        started();
    }

    /** Taps the drawer entry with this label. */
    static void drawer(BaseActivity screen, int label) {
        // The list is found through the window's decor view.
        ListView list = (ListView) screen.getWindow().getDecorView().findViewById(R.id.menu_list_left);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched on their shown title, so the label is resolved through the
            // screen's own resources; every adapter item must be a BaseActivity.MenuEntry.
            if (((BaseActivity.MenuEntry) list.getAdapter().getItem(i)).title.equals(screen.getString(label))) {
                // getView builds a row to pass as the clicked view; position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no entry carries that title, for example when the screen's settings leave
        // an entry out.
        throw new AssertionError("no drawer entry " + screen.getString(label));
    }

    /** The user allows the permission the screen asked for last. */
    static void allow(Activity screen, String permission) {
        answer(screen, permission, true);
    }

    /** The system's prompt covers the screen while the user answers it. */
    static void answer(Activity screen, String permission, boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is checked and answered; the single-entry results
        // array below assumes a one-permission request.
        assertEquals(permission, asked.requestedPermissions[0]);
        // Paused before the result and resumed after it, as the screen is when the system's prompt
        // covers it.
        controllers.get(screen).pause();
        // Granted in the shadow application before the result arrives, so a permission check made
        // while handling it already sees the grant.
        if (allow) shadowOf(screen.getApplication()).grantPermissions(permission);
        // These extras are the names under which Activity reads the outcome of a permission
        // request.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The "@android:requestPermissions:" key makes Activity route the result to
        // onRequestPermissionsResult rather than onActivityResult.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        controllers.get(screen).resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensSummarySettingsHelpAndAccount() throws Exception {
        ScreenMain main = main();
        // The "Default" profile, whose data store item at index 1 is taken as the contacts item.
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
        profile.setSyncEnd(new Date());
        SyncItem contacts = (SyncItem) profile.getDataStoreItemList().get(1);
        contacts.setIncludedInLastSync(true);
        // Worked numbers: the summary's contacts-added field shows the two added counts summed, 2
        // + 1 = 3, and removed shows the one server deletion.
        contacts.setServerAdded(2);
        contacts.setClientAdded(1);
        contacts.setServerDeleted(1);
        // Saved before the drawer tap, so the summary screen opened next finds these counts.
        ConfigRegistry.getInstance(app).saveProfile(profile);

        drawer(main, R.string.summary);
        // The drawer tap starts ScreenMain before its target, as the expected order shows.
        ScreenSummary summary = open(started(ScreenMain.class, ScreenSummary.class));
        assertEquals("3", ((TextView) summary.findViewById(R.id.txtContactAdded)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.txtContactRemoved)).getText().toString());
        assertEquals(app.getString(R.string.summary_last_sync), ((TextView) summary.findViewById(R.id.txtLabelLastSync)).getText().toString());

        drawer(main, R.string.help);
        // Peeked before started drains the queue; the browser intent has no component, so started
        // leaves it out.
        Intent help = shadowOf(main).peekNextStartedActivity(); // the browser, after the main screen
        started(ScreenMain.class);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://127.0.0.1:18081/help", help.getDataString());

        drawer(main, R.string.account);
        Intent account = started(ScreenMain.class, ScreenAccount.class);
        // The default is false, so the extra must be present and true.
        assertTrue(account.getBooleanExtra("MANUAL", false));
        assertTrue(open(account).findViewById(R.id.btnLogin).isShown());

        drawer(main, R.string.settings);
        // Settings first only restarts ScreenMain; the settings screen comes after the dialog and
        // the phone-state grant.
        started(ScreenMain.class);
        // The phone-state prompt comes first; the user allows it.
        tap(DialogInterface.BUTTON_POSITIVE);
        allow(main, Manifest.permission.READ_PHONE_STATE);
        open(started(ScreenSettings.class));
    }

    /**
     * Types the server enables that the phone keeps no item for, after a sync: the summary shows
     * dashes, and the result screen no counts.
     */
    @Test
    public void typesWithoutAnItemShowNoCounts() throws Exception {
        ScreenMain main = main();
        AccountHolder.getConfig().configValues.put("SettingsSavedRemotely.Value", "version0");
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
        profile.setSyncEnd(new Date());
        // With no items left, every type's counters fall back to dashes.
        profile.getDataStoreItemList().clear();
        ConfigRegistry.getInstance(app).saveProfile(profile);
        drawer(main, R.string.summary);
        ScreenSummary summary = open(started(ScreenMain.class, ScreenSummary.class));
        assertEquals("-", text(summary, R.id.txtContactAdded));
        assertEquals("-", text(summary, R.id.txtCalendarAdded));
        // Opened directly with a status extra, without running a sync.
        SyncResultActivity result = open(new Intent(app, SyncResultActivity.class).putExtra(SyncResultActivity.syncStatusExtraKey, 0));
        assertFalse(result.findViewById(R.id.statsLayoutParent).isShown());
    }

    /**
     * Settings that change after the first screen (sign-in by number only, no help link): a
     * screen built afterwards opens settings from its settings entry, and help opens nothing.
     */
    @Test
    public void drawerFollowsSettingsChangedLater() throws Exception {
        main();
        AccountHolder.getConfig().configValues.put("MSISDNAuthOnly.Enable", "YES");
        AccountHolder.getConfig().overrides.remove("HelpURL");
        // Granted up front, so the settings entry opens ScreenSettings without the dialog and
        // prompt seen in drawerOpensSummarySettingsHelpAndAccount.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With checkActivities on, starting an intent no activity resolves throws, so a help entry
        // that tried to open a browser would fail the test.
        shadowOf(app).checkActivities(true);
        // Built after the changes, so its drawer reflects them.
        ScreenMain main = open(new Intent(app, ScreenMain.class));
        drawer(main, R.string.help);
        started(ScreenMain.class);
        drawer(main, R.string.settings);
        started(ScreenMain.class, ScreenSettings.class);
    }

    static final String NUMBER = "242061234567";
    /** With the settings saved remotely as "version1", the SyncML login is the document's: empty. */
    static final String ACCOUNT = "";

    /**
     * The main screen of a user who signed in by number earlier (the app's own sign-in against the
     * SSO stand-in, which hands out the SID the sync screen fetches its settings with) and allowed
     * contacts and calendar; the phone has one contact.
     */
    ScreenMain signedIn() throws Exception {
        // The account is registered under NUMBER, the country code preference followed by the
        // saved number, both set below.
        SsoServer.addAccount(NUMBER, null);
        NetworkUtils.saveMsisdn(app, "061234567");
        app.getSharedPreferences("O3SISPrefs", 0).edit().putString("country_code", "242").commit();
        // The app's own sign-in runs before the main screen exists; the test requires a count of 0
        // from it.
        assertEquals(0, UpdateManager.getInstance().executeAuthenticationFlow(false).count);
        SyncMLServer.addUser(ACCOUNT, "");
        // Granted in advance, so the sync screen asks for none of these unless a test denies them
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // A raw contact with no account type, then a name row linked to it.
        ContentValues raw = new ContentValues();
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        ContentValues name = new ContentValues();
        // The new raw contact's id is the last path segment of the URI insert returns.
        name.put(Data.RAW_CONTACT_ID, Long.parseLong(app.getContentResolver().insert(RawContacts.CONTENT_URI, raw).getLastPathSegment()));
        name.put(Data.MIMETYPE, ContactStoreTest.NAME);
        name.put("data2", "Alice");
        app.getContentResolver().insert(Data.CONTENT_URI, name);
        // The launch comes last, so the main screen starts with the account, grants and contact
        // already in place.
        return main();
    }

    /** Lets the app's threads run until it starts this screen. */
    static Intent await(Class<?> screen) throws InterruptedException {
        // Background threads need real time, so the loop sleeps 20 ms per pass while idling the
        // main looper for up to 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                // started then also asserts that the target is the only screen started since the
                // last check.
                return started(screen);
            }
        }
        // Reached when the screen did not start within 60 seconds.
        throw new AssertionError("not started: " + screen.getName());
    }

    @Test
    public void syncBacksUpAndTheResultScreenSaysSoWithDetails() throws Exception {
        ScreenMain main = signedIn();
        main.findViewById(R.id.btnSync).performClick();
        // The confirmation dialog comes first, then the phone-state request.
        tap(DialogInterface.BUTTON_POSITIVE);
        allow(main, Manifest.permission.READ_PHONE_STATE);
        HostActivity sync = open(started(HostActivity.class));
        SyncResultActivity result = open(await(SyncResultActivity.class));
        // The sync screen finishes once the result screen is started.
        assertTrue(sync.isFinishing());
        // The phone's one contact arrives as one contacts item on the server.
        assertEquals(1, SyncMLServer.items(ACCOUNT, "contacts").size());
        assertEquals(app.getString(R.string.sync_result_success), ((TextView) result.findViewById(R.id.txtSyncInfo)).getText().toString());
        assertTrue(result.findViewById(R.id.btn_details).isShown());
        result.findViewById(R.id.btn_details).performClick();
        // Only ScreenSummary is expected: details does not restart the main screen.
        ScreenSummary summary = open(started(ScreenSummary.class));
        assertEquals("1", ((TextView) summary.findViewById(R.id.txtContactAdded)).getText().toString());
    }

    /** Back while the sync waits on the server's first answer: the sync ends as cancelled. */
    @Test
    public void backDuringASyncCancelsIt() throws Exception {
        ScreenMain main = signedIn();
        HostActivity sync;
        synchronized (SyncMLServer.class) { // the server answers nothing until back is pressed
            sync = sync(main);
            // Scans every thread for one BLOCKED with a SyncMLServer frame on its stack, which
            // shows the sync's first request is held at the server behind this lock.
            while (!Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(SyncMLServer.class.getName())))) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // Pressed while the lock is still held, so the cancel happens before the server
            // answers; leaving the block releases it.
            sync.onBackPressed();
        }
        SyncResultActivity result = open(await(SyncResultActivity.class));
        assertEquals(app.getString(R.string.sync_result_cancelled), text(result, R.id.txtSyncInfo));
        // The cancelled sync left nothing on the server.
        assertTrue(SyncMLServer.items(ACCOUNT, "contacts").isEmpty());
    }

    /** Terms the settings ask for show on the main screen until the user accepts them. */
    @Test
    public void termsShowUntilAccepted() throws Exception {
        // Set before main(), so the first main screen already sees it.
        AccountHolder.getConfig().configValues.put("TermsAndConditions.Enable", "YES");
        main();
        TermsAndConditionsActivity terms = open(started(TermsAndConditionsActivity.class));
        // The continue button stays disabled until the acceptance box is ticked.
        assertFalse(terms.continueButton.isEnabled());
        terms.findViewById(R.id.chkAcceptTerms).performClick();
        terms.continueButton.performClick();
        assertTrue(terms.isFinishing());
        // A later launch starts nothing: neither the terms nor the slides return.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        started();
    }

    @Test
    public void anUpgradeShowsTheUpgradeSlides() throws Exception {
        // With this hasversion stored, the launch counts as an upgrade.
        app.getSharedPreferences("O3SISPrefs", 0).edit().putInt("hasversion", -1).commit();
        assertTrue(((ScreenMain) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))).isFinishing());
        Intent slides = started(ScreenWelcomeWizards.class);
        // The default is false, so the extra must be present and true.
        assertTrue(slides.getBooleanExtra("ScreenWelcomeWizard.isUpgrade", false));
        ScreenWelcomeWizards welcome = open(slides);
        // Two upgrade slides, against three on a first start.
        assertEquals(2, ((ViewPager) welcome.findViewById(R.id.wizardsViewsPager)).getAdapter().getCount());
    }

    /** Sync on the main screen, the phone-state prompt allowed: the sync screen. */
    HostActivity sync(ScreenMain main) throws Exception {
        // Same order as the other sync paths: button, confirmation, phone-state grant, then only
        // HostActivity is started.
        main.findViewById(R.id.btnSync).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        allow(main, Manifest.permission.READ_PHONE_STATE);
        return open(started(HostActivity.class));
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The sync screen asks for contacts (code 50) and, once back, for the calendar (code 60); a
     * refused calendar ends the sync as denied, before anything reaches the server.
     */
    @Test
    public void syncScreenAsksForContactsThenCalendarAndARefusalEndsIt() throws Exception {
        ScreenMain main = signedIn();
        // Takes back two of the grants signedIn gave, so the sync screen must ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALENDAR);
        HostActivity sync = sync(main);
        // Waits up to 30 seconds for the sync screen's first permission request, confirming any
        // support AlertDialog it shows before asking.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(sync).getLastRequestedPermission() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) tap(DialogInterface.BUTTON_POSITIVE);
        }
        // Contacts allowed; the dialog shown before the calendar request is confirmed, then the
        // calendar is refused.
        allow(sync, Manifest.permission.WRITE_CONTACTS);
        tap(DialogInterface.BUTTON_POSITIVE);
        answer(sync, Manifest.permission.WRITE_CALENDAR, false);
        // Opened without await: the refusal ends the sync at once, before any server call.
        SyncResultActivity result = open(started(SyncResultActivity.class));
        assertEquals(app.getString(R.string.operation_aborted_permission_denied), text(result, R.id.txtSyncInfo));
        controllers.get(sync).destroy(); // its timers post nothing more
        ShadowLooper.idleMainLooper();
        // Gives any timer that would repost itself time to fire before the check.
        Thread.sleep(300);
        assertFalse(sync.statusHandler.hasCallbacks(sync.statusRunnable) || sync.animationHandler.hasCallbacks(sync.animationRunnable));
        assertTrue(SyncMLServer.items(ACCOUNT, "contacts").isEmpty());
    }

    /** A server that cannot be reached: the result offers to try again, which schedules the retries. */
    @Test
    public void unreachableServerOffersRetry() throws Exception {
        ScreenMain main = signedIn();
        // Stopped before the sync, so its connection fails.
        SyncMLServer.stop();
        HostActivity sync = sync(main);
        SyncResultActivity result = open(await(SyncResultActivity.class));
        assertEquals(app.getString(R.string.sync_result_connection_error), text(result, R.id.txtSyncInfo));
        // A failed sync offers no details.
        assertFalse(result.findViewById(R.id.btn_details).isShown());
        result.findViewById(R.id.btn_try_again).performClick();
        assertEquals(app.getString(R.string.alert_retry), ShadowToast.getTextOfLatestToast());
        Intent retry;
        // Skips other started services until the SyncScheduler one.
        do retry = shadowOf(app).getNextStartedService(); while (!retry.getComponent().getClassName().equals(SyncScheduler.class.getName()));
        // Retry delays in seconds: one, five and fifteen minutes.
        assertArrayEquals(new int[] {60, 300, 900}, retry.getIntArrayExtra(SyncScheduler.BACKGROUND_THREAD_DELAY_SECOND));
    }

    /** Refused credentials open the sign-in screen with its error. */
    @Test
    public void refusedCredentialsLeadToSignIn() throws Exception {
        ScreenMain main = signedIn();
        // The reset drops the user signedIn added, so the server refuses the sync's credentials.
        SyncMLServer.reset();
        sync(main);
        Intent login = await(ScreenAccount.class);
        // This action makes the sign-in screen show its generic authentication error dialog.
        assertEquals("com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_GENERIC_AUTH_ERROR_DIALOG", login.getAction());
    }

    /** Low battery asks first; Yes starts the sync anyway. */
    @Test
    public void lowBatteryAsksBeforeSyncing() throws Exception {
        ScreenMain main = main();
        // Sticky, so the app reads level 5 of scale 100, that is 5 percent, whenever it asks for
        // the battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100));
        main.findViewById(R.id.btnSync).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        allow(main, Manifest.permission.READ_PHONE_STATE);
        // The battery question comes before any screen is started.
        started();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.conf_low_battery), shadowOf(ask).getMessage().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The default is false, so the sync must be started as manual.
        assertTrue(started(HostActivity.class).getBooleanExtra("screensync_is_manual", false));
    }
}
