/*
 * Runs whole syncs and a settings call through SyncEngineTest's and SignInTest's helpers and
 * checks what reaches the SSO and SyncML servers: analytics requests, the contact blacklist's
 * effect on uploaded contacts, and the report sent when a TLS connection fails. The analytics
 * tracker is cleared before each test and again whenever a test changes its settings, so a fresh
 * tracker reads them. Blacklist tests give phone contacts an account type, sync, and check the
 * server's contacts by name.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SsoServer;
import stubs.SyncMLServer;

/**
 * Analytics events, the HTTPS-failure report and the contact blacklist, as a sync or a settings
 * call of the app sends or fetches them, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndBlacklistTest {
    private final SyncEngineTest engine = new SyncEngineTest();

    /** A new process on the engine tests' phone: no tracker, nothing recorded. */
    @Before
    public void start() throws Exception {
        // The engine's setup runs first, then the tracker is dropped.
        engine.start();
        AnalyticsTracker.instance = null;
    }

    /** Waits until the stand-in has recorded n analytics requests, or ten seconds. */
    private static List<String> analytics(int n) throws InterruptedException {
        // Polls every 100 ms, at most 100 times, and returns whatever was recorded even when fewer
        // than n arrived.
        for (int i = 0; i < 100 && SsoServer.analytics().size() < n; i++) Thread.sleep(100);
        return SsoServer.analytics();
    }

    @Test
    public void syncStartAndEndReachTheStatisticsServerOnlyWhenStatisticsAreOn() throws Exception {
        RemoteConfig document = AccountHolder.getConfig();
        // The dispatcher's timer runs every second, as the document may set.
        document.overrides.put("StatisticsDispatchInterval", "1");
        engine.contact("Alice", "+242 06 111");
        // Statistics are off here: after three seconds, three dispatch intervals, nothing was
        // sent.
        assertEquals(0, engine.sync(false));
        Thread.sleep(3000);
        assertEquals(0, SsoServer.analytics().size());

        // Dropped so the next tracker is built after Statistics.Enable is set.
        AnalyticsTracker.instance = null;
        document.configValues.put("Statistics.Enable", "YES");
        assertEquals(0, engine.sync(false));
        List<String> sent = analytics(2);
        // The list is the failure message, so a wrong count shows the requests themselves.
        assertEquals(sent.toString(), 2, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("action_name=mobileapp/sync/start/user"));
        assertTrue(sent.get(1), sent.get(1).contains("action_name=mobileapp/sync/end/user/success"));
    }

    /** A contact of the given account type, with a name and a number. */
    private void contact(String accountType, String given) {
        // engine.contact returns the raw contact's id, whose account type is then set.
        long id = engine.contact(given, "+242 06 222");
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_TYPE, accountType);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), account, null, null);
    }

    private String serverContacts() {
        // The server's contact items as one string, searched for names.
        return SyncMLServer.items(SyncEngineTest.ACCOUNT, "contacts").values().toString();
    }

    @Test
    public void blacklistFetchedBeforeAContactSyncLeavesOutTheBlacklistedAccount() throws Exception {
        // Bob's contact below is given the account type on this list.
        SsoServer.setBlacklist("1", "@com.example.work");
        contact(null, "Alice");
        contact("com.example.work", "Bob");
        assertEquals(0, engine.sync(false));
        assertTrue(serverContacts(), serverContacts().contains("Alice") && !serverContacts().contains("Bob"));
    }

    /** The phone keeps the list it has until the server's version changes. */
    @Test
    public void blacklistIsReplacedOnlyByANewVersion() throws Exception {
        // The phone already holds version "1" of a list naming Bob's account type.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_blacklist", Context.MODE_PRIVATE).edit()
                .putString("version", "1").putString("blacklist", "@com.example.work#").commit();
        contact("com.example.work", "Bob");
        // Same version with a different list: the phone keeps its own, so Bob stays out.
        SsoServer.setBlacklist("1", "@com.example.other");
        assertEquals(0, engine.sync(false));
        assertFalse(serverContacts(), serverContacts().contains("Bob"));

        // A new version replaces the list, which no longer names Bob's account type, so Bob is
        // uploaded.
        SsoServer.setBlacklist("2", "@com.example.other");
        assertEquals(0, engine.sync(false));
        assertTrue(serverContacts(), serverContacts().contains("Bob"));
    }

    /**
     * A list that cannot be fetched leaves the phone with the one it has: the sync goes on, unless
     * there is no network, which stops it before the server with status 4.
     */
    @Test
    public void blacklistThatCannotBeFetchedLeavesThePhoneWithItsOwn() throws Exception {
        // Points the blacklist at a path the SSO server does not serve.
        engine.profile().putValue("ContactAccountGroupBlacklist.Value", "http://127.0.0.1:" + SsoServer.PORT + "/no-such-list");
        contact(null, "Alice");
        assertEquals(0, engine.sync(false));
        assertTrue(serverContacts(), serverContacts().contains("Alice"));

        contact(null, "Bob");
        // With no active network the sync stops with status 4 before anything is uploaded.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(4, engine.sync(false));
        assertFalse(serverContacts(), serverContacts().contains("Bob"));
    }

    @Test
    public void sslFailureOfASettingsCallIsReported() throws Exception {
        SignInTest phone = new SignInTest();
        phone.freshStart();
        phone.signIn();
        // Points the settings calls at the SSO server's port with broken TLS.
        AccountHolder.getConfig().overrides.put("SSOManagerURL", "https://127.0.0.1:" + SsoServer.BROKEN_TLS_PORT + "/sso/ssomanager.osp");
        // The startup flow makes the settings call whose failure is reported.
        UpdateManager.getInstance().runStartupFlow();
        List<String> reports = SsoServer.failureReports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("SyncML") && reports.get(0).contains("ErrMsg"));
    }
}
