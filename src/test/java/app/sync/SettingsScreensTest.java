/*
 * Drives the settings, restore, calendar-choice and group-choice screens end to end under
 * Robolectric. It runs against local SSO and SyncML test servers and in-process contacts and
 * calendar providers. signedUpUser resets the servers, clears every static self-typed singleton so
 * the app starts as a new process, reruns onCreate, grants permissions, marks the welcome slides
 * as seen, signs the number in and creates a Home calendar. Tests reach screens through the same
 * clicks the app uses and follow started intents with opened, while waitFor spins the main looper
 * until work posted by background threads is done. Results are checked on reopened screens, on the
 * servers' stored settings and items, and in the providers.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cylevan.o3sis.ScreenMain;

import cg.mtn.mtnsauvegarde.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.HostProviders;
import stubs.SsoServer;
import stubs.SyncMLServer;

/** The settings, restore, calendar- and group-choice screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The phone number used for sign-in; the SSO server keeps its account and settings under this
     * key.
     */
    static final String NUMBER = "242061234567";
    /** With the settings saved remotely as "version1", the SyncML login is the document's: empty. */
    static final String ACCOUNT = "";
    private AppContext app;
    /**
     * Id of the calendar created in setup; events put there are the phone's own events in these
     * tests.
     */
    private long home;

    /**
     * Past the welcome slides, every permission granted, and signed in as the account screen
     * does it: the number stored, then the sign-in flow against the SSO manager, where the
     * number's account needs no code.
     */
    @Before
    public void signedUpUser() throws Exception {
        // Each server is started and then reset: they outlive a single test, so this clears
        // accounts, settings and items left from before.
        SsoServer.start();
        SsoServer.reset();
        SyncMLServer.start();
        SyncMLServer.reset();
        HostProviders.register();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // A new process: Robolectric keeps the app's singletons from the test before.
        for (Class<?> c : new Class<?>[] {ConfigRegistry.class, UpdateManager.class, SyncManager.class,
                ContactBlacklist.class, SyncMLClient.class, AnalyticsTracker.class, SharedState.class}) {
            // Every static field whose type is its own class is treated as the singleton and set
            // to null, so the next getInstance builds a fresh one. Static fields of other types
            // are left as they are.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AccountHolder.setConfig(null);
        app.onCreate();
        // Granted before any screen opens, so no permission request interrupts the flows below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Storing the installed versionCode as hasversion is what puts the user past the welcome
        // slides.
        app.getSharedPreferences("O3SISPrefs", 0).edit().putInt("hasversion", version).commit();
        // The account exists on the SSO server before the number is saved and the flow below looks
        // it up.
        SsoServer.addAccount(NUMBER, "");
        NetworkUtils.saveMsisdn(app, NUMBER);
        // The flow reports its outcome as a count; setup goes on only when the count is 0.
        assertEquals(0, UpdateManager.getInstance().executeAuthenticationFlow(false).count);
        // A SyncML user whose login is empty, matching ACCOUNT, so synced items are stored under
        // that key.
        SyncMLServer.addUser("", "");
        home = calendar("Home");
    }

    /** A calendar of the phone's owner; its id. */
    long calendar(String name) {
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(Calendars.ACCOUNT_NAME, "phone");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        // The provider returns the new row's URI, and parseId takes its trailing id.
        return ContentUris.parseId(app.getContentResolver().insert(Calendars.CONTENT_URI, calendar));
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds, leaving early once the
        // condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A final pause and idle let callbacks posted just as the condition turned true run as
        // well. The assert then fails the test if time ran out.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** The screen of that class the activity opens (waiting for it), built and shown. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about thirty seconds, because a screen may start only after
        // background work ends.
        for (int i = 0; i < 1500; i++) {
            Intent intent;
            // Drains every intent started so far. Intents for other screens are taken off the
            // queue and dropped, so a caller that needs two screens must wait for them in the
            // order they start.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    // Built from the very intent that was started, so its extras and action reach
                    // the screen; setup runs it through create, start and resume.
                    return Robolectric.buildActivity(screen, intent).setup().get();
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        throw new AssertionError("not opened: " + screen.getName());
    }

    /** Settings as the drawer opens them from the main screen, once the server's settings are in. */
    ScreenSettings openSettings() throws InterruptedException {
        ScreenMain main = Robolectric.buildActivity(ScreenMain.class).setup().get();
        ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.menu_list_left);
        // Clicks the drawer row at the settings index as a user would, so the main screen itself
        // starts the settings screen.
        menu.performItemClick(null, BaseActivity.settingsIndex, 0);
        ScreenSettings settings = opened(main, ScreenSettings.class);
        // The settings screen may show a progress dialog while the server's settings load; a null
        // dialog means none was shown.
        waitFor(() -> settings.progressDialog == null || !settings.progressDialog.isShowing());
        return settings;
    }

    static CompoundButton box(Activity screen, int id) {
        return (CompoundButton) screen.findViewById(id);
    }

    @Test
    public void settingsChangedAreKeptAndReachTheServer() throws Exception {
        ScreenSettings settings = openSettings();
        // Before any change, the document's defaults show: both data types on, manual sync and
        // roaming sync chosen.
        assertTrue(box(settings, R.id.checkContacts).isChecked() && box(settings, R.id.checkAppointments).isChecked());
        assertTrue(box(settings, R.id.RadioButtonManualSync).isChecked() && box(settings, R.id.RadioButtonRoamingSync).isChecked());

        // performClick toggles a check box and selects a radio button, just as a tap does.
        box(settings, R.id.checkAppointments).performClick();
        box(settings, R.id.RadioButtonAutoSync).performClick();
        box(settings, R.id.RadioButtonNoRoamingSync).performClick();
        // Pressing back is what saves the choices. The screen finishes only once the save is done,
        // hence the wait before the server is read.
        settings.onBackPressed();
        waitFor(settings::isFinishing);

        // The server stores "1" and "0" for on and off: contacts stay on, calendar is now off, and
        // background sync is on.
        Map<String, String> onServer = SsoServer.settings(NUMBER);
        assertEquals("1", onServer.get("Contacts"));
        assertEquals("0", onServer.get("Calendar"));
        assertEquals("1", onServer.get("BackgroundSync"));

        // A new screen reads the choices back from where they were saved, not from the screen
        // closed above.
        ScreenSettings again = openSettings();
        assertTrue(box(again, R.id.checkContacts).isChecked());
        assertFalse(box(again, R.id.checkAppointments).isChecked());
        assertTrue(box(again, R.id.RadioButtonAutoSync).isChecked() && !box(again, R.id.RadioButtonManualSync).isChecked());
        assertTrue(box(again, R.id.RadioButtonNoRoamingSync).isChecked() && !box(again, R.id.RadioButtonRoamingSync).isChecked());
    }

    @Test
    public void withoutRemoteSavingSettingsAreKeptOnThePhoneOnly() throws Exception {
        // Remote saving is switched off in the account's config before the screen is created, so
        // the screen sees it from the start.
        AccountHolder.getConfig().configValues.put("SettingsSavedRemotely.Enable", "NO");
        ScreenSettings settings = openSettings();
        assertTrue(box(settings, R.id.checkAppointments).isEnabled() && box(settings, R.id.checkAppointments).isChecked());
        box(settings, R.id.checkAppointments).performClick();
        box(settings, R.id.RadioButtonAutoSync).performClick();
        settings.onBackPressed();
        // No wait is needed here: with nothing sent to the server, the screen has finished by the
        // time back returns.
        assertTrue(settings.isFinishing());

        ScreenSettings again = openSettings();
        assertFalse(box(again, R.id.checkAppointments).isChecked());
        assertTrue(box(again, R.id.RadioButtonAutoSync).isChecked());
        // The server never received the background-sync choice, so its settings hold no entry for
        // it.
        assertEquals(null, SsoServer.settings(NUMBER).get("BackgroundSync"));
    }

    /** An event an hour long in the calendar, starting in a day. */
    void event(long calendarId, String title) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendarId);
        v.put(Events.TITLE, title);
        // Times are in milliseconds: the event starts 24 hours from now and ends at 25 hours, so
        // it lasts one hour and lies in the future.
        v.put(Events.DTSTART, System.currentTimeMillis() + 24 * 3600000L);
        v.put(Events.DTEND, System.currentTimeMillis() + 25 * 3600000L);
        v.put(Events.EVENT_TIMEZONE, "UTC");
        app.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    /** The values of a column over the provider's rows, sorted. */
    List<String> column(Uri uri, String column) {
        List<String> out = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(uri, new String[] {column}, null, null, null);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        // Sorted, so the comparisons do not depend on the provider's row order.
        Collections.sort(out);
        return out;
    }

    ConfigValue profile() {
        return (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
    }

    @Test
    public void restoringOnlyContactsBringsThemBackAndLeavesTheCalendar() throws Exception {
        // The server holds an item of each type, so finding the calendar unchanged below shows
        // that the type choice decides what comes back.
        SyncMLServer.putItem(ACCOUNT, "contacts", null, "text/x-vcard",
                "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nTEL;CELL:+242061234567\r\nEND:VCARD\r\n");
        SyncMLServer.putItem(ACCOUNT, "appointments", null, "text/x-vcalendar", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Party\r\nDTSTART:20300101T180000Z\r\nDTEND:20300101T200000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        // A local event that must still be the calendar's only event after contacts alone are
        // restored.
        event(home, "Dentist");

        ScreenMain main = Robolectric.buildActivity(ScreenMain.class).setup().get();
        main.findViewById(R.id.btnRestore).performClick();
        RestoreActivity restore = opened(main, RestoreActivity.class);
        // Waits for the restore screen's dialog to have been shown and closed. Unlike the settings
        // wait, a null dialog does not count as done here.
        waitFor(() -> restore.progressDialog != null && !restore.progressDialog.isShowing());
        // Both types start unchecked on the restore screen, so only the type clicked next is
        // restored.
        assertFalse(box(restore, R.id.checkContacts).isChecked() || box(restore, R.id.checkAppointments).isChecked());
        box(restore, R.id.checkContacts).performClick();
        restore.findViewById(R.id.btn_restore).performClick();
        // The restore runs in the host screen, which opens the result screen when it is done;
        // waiting for that screen is waiting for the restore.
        HostActivity host = opened(restore, HostActivity.class);
        opened(host, SyncResultActivity.class);

        assertEquals(Arrays.asList("Ann Lee"), column(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME));
        assertEquals(Arrays.asList("Dentist"), column(Events.CONTENT_URI, Events.TITLE));
        // The server's appointment is still its only one, so restoring contacts touched the
        // calendar on neither side.
        assertEquals(1, SyncMLServer.items(ACCOUNT, "appointments").size());
        // The calendar's own sync choice, turned off for the restore, is back.
        assertTrue(((SyncItem) profile().getDataStoreItemList().get(2)).isActive());
    }

    /** Clicks the check box of the list row whose text starts so, with every group expanded. */
    static void clickRow(Activity screen, int listId, String text) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(listId);
        // Every group is expanded so that child rows exist and can be found.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
        // A fixed 480 by 2000 size makes the list build its row views; without measure and layout
        // it would have no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text contained in a view, ignoring case. Requiring exactly one
        // match fails the test rather than clicking the wrong row.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** A sync from the main screen's Sync button, waited for until the result screen opens. */
    void syncFromMainScreen() throws InterruptedException {
        ScreenMain main = Robolectric.buildActivity(ScreenMain.class).setup().get();
        main.findViewById(R.id.btnSync).performClick();
        // The main screen starts the host screen, and the host starts the result screen, so they
        // are waited for in that order.
        opened(opened(main, HostActivity.class), SyncResultActivity.class);
    }

    @Test
    public void chosenCalendarsLimitWhichEventsGoUp() throws Exception {
        event(home, "Dentist");
        // Two calendars with one event each; only the second calendar's choice is changed next.
        event(calendar("Work"), "Meeting");
        ScreenSettings settings = openSettings();
        settings.findViewById(R.id.buttonCalendarSelect).performClick();
        CalendarSelectionActivity choice = opened(settings, CalendarSelectionActivity.class);
        // Clicking the Work row turns that calendar off and leaves Home chosen.
        clickRow(choice, android.R.id.list, "Work");
        choice.onBackPressed();
        // Going back hands RESULT_OK to the settings screen that started the chooser.
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());

        syncFromMainScreen();
        Collection<String> sent = SyncMLServer.items(ACCOUNT, "appointments").values();
        // Only the Home calendar's event reached the server.
        assertEquals(1, sent.size());
        assertTrue(sent.iterator().next().contains("Dentist"));
    }

    /** A phone contact with a name, in the group unless groupId is 0. */
    void contactInGroup(String name, long groupId) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, "phone");
        // The same account name and type as the groups made by group(), so memberships link a
        // contact to a group of its own account.
        raw.put(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, raw));
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.GIVEN_NAME, name);
        app.getContentResolver().insert(Data.CONTENT_URI, row);
        // A groupId of 0 leaves the contact with no membership row at all.
        if (groupId > 0) {
            row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, id);
            row.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            row.put(GroupMembership.GROUP_ROW_ID, groupId);
            app.getContentResolver().insert(Data.CONTENT_URI, row);
        }
    }

    long group(String title) {
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, title);
        group.put(Groups.ACCOUNT_NAME, "phone");
        group.put(Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        group.put(Groups.GROUP_VISIBLE, 1);
        return ContentUris.parseId(app.getContentResolver().insert(Groups.CONTENT_URI, group));
    }

    @Test
    public void chosenGroupsLimitWhichContactsGoUp() throws Exception {
        contactInGroup("Ann", group("Family"));
        contactInGroup("Bob", group("Work"));
        contactInGroup("Cid", 0);
        ScreenSettings settings = openSettings();
        settings.findViewById(R.id.buttonGroupSelect).performClick();
        GroupSelectorActivity choice = opened(settings, GroupSelectorActivity.class);
        clickRow(choice, R.id.expandableView, "Work");
        choice.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog shown on back confirms the choice; idling then lets
        // the screen finish.
        ShadowLooper.idleMainLooper();
        assertTrue(choice.isFinishing());

        syncFromMainScreen();
        // Cid is in no group, so the choice does not limit it; Bob's only group is left out.
        String sent = SyncMLServer.items(ACCOUNT, "contacts").values().toString();
        // Two contacts reached the server, the first and the third; the contact in the excluded
        // group did not.
        assertEquals(2, SyncMLServer.items(ACCOUNT, "contacts").size());
        assertTrue(sent, sent.contains("Ann") && sent.contains("Cid") && !sent.contains("Bob"));
    }
}
