/*
 * Runs the app's sync engine end to end under Robolectric, with contacts and calendar providers
 * from HostProviders and the SyncML and SSO servers from stubs. Each test seeds the phone, the
 * server or both, starts a pass with sync(), waits for the SyncThread in await(), then reads the
 * status from HostActivity.getSyncStatus and compares what each side holds. start() must run
 * first: it empties both servers and the app's static singletons, then calls app.onCreate again.
 * The server's contents, the engine singletons and the profile returned by profile() are static
 * and shared, so a change a test makes to any of them carries into its next sync.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubs.HostProviders;
import stubs.SsoServer;
import stubs.SyncMLServer;

/** The engine's jobs, each started as the app starts a sync, against the SyncML stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {
    /**
     * With the settings saved remotely as "version1", the app signs in to the SyncML server with
     * the profile's login and password, which come from the document's defaults: both empty. The
     * stand-in files such a user's items under the empty account.
     */
    static final String ACCOUNT = "";
    private AppContext app;
    private ContentResolver resolver;

    @Before
    public void start() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Registering first closes the previous test's databases, so every test starts with empty
        // provider tables before app.onCreate can query them.
        HostProviders.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE);
        SyncMLServer.start();
        // start() alone would keep items and users from the previous test; reset drops them, and
        // addUser must follow because the profile signs in as this user.
        SyncMLServer.reset();
        SyncMLServer.addUser("", "");
        SsoServer.start();
        SsoServer.reset();
        // A new process: the app's singletons go, the preferences stay.
        Field registry = ConfigRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        // The static field is set to null by reflection before app.onCreate below, so onCreate
        // does not reuse the previous test's ConfigRegistry.
        registry.set(null, null);
        AccountHolder.setConfig(null);
        SyncManager.instance = null;
        SyncMLClient.instance = null;
        ContactBlacklist.sInstance = null;
        app.onCreate();
        resolver = app.getContentResolver();
        // The calendars table is new, so this row gets _id 1 from AUTOINCREMENT, which is the id
        // that event() writes into CALENDAR_ID.
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        resolver.insert(Calendars.CONTENT_URI, calendar);
    }

    ConfigValue profile() {
        // The object is returned, not copied, so tests that change it (removing a store, reading
        // sync types) change what the next sync() hands to the runner.
        return (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
    }

    long contact(String given, String phone) {
        ContentValues raw = new ContentValues();
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        // A null account type makes a local raw contact. The id comes from the last segment of the
        // URI that insert returns, and tests use it to delete the contact later.
        long id = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, id);
        name.put(Data.MIMETYPE, ContactStoreTest.NAME);
        name.put("data2", given);
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues tel = new ContentValues();
        tel.put(Data.RAW_CONTACT_ID, id);
        tel.put(Data.MIMETYPE, ContactStoreTest.PHONE);
        tel.put("data1", phone);
        // Type 2 is the mobile type of CommonDataKinds.Phone, which matches the TEL;CELL line that
        // vcard() produces.
        tel.put("data2", 2);
        resolver.insert(Data.CONTENT_URI, tel);
        return id;
    }

    long event(String title, long start) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        // Every event lasts one hour: 3,600,000 ms after its start.
        v.put(Events.DTEND, start + 3600000L);
        v.put(Events.EVENT_TIMEZONE, "UTC");
        return Long.parseLong(resolver.insert(Events.CONTENT_URI, v).getLastPathSegment());
    }

    /** A background sync: the runner service prepares the engine and hands it the request. */
    int sync(boolean restore) throws Exception {
        // Built through Robolectric so that the service has a context. The same object then fills
        // the three roles that prepare takes.
        SyncService runner = Robolectric.buildService(SyncService.class).create().get();
        runner.syncProfile = profile();
        // Only needed when start() cleared the instance and app.onCreate did not create a new one;
        // an existing instance is reused.
        if (SyncManager.instance == null) SyncManager.instance = new SyncManager();
        SyncManager.instance.prepare(runner, runner, runner);
        UpdateManager manager = UpdateManager.getInstance();
        // onSync is called while holding the state object's monitor, the same one the cancel test
        // holds, so the request never runs against a state that is changing.
        synchronized (manager.state) {
            manager.state.onSync(SyncManager.instance, new SyncRequest(restore, 3, -1, -1, null));
        }
        await();
        return HostActivity.getSyncStatus();
    }

    /** Waits for the pass to finish. */
    static void await() throws Exception {
        // getAllStackTraces lists live threads only, so a pass that already ended is skipped. Each
        // SyncThread gets up to 60 s; after a timeout the test reads whatever status is current.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SyncThread) thread.join(60000);
        }
    }

    /** The given names of the phone's contacts, and the titles of its events, sorted. */
    String phone() {
        StringBuilder out = new StringBuilder();
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] {"data2"}, "mimetype=?", new String[] {ContactStoreTest.NAME}, "data2");
        while (c.moveToNext()) out.append(c.getString(0)).append(' ');
        c.close();
        c = resolver.query(Events.CONTENT_URI, new String[] {"title"}, null, null, "title");
        while (c.moveToNext()) out.append(c.getString(0)).append(' ');
        c.close();
        // Contacts come before events, each group sorted by itself, so "Caroline Dave Wedding"
        // lists the two names and then the title. Empty providers give "".
        return out.toString().trim();
    }

    static String vcard(String given, String tel) {
        // A vCard 2.1 with only the given name (the second N field) and a mobile number, with CRLF
        // line ends.
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + given + ";;;\r\nTEL;CELL:" + tel + "\r\nEND:VCARD\r\n";
    }

    static String vevent(String title) {
        // A vCalendar 1.0 with one event; every event built here has the same fixed one-hour slot.
        return "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:" + title
                + "\r\nDTSTART:20300101T090000Z\r\nDTEND:20300101T100000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    @Test
    public void backupPutsContactsAndEventsOnTheServer() throws Exception {
        contact("Alice", "+242 06 111");
        contact("Bob", "+242 06 222");
        // The event starts one day ahead (86,400,000 ms).
        event("Dentist", System.currentTimeMillis() + 86400000L);
        assertEquals(0, sync(false));
        Map<String, String> contacts = SyncMLServer.items(ACCOUNT, "contacts");
        assertEquals(contacts.toString(), 2, contacts.size());
        Map<String, String> events = SyncMLServer.items(ACCOUNT, "appointments");
        assertEquals(1, events.size());
        assertTrue(events.values().iterator().next().contains("Dentist"));
    }

    /** Settings without a BaseURL leave the profile with the server address it has. */
    @Test
    public void settingsWithoutABaseUrlKeepTheProfilesServer() throws Exception {
        contact("Alice", "+242 06 111");
        // The settings map is changed in place, so the sync on the next line reads it without the
        // key.
        AccountHolder.getConfig().overrides.remove("BaseURL");
        assertEquals(0, sync(false));
        assertEquals(1, SyncMLServer.items(ACCOUNT, "contacts").size());
    }

    @Test
    public void restoreFillsAnEmptyPhoneAndTheNextSyncKeepsIt() throws Exception {
        // A null key makes the server assign one. It is kept so that the later putItem replaces
        // this same item instead of adding one.
        String carol = SyncMLServer.putItem(ACCOUNT, "contacts", null, "text/x-vcard", vcard("Carol", "+242 06 333"));
        SyncMLServer.putItem(ACCOUNT, "appointments", null, "text/x-vcalendar", vevent("Wedding"));
        RestoreActivity.saveSyncState(app, true, true);
        assertEquals(0, sync(true));
        assertEquals("Carol Wedding", phone());
        // Each store is back to the two-way sync it had before the restore.
        for (int type = 1; type <= 2; type++) {
            assertEquals(200, ((SyncItem) profile().getDataStoreItemList().get(type)).getSyncType());
        }
        // The phone mapped what it was sent, so a later change on the server replaces it.
        SyncMLServer.putItem(ACCOUNT, "contacts", carol, "text/x-vcard", vcard("Caroline", "+242 06 333"));
        contact("Dave", "+242 06 444");
        assertEquals(0, sync(false));
        assertEquals("Caroline Dave Wedding", phone());
        assertEquals(2, SyncMLServer.items(ACCOUNT, "contacts").size());
    }

    @Test
    public void twoWaySyncCarriesChangesEachWay() throws Exception {
        contact("Alice", "+242 06 111");
        contact("Bob", "+242 06 222");
        long dora = contact("Dora", "+242 06 555");
        assertEquals(0, sync(false));
        Map<String, String> server = SyncMLServer.items(ACCOUNT, "contacts");
        for (Map.Entry<String, String> item : server.entrySet()) {
            if (item.getValue().contains("Alice")) {
                SyncMLServer.putItem(ACCOUNT, "contacts", item.getKey(), "text/x-vcard", vcard("Alicia", "+242 06 111"));
            } else if (item.getValue().contains("Bob")) {
                // A null type and body are expected to remove Bob's item: the check at the end
                // allows only two items.
                SyncMLServer.putItem(ACCOUNT, "contacts", item.getKey(), null, null);
            }
        }
        contact("Carol", "+242 06 333");
        // Deleting the raw contact also removes its data rows through the provider's trigger, so
        // Dora drops out of phone().
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, dora), null, null);
        assertEquals(0, sync(false));
        assertEquals("Alicia Carol", phone());
        server = SyncMLServer.items(ACCOUNT, "contacts");
        assertEquals(server.toString(), 2, server.size());
        assertTrue(server.toString(), server.toString().contains("Alicia") && server.toString().contains("Carol"));
    }

    /** A server that lost the phone's anchor answers 508, and the phone then sends everything. */
    @Test
    public void anchorMismatchFallsBackToASlowSync() throws Exception {
        contact("Alice", "+242 06 111");
        event("Dentist", System.currentTimeMillis() + 86400000L);
        assertEquals(0, sync(false));
        // reset wipes the server's items and anchors while the phone keeps its own. The second
        // pass can only fill the server again by resending everything.
        SyncMLServer.reset();
        SyncMLServer.addUser("", "");
        assertEquals(0, sync(false));
        assertEquals(1, SyncMLServer.items(ACCOUNT, "contacts").size());
        assertEquals(1, SyncMLServer.items(ACCOUNT, "appointments").size());
    }

    /**
     * More items than one message holds go in several, each way, and an item larger than the
     * server's message size goes in chunks.
     */
    @Test
    public void largeSyncsSpanSeveralMessages() throws Exception {
        // The numbers range from C100 to C151, 52 contacts; the "Long" contact makes 53.
        for (int i = 0; i < 52; i++) contact("C" + (100 + i), "+242 06 " + i);
        StringBuilder note = new StringBuilder();
        // The note is "note0 … note599". Ten words take 6 characters each, ninety take 7 and five
        // hundred take 8, which is 4,689 characters after trim, above the 4,000 set below, so this
        // contact has to be sent in chunks.
        for (int i = 0; i < 600; i++) note.append("note").append(i).append(' ');
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, contact("Long", "+242 06 999"));
        v.put(Data.MIMETYPE, ContactStoreTest.NOTE);
        v.put("data1", note.toString().trim());
        resolver.insert(Data.CONTENT_URI, v);
        for (int i = 0; i < 51; i++) SyncMLServer.putItem(ACCOUNT, "appointments", null, "text/x-vcalendar", vevent("E" + i));
        // Set after seeding and before the pass, so only this sync's messages are limited.
        SyncMLServer.maxMsgSize = 4000;
        assertEquals(0, sync(false));
        Map<String, String> contacts = SyncMLServer.items(ACCOUNT, "contacts");
        assertEquals(53, contacts.size());
        // Looking for both the first and the last words checks that the chunks were joined whole
        // and in order.
        assertTrue(contacts.toString(), contacts.toString().contains("note0 note1") && contacts.toString().contains("note599"));
        Cursor c = resolver.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(51, c.getCount());
        c.close();
    }

    /** A profile without contacts (the operator offers none) has no blacklist to wait for. */
    @Test
    public void profileWithoutContactsSyncsItsCalendar() throws Exception {
        // Entry 1 is the contacts store, as the test's name says, so only the calendar store is
        // synced.
        profile().getDataStoreItemList().remove(1);
        event("Dentist", System.currentTimeMillis() + 86400000L);
        assertEquals(0, sync(false));
        assertEquals(1, SyncMLServer.items(ACCOUNT, "appointments").size());
    }

    @Test
    public void wrongPasswordEndsWithStatus1() throws Exception {
        contact("Alice", "+242 06 111");
        SyncMLServer.reset();
        // The user now has a password that the profile does not send, so sign-in fails. The
        // assertion shows that no item gets through.
        SyncMLServer.addUser("", "another");
        assertEquals(1, sync(false));
        assertTrue(SyncMLServer.items(ACCOUNT, "contacts").isEmpty());
    }

    /**
     * Back on the sync screen, pressed before the pass reaches the server, cancels it. The
     * screen is built without being created: the test sets what its onCreate sets for the engine
     * and hands the request on as its restore does.
     */
    @Test
    public void backOnTheSyncScreenCancelsTheSyncWithStatus7() throws Exception {
        SyncMLServer.putItem(ACCOUNT, "contacts", null, "text/x-vcard", vcard("Carol", "+242 06 333"));
        RestoreActivity.saveSyncState(app, true, true);
        HostActivity screen = Robolectric.buildActivity(HostActivity.class).get();
        for (String name : new String[] {"uiHandler", "cancelRequestedStatic"}) {
            Field field = HostActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // The activity was never created, so these two fields are set by hand: a handler on
            // the main looper for UI posts, and no pending cancel.
            field.set(screen, name.equals("uiHandler") ? new Handler(Looper.getMainLooper()) : false);
        }
        SyncManager.instance = new SyncManager();
        SyncManager.instance.prepare(screen, screen, screen);
        UpdateManager manager = UpdateManager.getInstance();
        // Holding the server's class monitor keeps it from answering. Back is therefore pressed
        // before any reply, and the lock is released only after that.
        synchronized (SyncMLServer.class) { // the server answers nothing until back is pressed
            synchronized (manager.state) {
                manager.state.onSync(SyncManager.instance, new SyncRequest(true, 3, -1, -1, null));
            }
            screen.onBackPressed();
        }
        await();
        // Runs the UI work that the pass posted to the main looper, so the status read next
        // includes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, HostActivity.getSyncStatus());
        // The restore was cancelled, so Carol never reaches the phone.
        assertEquals("", phone());
    }
}
