/*
 * Checks, under Robolectric, how the Default sync profile is built from the settings document on a
 * first start, written to the profile preferences, and read back after a simulated restart. Each
 * test begins with firstStart, which empties those preferences and then calls restart. restart
 * clears the ConfigRegistry singleton and the AccountHolder config and reruns the application's
 * onCreate, so after it the profiles can come only from what was committed to storage. Tests that
 * change a profile call saveProfile before restart; without that call, the values set in memory
 * would not be among those stored.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings document, the Default profile and their storage, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {
    /**
     * The running Robolectric application, fetched again in every firstStart so each test works on
     * the current one.
     */
    private AppContext app;

    /** A first start: no stored profiles, nothing loaded in this process. */
    @Before
    public void firstStart() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // commit rather than apply, so the file is empty on disk before onCreate reads it;
        // otherwise profiles left by an earlier test could be loaded.
        profilePrefs().edit().clear().commit();
        restart();
    }

    /** What a new process does: the app's singletons are gone, the preferences stay. */
    private void restart() throws Exception {
        // The singleton field is private, so reflection clears it. Without this, getInstance would
        // hand back the registry built before, with its profiles still in memory and nothing read
        // back from preferences.
        Field registry = ConfigRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
        // Cleared as well, so no config from before the restart survives into the new start.
        AccountHolder.setConfig(null);
        // Reruns the application's start-up with both cleared, as a new process would.
        app.onCreate();
    }

    private SharedPreferences profilePrefs() {
        // The file holding the stored profiles; its keys are dotted paths such as
        // Default.DataStoreItem.1.ServerDB, as the first test reads.
        return app.getSharedPreferences("O3SIS_syncProfiles", Context.MODE_PRIVATE);
    }

    private ConfigValue defaultProfile() {
        // Looks the profile up by name on every call, so after restart it returns the instance the
        // new registry built, not one held from before.
        return (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
    }

    @Test
    public void firstStartBuildsDefaultProfileFromTheDocument() {
        ConfigValue profile = defaultProfile();
        assertEquals("http://127.0.0.1:18080/sync", profile.getBaseUrl());
        Hashtable items = profile.getDataStoreItemList();
        // The data-store items are keyed by Integer: 1 is contacts and 2 is calendar, as the gets
        // below use. Two entries means the document defines no other store.
        assertEquals(2, items.size());
        SyncItem contacts = (SyncItem) items.get(1);
        SyncItem calendar = (SyncItem) items.get(2);
        assertEquals("contacts", contacts.getServerDb());
        assertEquals("appointments", calendar.getServerDb());
        assertTrue(contacts.isActive() && calendar.isActive());
        assertEquals("text/x-vcard", contacts.getMimeType());
        assertEquals("text/x-vcalendar", calendar.getMimeType());
        assertEquals(200, contacts.getSyncType());
        assertEquals("1", contacts.getNextAnchor());
        // A first start already writes the profile out: the server database of item 1 is in the
        // profile preferences, not only in memory.
        assertEquals("contacts", profilePrefs().getString("Default.DataStoreItem.1.ServerDB", null));
    }

    @Test
    public void secondStartReadsTheSameProfileBack() throws Exception {
        ConfigValue before = defaultProfile();
        before.setLogin("alice");
        SyncItem contacts = (SyncItem) before.getDataStoreItemList().get(1);
        contacts.setServerAdded(3);
        contacts.setServerState(2);
        contacts.setIncludedInLastSync(true);
        contacts.setLastSyncDate(1234L);
        // The changes above live only in the in-memory profile until this call stores them.
        ConfigRegistry.getInstance(app).saveProfile(before);

        restart();

        ConfigValue after = defaultProfile();
        // A different object proves the profile was rebuilt after restart, so the equal values
        // below came through the preferences.
        assertNotSame(before, after);
        assertEquals("alice", after.getLogin());
        assertEquals("http://127.0.0.1:18080/sync", after.getBaseUrl());
        SyncItem read = (SyncItem) after.getDataStoreItemList().get(1);
        assertEquals(3, read.getServerAdded());
        assertEquals(2, read.getServerState());
        assertTrue(read.wasIncludedInLastSync());
        assertEquals(1234L, read.getLastSyncDate());
        assertEquals("text/x-vcard", read.getMimeType());
        // The document is loaded on this start too, so the data types still read as offered.
        assertTrue(RemoteConfig.isFeatureEnabled(1));
    }

    @Test
    public void settingChangedInTheProfileWinsOverTheDocument() throws Exception {
        // Before any change, both settings take their values from the document: roaming sync reads
        // as on even with a false fallback.
        assertTrue(RemoteConfig.isEnabled("SyncOnRoaming", defaultProfile(), false));
        assertEquals("http://127.0.0.1:18081/stats", RemoteConfig.getValue("Statistics", defaultProfile(), ""));
        // Profile keys are the setting name plus a part such as DefaultEnable or Value. Putting
        // them in the profile and saving overrides the document's value for that name.
        defaultProfile().putValue("SyncOnRoaming.DefaultEnable", "false");
        defaultProfile().putValue("Statistics.Value", "http://127.0.0.1:18081/other");
        ConfigRegistry.getInstance(app).saveProfile(defaultProfile());

        restart();

        // The fallback is now true, so a false result can only come from the stored profile value
        // surviving the restart.
        assertFalse(RemoteConfig.isEnabled("SyncOnRoaming", defaultProfile(), true));
        assertEquals("http://127.0.0.1:18081/other", RemoteConfig.getValue("Statistics", defaultProfile(), ""));
    }

    @Test
    public void sessionIdIsKeptApartFromThePlainPreferences() {
        ConfigValue profile = defaultProfile();
        // With no session id stored yet, the getter returns an empty string, not null.
        assertEquals("", profile.getHttpsSid(app));
        profile.setHttpsSid(app, "sid-1");
        assertEquals("sid-1", profile.getHttpsSid(app));
        // OnAppUpdatedReceiver deletes the plain copy; the kept one must not be it.
        assertNull(app.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).getString("https_sid", null));
        // A blank id counts as none and reads back as empty, the same result clearHttpsSid gives
        // below.
        profile.setHttpsSid(app, " ");
        assertEquals("", profile.getHttpsSid(app));
        profile.setHttpsSid(app, "sid-2");
        profile.clearHttpsSid(app);
        assertEquals("", profile.getHttpsSid(app));
    }

    @Test
    public void splitTakesTheSeparatorLiterally() {
        // The separator is a literal string, not a pattern: a dot splits only at dots, and a limit
        // of 0 keeps every part.
        assertArrayEquals(new String[] {"Default", "DataStoreItem", "1", "ServerDB"},
                StringHelper.split("Default.DataStoreItem.1.ServerDB", ".", 0));
        // A limit of 2 stops after the first split, so the rest, separator included, stays in the
        // last part. Read as a regular expression, "|" would match the empty string instead.
        assertArrayEquals(new String[] {"a", "b|c"}, StringHelper.split("a|b|c", "|", 2));
        // A char separator with a negative limit keeps trailing empty parts: "a;;" gives three
        // parts.
        assertArrayEquals(new String[] {"a", "", ""}, StringHelper.split("a;;", ';', -1));
        // strToBoolean accepts YES regardless of case, and null gives false rather than throwing.
        assertTrue(StringHelper.strToBoolean("true") && StringHelper.strToBoolean("YES"));
        assertFalse(StringHelper.strToBoolean("false") || StringHelper.strToBoolean(null));
    }
}
