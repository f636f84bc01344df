/*
 * Tests sign-in by phone number, entry of a code, the account's remote settings and the update
 * check through the app's own screens, under Robolectric and against a local SSO test server.
 * freshStart resets the server, clears the ConfigRegistry and UpdateManager singletons, reruns
 * onCreate, and makes paused AsyncTasks run on the calling thread. With that, a click followed by
 * idling the main looper completes the whole round trip. Results are read from screens, toasts and
 * dialogs, from the server's record of sids and codes, and from the sid stored in the Default
 * profile.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevan.o3sis.ScreenAuthWaiting;
import com.cylevan.o3sis.ScreenMain;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cg.mtn.mtnsauvegarde.R;
import stubs.SsoServer;

/**
 * Sign-in by number, the account's settings and the update check, against the SSO stand-in, from
 * the screens as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppContext app;

    /** A new process: no singletons, the stand-in forgets every account; the user grants the phone permissions. */
    @Before
    public void freshStart() throws Exception {
        SsoServer.start();
        SsoServer.reset();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Only phone state and SMS are granted here; the test that syncs grants contacts and
        // calendar itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        forget(ConfigRegistry.class);
        forget(UpdateManager.class);
        AccountHolder.setConfig(null);
        app.onCreate();
        // Each AsyncTask body runs at once on the thread that executes it, so no background work
        // is pending when a test asserts. The rotation test overrides this again.
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
    }

    private static void forget(Class<?> singleton) throws Exception {
        // Reflection is needed because the field is private; once it is null, the next getInstance
        // builds a fresh singleton that must read its state from storage.
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private ScreenAccount typeNumber(String countryCode, String number) {
        ScreenAccount screen = Robolectric.buildActivity(ScreenAccount.class,
                new Intent(app, ScreenAccount.class).putExtra("MANUAL", true)).setup().get();
        ((EditText) screen.findViewById(R.id.txtCountryCode)).setText(countryCode);
        ((EditText) screen.findViewById(R.id.txtMSISDN)).setText(number);
        // One idle after the click finishes the sign-in: the task body has already run inline, and
        // this handles what it posted to the main thread.
        screen.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A number the stand-in signs in without a code, signed in from the account screen. */
    ScreenAccount signIn() {
        // The full number is the country code plus the typed digits: 243 and 812345678 give
        // 243812345678, the key the server knows.
        SsoServer.addAccount("243812345678", null);
        return typeNumber("243", "812345678");
    }

    /** The screen the app opened last, built from the intent it was started with. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails the test when the next started intent is for another class; a null intent throws
        // instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String sid() {
        // The sid as the Default profile stores it; the tests compare it with an empty string to
        // mean none.
        return ((ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default")).getHttpsSid(app);
    }

    @Test
    public void knownNumberSignsInAndKeepsTheSid() {
        ScreenAccount screen = signIn();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(SsoServer.sid("243812345678"));
        // The profile now holds the very sid the server issued.
        assertEquals(SsoServer.sid("243812345678"), sid());
    }

    @Test
    public void anotherNumberSignsInFromItsOwnState() {
        signIn();
        // A marker left in stateStorage; signing in as another number must wipe it.
        app.getSharedPreferences("stateStorage", 0).edit().putInt("x", 1).commit();
        // The country code may also stand inside a number; only a leading one is dropped.
        SsoServer.addAccount("243824399001", null);
        ScreenAccount screen = typeNumber("243", "824399001");
        assertTrue(screen.isFinishing());
        assertEquals(SsoServer.sid("243824399001"), sid());
        // The user is stored without the country code: 243 plus 824399001 goes to the server, but
        // only 824399001 is kept.
        assertEquals("824399001", app.getSharedPreferences("O3SISLauncherPrefs", 0).getString("logged_in_user", null));
        assertTrue(app.getSharedPreferences("stateStorage", 0).getAll().isEmpty());
    }

    @Test
    public void unknownNumberIsOfferedAnAccountAndCreatingItSignsIn() {
        ScreenAccount screen = typeNumber("243", "899000111");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the full number, country code included.
        assertEquals(app.getString(R.string.sync_result_auth_failed_user_nonexisting, "243899000111"),
                shadowOf(offer).getMessage().toString());
        // The screen stays open while the offer goes unanswered.
        assertFalse(screen.isFinishing());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Creating the account made the server hold a code for the number.
        assertNotNull(SsoServer.code("243899000111"));
        assertTrue(screen.isFinishing());
        // The new account's code went out by SMS: the waiting screen asks for it.
        ScreenAuthWaiting waiting = next(screen, ScreenAuthWaiting.class);
        assertEquals(app.getString(R.string.account_auth_code_message),
                ((TextView) waiting.findViewById(R.id.txtAuthMessage)).getText().toString());
    }

    /** The user turns the screen while the unknown number is being checked: no dialog on the screen that is gone. */
    @Test
    public void answerAfterTheScreenIsGoneShowsNoDialog() {
        java.util.List<Runnable> running = new java.util.ArrayList<>();
        // Tasks are now collected instead of run, so the answer can arrive only after the screen
        // is destroyed.
        ShadowPausedAsyncTask.overrideExecutor((Executor) running::add);
        ActivityController<ScreenAccount> screen = Robolectric.buildActivity(ScreenAccount.class,
                new Intent(app, ScreenAccount.class).putExtra("MANUAL", true)).setup();
        ((EditText) screen.get().findViewById(R.id.txtCountryCode)).setText("243");
        ((EditText) screen.get().findViewById(R.id.txtMSISDN)).setText("899000111");
        screen.get().findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is taken through pause, stop and destroy, as a rotation would do, before the
        // held check runs.
        screen.pause().stop().destroy();
        // Runs the held task bodies now; the idle below delivers their results to the destroyed
        // screen.
        running.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress shown while the number was checked stays the last dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void typedCodeFinishesSignInOnTheWaitingScreen() {
        // This account needs code 4711, so the typed number leads to the waiting screen instead of
        // signing in at once.
        SsoServer.addAccount("243812345678", "4711");
        ScreenAuthWaiting waiting = next(typeNumber("243", "812345678"), ScreenAuthWaiting.class);
        EditText code = (EditText) waiting.findViewById(R.id.editCode);

        // A wrong code first: it brings the failure toast and leaves no sid stored.
        code.setText("1234");
        waiting.findViewById(R.id.btnVerfiy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.alert_code_authentication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", sid());

        // The same screen accepts a second try with the right code.
        code.setText("4711");
        waiting.findViewById(R.id.btnVerfiy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SsoServer.sid("243812345678"));
        assertEquals(SsoServer.sid("243812345678"), sid());
    }

    @Test
    public void headerSignInWithNoNumberYetShowsNoNumber() {
        // The country code is known but no number is stored: the code alone is no number.
        app.getSharedPreferences("O3SISPrefs", 0).edit().putString("country_code", "243").commit();
        ScreenAuthWaiting waiting = Robolectric.buildActivity(ScreenAuthWaiting.class, new Intent(app, ScreenAuthWaiting.class)
                .setAction("com.cylevan.o3sis.ScreenAuthWaiting.ACTION_HEADER_AUTH")).setup().get();
        // The info message is filled with an empty string, not with 243.
        assertEquals(app.getString(R.string.account_auth_msisdn_info_message, ""),
                ((TextView) waiting.findViewById(R.id.txtMsidnInfo)).getText().toString());
    }

    @Test
    public void settingsFetchedWithTheSidBeforeASyncChangeTheProfile() {
        signIn();
        // The map is the server's live settings for the account, so putting values into it changes
        // what the next fetch returns.
        Map<String, String> remote = SsoServer.settings("243812345678");
        remote.put("Contacts", "0");
        remote.put("Calendar", "1");
        remote.put("COSCalendar", "10");
        remote.put("BackgroundSync", "1");
        remote.put("COSSyncType", "3");

        // What the sync screen and the sync thread run first when SettingsSavedRemotely is on.
        assertEquals(0, UpdateManager.getInstance().runStartupFlow().count);
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default");
        SyncItem contacts = (SyncItem) profile.getDataStoreItemList().get(1);
        SyncItem calendar = (SyncItem) profile.getDataStoreItemList().get(2);
        // The server's Contacts value of 0 ends as server state 0 and an inactive item.
        assertEquals(0, contacts.getServerState());
        assertFalse(contacts.isActive());
        // A class of service of 10 or more hides the type, whatever the server's switch says.
        assertEquals(2, calendar.getServerState());
        assertFalse(calendar.isActive());
        // BackgroundSync 1 and COSSyncType 3 become the profile's auto-sync value and sync type.
        assertEquals(1, profile.getAutoSync());
        assertEquals(3, profile.getSyncType());
        // Fetching the settings left the stored sid unchanged.
        assertEquals(SsoServer.sid("243812345678"), sid());
    }

    /** The main screen as the user reaches it after the welcome slides. */
    private ScreenMain mainScreen() throws Exception {
        // The installed versionCode is stored as hasversion so the main screen opens without the
        // welcome slides.
        app.getSharedPreferences("O3SISPrefs", 0).edit().putInt("hasversion",
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
        return Robolectric.buildActivity(ScreenMain.class).setup().get();
    }

    @Test
    public void optionalUpdateIsOfferedOnTheMainScreen() throws Exception {
        // The update is set before sign-in, so it is already in place when the main screen opens.
        SsoServer.setUpdate(0, 10, "http://127.0.0.1:18081/app.apk");
        signIn();

        mainScreen();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.alert_optional_update_message), shadowOf(offer).getMessage().toString());
    }

    @Test
    public void mandatoryUpdateBlocksSyncWithItsDialog() throws Exception {
        signIn();
        SsoServer.setUpdate(10, 0, "http://127.0.0.1:18081/app.apk");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ScreenMain main = mainScreen();
        main.findViewById(R.id.btnSync).performClick();
        HostActivity sync = next(main, HostActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The host screen's sync status is 1000, the same value runStartupFlow returns once both
        // update values are set, and the screen finishes.
        assertEquals(1000, HostActivity.getSyncStatus());
        assertTrue(sync.isFinishing());

        // The host screen returns to the main screen, which shows the blocking dialog.
        next(sync, ScreenMain.class);
        AlertDialog block = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(block.isShowing());
        assertEquals(app.getString(R.string.alert_mandatory_update_message), shadowOf(block).getMessage().toString());
        // The dialog is not cancelable, so back cannot dismiss it.
        assertFalse(shadowOf(block).isCancelable());
    }

    @Test
    public void updateStateFollowsTheManifestAndOutlivesTheProcess() throws Exception {
        signIn();
        SsoServer.setUpdate(10, 12, "http://127.0.0.1:18081/app.apk");
        // With both update values set, the flow returns 1000.
        assertEquals(1000, UpdateManager.getInstance().runStartupFlow().count);

        // Dropping the singleton shows that the pending mandatory update is read back from
        // storage, not only held in memory.
        forget(UpdateManager.class);
        assertTrue(UpdateManager.getInstance().isMandatoryUpdatePending());

        // With the first value back at 0, the flow returns 0 and the update becomes optional; with
        // both at 0 and no address, it is not optional.
        SsoServer.setUpdate(0, 12, "http://127.0.0.1:18081/app.apk");
        assertEquals(0, UpdateManager.getInstance().runStartupFlow().count);
        assertTrue(UpdateManager.getInstance().state.isOptional());
        SsoServer.setUpdate(0, 0, "");
        UpdateManager.getInstance().runStartupFlow();
        assertFalse(UpdateManager.getInstance().state.isOptional());
    }

    @Test
    public void newSimDropsTheSid() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id in place when the user signs in.
        shadowOf(phone).setSubscriberId("629010000000001");
        signIn();
        assertEquals(0, UpdateManager.getInstance().runStartupFlow().count);
        assertEquals(SsoServer.sid("243812345678"), sid());

        // With a different subscriber id, the flow counts 1 and empties the stored sid.
        shadowOf(phone).setSubscriberId("629010000000002");
        assertEquals(1, UpdateManager.getInstance().runStartupFlow().count);
        assertEquals("", sid());
    }

    @Test
    public void emptyOrMalformedNumberIsRefusedWithItsMessage() {
        // A blank number brings the empty-number toast, and the screen stays open.
        ScreenAccount screen = typeNumber("243", " ");
        assertEquals(app.getString(R.string.alert_empty_msisdn), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Leading zeros go before the length check; a '+' is never part of the number.
        for (String number : new String[] {"00001234", "+24381234"}) {
            screen = typeNumber("243", number);
            assertEquals(app.getString(R.string.account_msisdn_error), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused numbers was saved, so the stored number is still empty.
        assertEquals("", NetworkUtils.getMsisdn(app, null));
    }
}
