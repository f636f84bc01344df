/*
 * Decides whether a header-based sign-in sync may start, and supplies its request headers,
 * parameters, URL and completion action to the SsoSettingsHandler base. The constructor registers
 * this instance as both the settings source and the callback. canSync adds its own conditions to
 * the base checks: mobile data without roaming or Wi-Fi, an inserted SIM, no known MSISDN, and the
 * READ_SMS permission. Header keys are produced by decode from the ENCODED table. Their values are
 * the SMS receiver port and the SeamlessAuthentication remote setting of the Default profile.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cylevan.o3sis.ScreenAuthWaiting;
import com.cylevan.o3sis.handler.SMSSeamlessAuthReceiver;

import java.util.Hashtable;

/**
 * Settings handler for header based authentication.
 */
public final class AuthSettingsHandler extends SsoSettingsHandler implements GroupProvider, SsoSettingsHandler.Callback {

    private static final byte[] ENCODED = {103,122,96,-44,-42,23,10,-2,-3,10,7,-38,41,-2,-5,-30,
        36,3,-12,2,4,16,-42,39,-5,7,-37,36,0,4,3};

    public AuthSettingsHandler(final Context appContext) {
        super(appContext, "SyncSettingsRetrieveHeaderAuthHandler");
        this.settings = this;
        this.callback = this;
    }

    @Override
    protected final boolean canSync() {
        final boolean startSync = !NetworkUtils.isRoaming(this.appContext) && !NetworkUtils.isWifiConnected(this.appContext)
                && ((TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_ABSENT;

        final String msisdn = NetworkUtils.getMsisdn(this.appContext, null);
        // The non-short-circuit & evaluates every term, including the permission lookup, even when
        // an earlier one is already false.
        final boolean canStart = (msisdn == null || msisdn.trim().isEmpty()) & startSync
                & PermissionUtils.hasPermission(this.appContext, android.Manifest.permission.READ_SMS);
        return super.canSync() && canStart;
    }

    @Override
    public final Hashtable getRequestHeaders() {
        final Hashtable groups = new Hashtable();

        // Each key is interned after decoding. The three arguments pick the output length, the
        // starting offset in ENCODED and the first byte.
        String key = decode((byte)(AuthSettingsHandler.ENCODED[19] - 1), (byte) AuthSettingsHandler.ENCODED[28], (byte) AuthSettingsHandler.ENCODED[28]).intern();
        groups.put(key, String.valueOf(SMSSeamlessAuthReceiver.getSasPort()));

        // Reads the SeamlessAuthentication value for the Default profile, passing an empty string
        // as the fallback argument.
        final ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(this.appContext).profiles.get("Default");
        key = decode((byte) AuthSettingsHandler.ENCODED[28], (byte)(AuthSettingsHandler.ENCODED[28] + 1), (byte) AuthSettingsHandler.ENCODED[28]).intern();
        groups.put(key, RemoteConfig.getValue("SeamlessAuthentication", config, ""));

        return groups;
    }

    @Override
    public final String getRequestParameters() {
        return buildHeader().toString();
    }

    @Override
    public final void onFinished() {
        final AppContext appContext = (AppContext) this.appContext.getApplicationContext();
        // Only a foreground app opens the waiting screen; in the background, finishing has no
        // visible effect.
        if (appContext.isInForeground()) {
            Logger.writeTrace("Launching waiting screen from: SyncSettingsRetrieveHeaderAuthHandler");
            final Intent waitingScreenIntent = new Intent(this.appContext, ScreenAuthWaiting.class);
            // NEW_TASK is needed because the activity is started from a non-activity context.
            waitingScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            waitingScreenIntent.setAction("com.cylevan.o3sis.ScreenAuthWaiting.ACTION_HEADER_AUTH");
            this.appContext.startActivity(waitingScreenIntent);
        }
    }

    /**
     * Replaces every occurrence of "https" in the base URL with "http", not just the scheme.
     */
    @Override
    protected final String buildSsoUrl(final String ssoUrl) {
        // Allow plain text communication
        return super.buildSsoUrl(ssoUrl).replace("https", "http");
    }

    // Decodes an obfuscated string stored in ENCODED.
    private static String decode(final byte lengthKey, final short offsetKey, final short valueKey) {
        // The starting byte, the source index and the output length are each derived linearly from
        // one key argument.
        int value = valueKey * 3 + 88;
        int index = 21 - offsetKey * 18;
        final byte[] source = AuthSettingsHandler.ENCODED;
        final int length = 19 - lengthKey * 9;
        int i = 0;
        final byte[] array = new byte[length];
        final int last = length - 1;
        // Each pass stores the current value, then advances index and adds source[index] - 1 to
        // form the next byte. The output is therefore a running sum over consecutive ENCODED
        // entries. A length below 1 fails on the first store.
        while (true) {
            array[i] = (byte) value;
            if (i++ == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char whose high byte is zero.
                return new String(array, 0);
            }
            index++;
            value = source[index] + value - 1;
        }
    }
}
