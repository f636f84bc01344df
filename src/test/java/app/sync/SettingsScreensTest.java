package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract.Calendars;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.cylevan.o3sis.ScreenMain;

import cg.mtn.mtnsauvegarde.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.HostProviders;
import stubs.SsoServer;
import stubs.SyncMLServer;

/** The settings, restore, calendar- and group-choice screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    static final String NUMBER = "242061234567";
    private AppContext app;

    /**
     * Past the welcome slides, every permission granted, and signed in as the account screen
     * does it: the number stored, then the sign-in flow against the SSO manager, where the
     * number's account needs no code.
     */
    @Before
    public void signedUpUser() throws Exception {
        SsoServer.start();
        SsoServer.reset();
        SyncMLServer.start();
        SyncMLServer.reset();
        HostProviders.register();
        app = (AppContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("O3SISPrefs", 0).edit().putInt("hasversion", version).commit();
        SsoServer.addAccount(NUMBER, "");
        NetworkUtils.saveMsisdn(app, NUMBER);
        assertEquals(0, UpdateManager.getInstance().executeAuthenticationFlow(false).count);
        calendar("Home");
    }

    /** A calendar of the phone's owner; its id. */
    long calendar(String name) {
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(Calendars.ACCOUNT_NAME, "phone");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        return ContentUris.parseId(app.getContentResolver().insert(Calendars.CONTENT_URI, calendar));
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** The screen the activity started last with an explicit intent of that class, built and shown. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        throw new AssertionError("not opened: " + screen.getName());
    }

    /** Settings as the drawer opens them from the main screen, once the server's settings are in. */
    ScreenSettings openSettings() throws InterruptedException {
        ScreenMain main = Robolectric.buildActivity(ScreenMain.class).setup().get();
        ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.menu_list_left);
        menu.performItemClick(null, BaseActivity.settingsIndex, 0);
        ScreenSettings settings = opened(main, ScreenSettings.class);
        waitFor(() -> settings.progressDialog != null && !settings.progressDialog.isShowing());
        return settings;
    }

    static CompoundButton box(Activity screen, int id) {
        return (CompoundButton) screen.findViewById(id);
    }

    @Test
    public void settingsChangedAreKeptAndReachTheServer() throws Exception {
        ScreenSettings settings = openSettings();
        assertTrue(box(settings, R.id.checkContacts).isChecked() && box(settings, R.id.checkAppointments).isChecked());
        assertTrue(box(settings, R.id.RadioButtonManualSync).isChecked() && box(settings, R.id.RadioButtonRoamingSync).isChecked());

        box(settings, R.id.checkAppointments).performClick();
        box(settings, R.id.RadioButtonAutoSync).performClick();
        box(settings, R.id.RadioButtonNoRoamingSync).performClick();
        settings.onBackPressed();
        waitFor(settings::isFinishing);

        Map<String, String> onServer = SsoServer.settings(NUMBER);
        assertEquals("1", onServer.get("Contacts"));
        assertEquals("0", onServer.get("Calendar"));
        assertEquals("1", onServer.get("BackgroundSync"));

        ScreenSettings again = openSettings();
        assertTrue(box(again, R.id.checkContacts).isChecked());
        assertFalse(box(again, R.id.checkAppointments).isChecked());
        assertTrue(box(again, R.id.RadioButtonAutoSync).isChecked() && !box(again, R.id.RadioButtonManualSync).isChecked());
        assertTrue(box(again, R.id.RadioButtonNoRoamingSync).isChecked() && !box(again, R.id.RadioButtonRoamingSync).isChecked());
    }
}
