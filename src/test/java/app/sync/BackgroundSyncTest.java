/*
 * Robolectric tests that drive the app's background sync paths from end to end, against stub SSO
 * and SyncML servers and stub host providers. Before each test, freshStart restarts and empties
 * the stubs, grants permissions, clears the static state of several classes by reflection, sets
 * the battery and runs the application's onCreate again. After that, helpers play the system's
 * part. startNext and started take service requests from Robolectric's started-service queue, due
 * fires the launcher's pending timer by hand, and settle and waitingService wait on the app's own
 * worker threads. Assertions read the sync status, the contact items the SyncML stub stores and
 * the posted notifications.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cg.mtn.mtnsauvegarde.R;
import stubs.HostProviders;
import stubs.SsoServer;
import stubs.SyncMLServer;

/**
 * The background jobs as the app starts them: the change observers, the reminder, the delayed
 * launcher and its runner, retries, the server alert, and the battery and roaming gates.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    /**
     * The application under test, fetched again in freshStart for every test.
     */
    private AppContext app;

    /** A new process with a charged phone; the user grants the permissions the app asks for. */
    @Before
    public void freshStart() throws Exception {
        // Each stub is started and then reset, so accounts, settings and items from an earlier
        // test never carry over. The start also matters after the retry test, which stops the
        // SyncML server.
        SsoServer.start();
        SsoServer.reset();
        SyncMLServer.start();
        SyncMLServer.reset();
        HostProviders.register();
        app = (AppContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Robolectric can keep loaded classes between tests, so static singletons and flags in
        // these classes would otherwise leak from one test into the next.
        for (Class<?> c : new Class<?>[] {ConfigRegistry.class, UpdateManager.class, AppContext2.class,
                SyncManager.class, SyncMLClient.class}) {
            forget(c);
        }
        // A timer left pending by an earlier test would otherwise fire into this one; the returned
        // flag does not matter here.
        SyncScheduler.cancelTimer();
        AccountHolder.setConfig(null);
        // The battery is set before onCreate, so anything the app reads at start-up already sees
        // 80 percent and not charging.
        battery(80, false);
        app.onCreate();
        // Every AsyncTask started from here on runs inline on the thread that executes it, so its
        // work is finished when that call returns.
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
    }

    /** Sets a class's static state back to what a new process has. */
    private static void forget(Class<?> c) throws Exception {
        // Only fields that are static and not final are reset: booleans get false and every other
        // type gets null.
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /**
     * The broadcast is sticky, so a later read of the battery state returns it. The level is read
     * against a scale of 100, so battery(10, false) means 10 percent and unplugged.
     */
    private void battery(int percent, boolean charging) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /** Signs a known number in from the account screen, as the user does. */
    private void signIn(String... settings) {
        SsoServer.addAccount("243812345678", null);
        // Settings come as name and value pairs, so the count must be even; an odd count fails on
        // settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            SsoServer.settings("243812345678").put(settings[i], settings[i + 1]);
        }
        ScreenAccount screen = Robolectric.buildActivity(ScreenAccount.class,
                new Intent(app, ScreenAccount.class).putExtra("MANUAL", true)).setup().get();
        ((EditText) screen.findViewById(R.id.txtCountryCode)).setText("243");
        ((EditText) screen.findViewById(R.id.txtMSISDN)).setText("812345678");
        // The click only starts the login; running the main looper lets it complete. The finishing
        // screen is the sign of success.
        screen.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // With the settings saved remotely as "version1", the SyncML login is the document's: empty.
        SyncMLServer.addUser("", "");
    }

    /** Starts the service the app asked for last, as the system would. */
    private <T extends Service> T startNext(Class<T> type) {
        // Requests are taken from the queue in order and those for other types are thrown away.
        // The result is the first queued request of this type, not the last. The assertion fails
        // if the queue runs out first.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // Runs create and then onStartCommand with flags 0 and start id 1, as the system would for
        // a first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** A contact added on the phone: its raw contact, then its name. */
    private void addContact(String name) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_TYPE, "local");
        // The new raw contact's id is the last path segment of the URI the provider returns.
        long id = Long.parseLong(app.getContentResolver().insert(RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, ContactStoreTest.NAME);
        // data2 of a name row is the given name.
        v.put("data2", name);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    /** The started service of this type the app asked for next, or null; others are passed over. */
    private Intent started(Class<? extends Service> type) {
        // The empty loop takes requests until one of this type appears or the queue is empty.
        // Everything taken is consumed, so assertNull(started(...)) also clears the queue for
        // later checks.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null
                && !intent.getComponent().getClassName().equals(type.getName())) {
        }
        return intent;
    }

    /** Runs what the app's worker threads do and post until they are done and nothing is queued. */
    private void settle() throws InterruptedException {
        // busy starts true, so the loop makes at least one pass. Each pass runs the main looper
        // and then joins every live dispatch or sync thread for up to 20 s. Any join forces
        // another pass, because the thread may have posted work or started new threads. The loop
        // ends only after a pass that finds no such thread and leaves the looper idle.
        boolean busy = true;
        while (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof IntentDispatchThread || t instanceof SyncThread) {
                    t.join(20000);
                    busy = true;
                }
            }
        }
    }

    /** The service's worker once it waits on a latch (for an answer or an SMS), or null after 20 s. */
    private static Thread waitingService() throws InterruptedException {
        // 400 polls 50 ms apart give the 20 s limit. A worker counts as waiting once a
        // CountDownLatch frame appears on its stack, which means it is blocked in await.
        for (int n = 0; n < 400; n++) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() instanceof IntentDispatchThread && Arrays.stream(t.getValue())
                        .anyMatch(f -> f.getClassName().equals(CountDownLatch.class.getName()))) {
                    return t.getKey();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private SyncScheduler launch(Intent intent) {
        // The built instance is returned so that due can hand it to the timer task.
        return Robolectric.buildService(SyncScheduler.class, intent).create().startCommand(0, 1).get();
    }

    /** The launcher's timer is due: it runs the task it holds, as the Timer would. */
    private void due(SyncScheduler launcher, String origin) {
        // The assertion requires a pending timer. Cancelling it first keeps the real Timer from
        // firing later, and then the task runs at once on the test thread with the given origin.
        assertTrue("no timer pending", SyncScheduler.cancelTimer());
        new SyncTimerTask(launcher, origin).run();
    }

    private Map<String, String> server() {
        // A map of what the SyncML stub stores for the signed-in user's contacts; each value holds
        // an item's data.
        return SyncMLServer.items("", "contacts");
    }

    /** An account the operator syncs automatically (COSSyncType 1) with background sync on. */
    @Test
    public void addedContactReachesTheServerAfterTheDelay() throws Exception {
        signIn("COSSyncType", "1", "BackgroundSync", "1");
        // Runs the observing service that the sign-in requested. Contact changes are only noticed
        // while it exists.
        startNext(AppContext2.class);
        addContact("Ami");
        Intent launch = started(SyncScheduler.class);
        // The first entry of the delay array is the initial wait of 120 seconds.
        assertEquals(120, launch.getIntArrayExtra(SyncScheduler.BACKGROUND_THREAD_DELAY_SECOND)[0]);
        SyncScheduler launcher = launch(launch);
        // Nothing runs before the timer fires. This call also clears the request queue.
        assertNull(started(SyncService.class));

        due(launcher, SyncService.ORIGIN_CONTACT_OBSERVER);
        startNext(SyncService.class);
        settle();
        // Status 0 follows a successful sync; the retry test sees 4 when the server is down.
        assertEquals(0, HostActivity.getSyncStatus());
        assertTrue(server().values().iterator().next().contains("Ami"));
    }

    /** The system stops the observing service and creates it again: changes are seen again. */
    @Test
    public void recreatedObserverServiceStillSeesChanges() throws Exception {
        signIn("COSSyncType", "1", "BackgroundSync", "1");
        // The first instance is destroyed and a new one is only created, with no start command. A
        // launcher request after the next change proves that the new instance watches again.
        startNext(AppContext2.class).onDestroy();
        Robolectric.buildService(AppContext2.class).create();
        addContact("Ami");
        assertNotNull(started(SyncScheduler.class));
    }

    /** With remind-me on, a signed-in user is asked once enough changes were made. */
    @Test
    public void enoughChangesAskTheUserAndYesSyncs() throws Exception {
        // No operator settings are given, so the account keeps its default sync behaviour, with
        // remind-me on.
        signIn();
        startNext(AppContext2.class);
        // An operator that reminds after two changes; the observer counts changes under a second
        // apart (by the wall clock) as one.
        AccountHolder.getConfig().overrides.put("RemindMeNoOfChanges", "2");
        addContact("Ami");
        // One change is below the threshold of two, so no sync service is requested.
        assertNull(started(SyncService.class));
        // 1.1 s is just over the one-second window, so Bea counts as a second change.
        Thread.sleep(1100);
        addContact("Bea");
        startNext(SyncService.class);

        Intent ask = null;
        // The question activity is started from a worker thread, so the test polls for it for up
        // to 20 s.
        for (int n = 0; ask == null && n < 400; n++) {
            Thread.sleep(50);
            ask = shadowOf(app).getNextStartedActivity();
        }
        // The service listens for the answer only once the question is shown: wait until it does.
        waitingService();
        Robolectric.buildActivity(UserDecisionDialog.class, ask).setup();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notification_data_changed_text), shadowOf(question).getMessage().toString());
        // Answering yes lets the waiting service go on, and both contacts reach the server.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, server().size());

        // Once a day at most: two more changes today ask nothing.
        addContact("Cy");
        Thread.sleep(1100);
        addContact("Dan");
        assertNull(started(SyncService.class));
    }

    /** The SyncML server cannot be reached, then can again. */
    @Test
    public void failedSyncIsRetriedOnTheConfiguredDelays() throws Exception {
        signIn("COSSyncType", "1", "BackgroundSync", "1");
        startNext(AppContext2.class);
        addContact("Ami");
        SyncScheduler launcher = startNext(SyncScheduler.class);
        // With the server stopped, the delayed sync fails and ends with status 4.
        SyncMLServer.stop();
        due(launcher, SyncService.ORIGIN_CONTACT_OBSERVER);
        startNext(SyncService.class);
        settle();
        assertEquals(4, HostActivity.getSyncStatus());

        // SyncAutoRetry's first delay, 60 seconds, then the sync runs again.
        Intent retry = started(SyncScheduler.class);
        assertEquals(1, retry.getIntExtra(SyncScheduler.BACKGROUND_THREAD_TRY_AGAIN, 0));
        // The retry carries the same array as the first launch, the initial 120 s followed by the
        // retry delays. The try-again count of 1 marks the first retry.
        assertArrayEquals(new int[] {120, 60, 300, 900}, retry.getIntArrayExtra(SyncScheduler.BACKGROUND_THREAD_DELAY_SECOND));
        // The server must be back before the timer fires, or the retry would fail too.
        SyncMLServer.start();
        due(launch(retry), SyncService.ORIGIN_SYNC_TRY_AGAIN);
        startNext(SyncService.class);
        settle();
        assertEquals(0, HostActivity.getSyncStatus());
        // Only Ami was ever added, so a single item on the server shows the retry did the work.
        assertEquals(1, server().size());
    }

    /**
     * The same launch intent builds a new launcher each time, so the gates are checked when each
     * timer fires, not when the change was made.
     */
    @Test
    public void lowBatteryOrRoamingStopsTheDelayedSync() throws Exception {
        signIn("COSSyncType", "1", "BackgroundSync", "1");
        startNext(AppContext2.class);
        addContact("Ami");
        Intent launch = started(SyncScheduler.class);
        // LowBattery's 10 percent is too low, unless the phone is charging.
        battery(10, false);
        due(launch(launch), SyncService.ORIGIN_CONTACT_OBSERVER);
        assertNull(started(SyncService.class));
        // The same 10 percent passes once the phone is on AC power.
        battery(10, true);
        due(launch(launch), SyncService.ORIGIN_CONTACT_OBSERVER);
        assertNotNull(started(SyncService.class));

        // Roaming without Wi-Fi: the operator lets users sync abroad, the launcher never does.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network is roaming and its country differs from the SIM's. No Wi-Fi is set up, so
        // the launcher starts nothing.
        shadowOf(phone).setIsNetworkRoaming(true);
        shadowOf(phone).setSimCountryIso("cg");
        shadowOf(phone).setNetworkCountryIso("fr");
        due(launch(launch), SyncService.ORIGIN_CONTACT_OBSERVER);
        assertNull(started(SyncService.class));
    }

    /** A binary SMS to the app's port, as the radio delivers it (GSM SMS-DELIVER, 8-bit data). */
    private void binarySms(byte[] data) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x44); // deliver, with a user data header
        pdu.writeBytes(new byte[] {4, (byte) 0x81, 0x21, 0x43, 0, 4, 0x62, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
        // The user data length counts the 7 header bytes written next plus the payload; a 30-byte
        // alert gives 37.
        pdu.write(7 + data.length);
        pdu.writeBytes(new byte[] {6, 5, 4, 0x0B, (byte) 0x84, 0x0B, (byte) 0x84}); // ports 2948
        pdu.writeBytes(data);
        // The radio's intent names the port as sms://localhost:2948, but Robolectric registers a
        // manifest receiver by its actions alone, so a filter with data would turn it away.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // The broadcast only queues the receiver, and running the looper delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server-alerted sync notification (OMA DS 1.2) by binary SMS. */
    @Test
    public void serverAlertStartsASync() throws Exception {
        signIn();
        addContact("Ami");
        // The alert is 30 bytes, all zero apart from the version byte.
        byte[] alert = new byte[30];
        alert[16] = 3; // version 1.2 in the notification header's first ten bits
        binarySms(alert);
        // The receiver turns the SMS into a sync service request flagged as server-alerted.
        Intent run = started(SyncService.class);
        assertTrue(run.getBooleanExtra("isSas", false));
        Robolectric.buildService(SyncService.class, run).create().startCommand(0, 1);
        settle();
        assertEquals(1, server().size());
    }

    /** Changes of a user who has not signed in are only counted; a screen-on reminds of them. */
    @Test
    public void screenOnRemindsOfAnOverdueManualSync() throws Exception {
        // An operator that asks for its terms; a user who chose manual sync, last synced 31 days ago.
        AccountHolder.getConfig().configValues.put("TermsAndConditions.Enable", "YES");
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
        profile.putValue("RemindMeOfSync.DefaultEnable", "false");
        // 31 days is 31 × 86,400,000 = 2,678,400,000 ms. That exceeds the int range, which is why
        // the long literal is needed.
        profile.setSyncEnd(new Date(System.currentTimeMillis() - 31 * 86400000L));
        startNext(AppContext2.class);
        addContact("Ami");
        // The user is not signed in, so the change is only counted and no sync is requested.
        assertNull(started(SyncService.class));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Running the looper delivers the screen-on broadcast to the app's receiver, which posts
        // the reminder.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_data_changed_text),
                shadowOf(shadowOf(notifications).getNotification(23565255)).getContentText());
    }

    /**
     * A server-alerted sync with a SID the server no longer knows: the service signs the number in
     * again and waits for the SMS with the new SID, each time anew, and gives up when none comes.
     */
    @Test
    public void staleSidIsRenewedBySmsEachTimeAndNoSmsGivesUp() throws Exception {
        signIn();
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
        Intent alert = new Intent(app, SyncService.class).putExtra("isSas", true);
        // One service instance is created once and started again on each round, so each renewal
        // happens within the same service.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, alert).create();
        for (String name : new String[] {"Ami", "Bea"}) {
            addContact(name);
            // The SID goes stale before every round, so every run has to sign in again and wait
            // for a new SMS.
            profile.setHttpsSid(app, "stale");
            service.startCommand(0, 1);
            assertNotNull(waitingService());
            // The SMS payload is the fresh SID the SSO stub issued for the account, sent as plain
            // bytes.
            binarySms(SsoServer.sid("243812345678").getBytes());
            settle();
            // The server's contents are the failure message, so a missing name shows what was
            // stored instead.
            assertTrue(server().toString(), server().values().stream().anyMatch(v -> v.contains(name)));
        }

        addContact("Cy");
        profile.setHttpsSid(app, "stale");
        Robolectric.buildService(SyncService.class, alert).create().startCommand(0, 1);
        Thread worker = waitingService();
        // This round sends no SMS. The main looper's clock moves 30 s ahead and runs what becomes
        // due, and then the worker gets 10 s of real time to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        worker.join(10000);
        assertFalse(worker.isAlive());
        settle();
        // Cy never reached the server, so only the two earlier contacts remain.
        assertEquals(2, server().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.conf_auto_sync_warning_message),
                shadowOf(shadowOf(notifications).getNotification(98233)).getContentText());
    }
}
