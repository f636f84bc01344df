package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevan.o3sis.ScreenAuthWaiting;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cg.mtn.mtnsauvegarde.R;
import stubs.SsoServer;

/** Sign-in by number against the SSO stand-in, from the account screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppContext app;

    /** A new process: no singletons, the stand-in forgets every account; the user grants the phone permissions. */
    @Before
    public void freshStart() throws Exception {
        SsoServer.start();
        SsoServer.reset();
        app = (AppContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        for (Class<?> c : new Class<?>[] {ConfigRegistry.class, UpdateManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AccountHolder.setConfig(null);
        app.onCreate();
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
    }

    private ScreenAccount typeNumber(String countryCode, String number) {
        ScreenAccount screen = Robolectric.buildActivity(ScreenAccount.class,
                new Intent(app, ScreenAccount.class).putExtra("MANUAL", true)).setup().get();
        ((EditText) screen.findViewById(R.id.txtCountryCode)).setText(countryCode);
        ((EditText) screen.findViewById(R.id.txtMSISDN)).setText(number);
        screen.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String sid() {
        return ((ConfigValue) ConfigRegistry.getInstance(app).profiles.get("Default")).getHttpsSid(app);
    }

    @Test
    public void knownNumberSignsInAndKeepsTheSid() {
        SsoServer.addAccount("243812345678", null);
        ScreenAccount screen = typeNumber("243", "812345678");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(SsoServer.sid("243812345678"));
        assertEquals(SsoServer.sid("243812345678"), sid());
    }

    /** The screen the app opened last, built from the intent it was started with. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void unknownNumberIsOfferedAnAccountAndCreatingItSignsIn() {
        ScreenAccount screen = typeNumber("243", "899000111");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sync_result_auth_failed_user_nonexisting, "243899000111"),
                shadowOf(offer).getMessage().toString());
        assertFalse(screen.isFinishing());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SsoServer.code("243899000111"));
        assertTrue(screen.isFinishing());
        // The new account's code went out by SMS: the waiting screen asks for it.
        ScreenAuthWaiting waiting = next(screen, ScreenAuthWaiting.class);
        assertEquals(app.getString(R.string.account_auth_code_message),
                ((TextView) waiting.findViewById(R.id.txtAuthMessage)).getText().toString());
    }

    @Test
    public void typedCodeFinishesSignInOnTheWaitingScreen() {
        SsoServer.addAccount("243812345678", "4711");
        ScreenAuthWaiting waiting = next(typeNumber("243", "812345678"), ScreenAuthWaiting.class);
        EditText code = (EditText) waiting.findViewById(R.id.editCode);

        code.setText("1234");
        waiting.findViewById(R.id.btnVerfiy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.alert_code_authentication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", sid());

        code.setText("4711");
        waiting.findViewById(R.id.btnVerfiy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SsoServer.sid("243812345678"));
        assertEquals(SsoServer.sid("243812345678"), sid());
    }

    @Test
    public void emptyNumberIsRefused() {
        ScreenAccount screen = typeNumber("243", " ");
        assertEquals(app.getString(R.string.alert_empty_msisdn), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
