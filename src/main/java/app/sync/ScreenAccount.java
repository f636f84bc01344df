/*
 * Runs the phone-number login screen. On creation it makes sure a Default sync profile exists and
 * pre-fills the country code and local number from stored values. It shows the registration and
 * generic-action links only when remote config allows them. The login button asks for the
 * phone-state permission. startLogin checks the fields, saves the number and country code, clears
 * the session values and starts an AuthenticationTask behind a cancellable progress dialog.
 * httpDone turns the numeric result string into a finish with RESULT_OK, an error toast or dialog,
 * or the main screen. It first wipes per-user state when a different number logs in.
 */
package app.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import java.util.Hashtable;

public class ScreenAccount extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, HttpCallback {
    private TextView descriptionView;
    private TextView registerButton;
    private TextView genericButton;
    /**
     * This is the Default profile, created on first open. The click listeners read it for
     * remote-config URLs, and it is replaced with a fresh profile when a different user logs in.
     */
    ConfigValue syncProfile;
    /**
     * Set from the MANUAL intent extra. It chooses the drawer lock mode and which open event is
     * tracked.
     */
    private boolean manualMode;
    EditText countryCodeField;
    EditText msisdnField;
    /**
     * Null unless an authentication dialog was created. httpDone dismisses it, and pause, stop and
     * destroy dismiss it and set it back to null.
     */
    ProgressDialog progressDialog = null;

    /**
     * Static so that listeners can run it for a given screen. It tracks the field state, stops
     * with a toast when offline, then requires both fields to be non-empty and the local number to
     * pass validation.
     */
    static void startLogin(ScreenAccount screen) {
        int countryCodeLength = screen.countryCodeField.getText().toString().trim().length();
        int msisdnLength = screen.msisdnField.getText().toString().trim().length();
        // 3: both empty, 1: both filled, 2: only one filled
        int fieldsState = countryCodeLength == 0 && msisdnLength == 0 ? 3 : countryCodeLength != 0 && msisdnLength != 0 ? 1 : 2;
        // Analytics is set up on first use here. The event is sent only when tracking is enabled
        // and a tracking id exists.
        if (AnalyticsTracker.instance == null && screen != null) {
            AnalyticsTracker.initialize(screen);
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
        if (analyticsTracker.enabled && EventTracker.trackingId != null) {
            Hashtable hashtable = new Hashtable<>();
            String state = null;
            if (fieldsState == 3) {
                state = "Fields-empty";
            } else if (fieldsState == 1) {
                state = "Fields-filled";
            } else if (fieldsState == 2) {
                state = "Fields-partially-filled";
            }
            hashtable.put("1", new String[]{"State", state});
            analyticsTracker.trackEvent("mobileapp/msisdnlogin/enter", analyticsTracker.actionUrlPrefix + "mobileapp/msisdnlogin/enter", hashtable, 0L);
        }
        if (!NetworkUtils.isNetworkAvailable(screen)) {
            NoConnectionToast.show(screen);
            return;
        }
        // Empty fields fall through to the empty-number toast at the end. Filled fields that fail
        // validation get the number-error toast instead.
        if (screen.countryCodeField.getText().toString().trim().length() > 0 && screen.msisdnField.getText().toString().trim().length() > 0) {
            String msisdn;
            // strip leading zeros
            for (msisdn = screen.msisdnField.getText().toString().trim(); msisdn.length() > 0 && msisdn.charAt(0) == '0'; msisdn = msisdn.substring(1)) {
            }
            String countryCode = screen.countryCodeField.getText().toString().trim();
            // For example, "00612345" becomes "612345", which has six characters and is accepted.
            // "0012" becomes "12" and is rejected. A number containing character code 43 is also
            // rejected.
            if (msisdn.indexOf(43) == -1 && msisdn.length() >= 5) {
                // Only the local number, without leading zeros, is saved here. The country code
                // goes separately into O3SISPrefs.
                NetworkUtils.saveMsisdn(screen, msisdn);
                SharedPreferences.Editor editor = screen.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("country_code", countryCode);
                editor.commit();
                // Clears the stored HTTPS session id and auth code before authentication starts.
                screen.syncProfile.setHttpsSid(screen, "");
                SharedPreferences.Editor editor2 = screen.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
                editor2.putString("auth_code", "");
                editor2.commit();
                // No reference to the task is kept. The progress dialog is the only handle the
                // screen holds, and cancelling it only dismisses it.
                new AuthenticationTask(true, screen).execute();
                screen.progressDialog = new ProgressDialog(screen);
                screen.progressDialog.setTitle(AppContext.getContext().getResources().getString(R.string.please_wait));
                screen.progressDialog.setMessage(AppContext.getContext().getResources().getString(R.string.account_authenticating));
                screen.progressDialog.setIndeterminate(true);
                // Back cancels the dialog through onCancel, but a touch outside it does not.
                screen.progressDialog.setCancelable(true);
                screen.progressDialog.setOnCancelListener(screen);
                screen.progressDialog.setCanceledOnTouchOutside(false);
                screen.progressDialog.show();
                return;
            }
            Toast toast = Toast.makeText(screen, AppContext.getContext().getResources().getString(R.string.account_msisdn_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Toast toast = Toast.makeText(screen, AppContext.getContext().getResources().getString(R.string.alert_empty_msisdn), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    static void requestSmsPermission(ScreenAccount screen) {
        // Request code 80 identifies this READ_SMS request. SmsPermissionLoginCallback receives the
        // outcome.
        screen.requestPermissionWithRationale("android.permission.READ_SMS", R.string.sms_permission_request_rationale, 80, new SmsPermissionLoginCallback(screen));
    }

    /**
     * Binds the profile and item factories before the profile registry is used, makes sure a
     * Default profile exists and is saved, fills the fields and applies the remote-config
     * switches. It then logs the open event and shows an error dialog when the launching intent's
     * action asks for one.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // topLevel is assigned before super.onCreate, so it already holds the intent's value while
        // the base class is being created.
        this.manualMode = getIntent().getBooleanExtra("MANUAL", false);
        this.topLevel = this.manualMode;
        super.onCreate(bundle);
        setContentView(R.layout.screen_login);
        setTitle(AppContext.getContext().getResources().getString(R.string.account));
        Logger.writeTrace("SWITCHING TO LOGIN SCREEN");
        if (this.topLevel) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        ComponentBinder.bind(ProfileSerializer.class);
        Initializer.init();
        ProfileFactory.bind(SyncProfile.class);
        SyncItemFactory.setImplClass(SyncItemImpl.class);
        this.msisdnField = (EditText) findViewById(R.id.txtMSISDN);
        this.countryCodeField = (EditText) findViewById(R.id.txtCountryCode);
        this.descriptionView = (TextView) findViewById(R.id.txtDescription);
        this.msisdnField.setText(NetworkUtils.getMsisdn(this, null));
        this.syncProfile = (ConfigValue) ConfigRegistry.getInstance(this).profiles.get("Default");
        // On first run, Default is created, stored under its own name and saved with all profiles
        // in flattened form, then recorded as the selected profile.
        if (this.syncProfile == null) {
            this.syncProfile = ConfigRegistry.getInstance(this).createProfile("Default");
            ConfigRegistry configRegistry = ConfigRegistry.getInstance(this);
            ConfigValue configValue = this.syncProfile;
            configRegistry.profiles.put(configValue.getProfileName(), configValue);
            Hashtable flattenProfiles = ProfileSerializer.flattenProfiles(configRegistry.profiles);
            configRegistry.store.saveProfiles(flattenProfiles);
            String profileName = configValue.getProfileName();
            ConfigValue storedProfile = (ConfigValue) configRegistry.profiles.get(profileName);
            if (storedProfile != null) {
                // The same table also holds the selected profile's name under this key, next to
                // the profiles themselves.
                configRegistry.profiles.put("selectedSyncProfile", profileName);
            }
        }
        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(this);
        this.genericButton = (TextView) findViewById(R.id.btnGeneric);
        this.registerButton = (TextView) findViewById(R.id.btnRegister);
        String string = AppContext.getContext().getResources().getString(R.string.account_msisdn_login_desc);
        // A blank description string hides the view instead of showing empty text.
        if (string == null || string.trim().length() == 0) {
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(string.trim());
        }
        String countryCode = NetworkUtils.getCountryCode(this, this.syncProfile);
        this.countryCodeField.setText(countryCode);
        String msisdn = NetworkUtils.getMsisdn(this, new BooleanHolder());
        // For example, country code "33" and stored number "33612345678" give "612345678". A
        // number without that prefix, or a null code, is shown unchanged.
        String localNumber = msisdn != null && countryCode != null && msisdn.startsWith(countryCode) ? msisdn.substring(countryCode.length()) : msisdn;
        this.msisdnField.setText(localNumber);
        EditText editText = this.countryCodeField;
        RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        // When there is no remote config, the country code field stays editable, while the two
        // links below default to hidden.
        boolean isEnabledInConfig = remoteConfig != null ? remoteConfig.isEnabledInConfig("TelephoneCountryCode", true) : true;
        editText.setEnabled(isEnabledInConfig);
        remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        if (remoteConfig != null ? remoteConfig.isEnabledInConfig("AllowUserRegistration", false) : false) {
            // The label is wrapped in <u> so that the link text appears underlined.
            String html = "<u>" + AppContext.getContext().getResources().getString(R.string.btn_feature_user_registration) + "</u>";
            this.registerButton.setText(Html.fromHtml(html));
            this.registerButton.setOnClickListener(new UserRegistrationClickListener(this));
        } else {
            this.registerButton.setVisibility(View.GONE);
        }
        remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        if (remoteConfig != null ? remoteConfig.isEnabledInConfig("AllowGenericAction", false) : false) {
            String html = "<u>" + AppContext.getContext().getResources().getString(R.string.btn_feature_generic_action) + "</u>";
            this.genericButton.setText(Html.fromHtml(html));
            this.genericButton.setOnClickListener(new GenericActionClickListener(this));
        } else {
            this.genericButton.setVisibility(View.GONE);
        }
        if (AnalyticsTracker.instance == null && this != null) {
            AnalyticsTracker.initialize(this);
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
        // The event path tells a screen opened by the user apart from one opened automatically.
        if (analyticsTracker.enabled && EventTracker.trackingId != null) {
            String eventPath;
            if (this.manualMode) {
                eventPath = "mobileapp/msisdnlogin/open/user";
            } else {
                eventPath = "mobileapp/msisdnlogin/open/auto";
            }
            analyticsTracker.trackEvent(eventPath, analyticsTracker.actionUrlPrefix + eventPath, null, 0L);
        }
        // Error dialogs requested by the intent action appear only when a number is already
        // stored.
        String storedMsisdn = NetworkUtils.getMsisdn(this, null);
        if (storedMsisdn != null && !storedMsisdn.isEmpty()) {
            if ("com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_AUTH_ERROR_DIALOG".equals(getIntent().getAction())) {
                showUserNotFoundDialog();
            } else if ("com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_GENERIC_AUTH_ERROR_DIALOG".equals(getIntent().getAction())) {
                showGenericAuthFailureDialog();
            }
        }
    }

    /**
     * Runs when the progress dialog is cancelled. It only dismisses the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * A null result shows the general error toast. Otherwise -2 gives the connection-error toast,
     * -1 and unknown codes the generic failure toast, 1 the failure dialog, 10 the user-not-found
     * dialog and 1000 the main screen. 0 means success.
     */
    @Override
    public void httpDone(int requestCode, String result, int errorFlag) {
        Toast toast;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        Logger.writeTrace("ScreenRegistrationLogin: Authentication finished with response code: " + result);
        if (result == null) {
            toast = Toast.makeText(this, AppContext.getContext().getResources().getString(R.string.sync_result_general_error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // parseInt needs result to be a decimal integer string such as "0" or "-2".
        int responseCode = Integer.parseInt(result);
        switch (responseCode) {
            case -2:
                toast = Toast.makeText(this, AppContext.getContext().getResources().getString(R.string.alert_connection_error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            case -1:
                toast = Toast.makeText(this, AppContext.getContext().getResources().getString(R.string.auth_failed_generic), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            case 0:
                SharedPreferences.Editor edit;
                // On success, a login with a number different from the last logged-in one wipes
                // per-user state first. A login with no stored user keeps everything.
                SharedPreferences sharedPreferences = getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("logged_in_user", null);
                String msisdn = NetworkUtils.getMsisdn(this, null);
                // For example, stored "612345" and current "698765" trigger the wipe. Equal
                // numbers, or no stored number, skip it.
                if (!(string == null || string.equals(msisdn))) {
                    edit = getSharedPreferences("selectedCalendarStorageNew", Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    // This clears the same file read above, logged_in_user included, which is
                    // written again below.
                    edit = getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    edit = getSharedPreferences("stateStorage", Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    edit = getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    edit = getSharedPreferences("idleTimeStorage", Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.commit();
                    // These account settings are copied out before Default is replaced and then
                    // set on the fresh profile, so only they survive the switch of user.
                    int messageBackup = this.syncProfile.getMessageBackup();
                    int syncType = this.syncProfile.getSyncType();
                    int autoSync = this.syncProfile.getAutoSync();
                    int ndrFlag = this.syncProfile.getNdrFlag();
                    String phoneAccount = this.syncProfile.getPhoneAccount();
                    int maxObjSize = this.syncProfile.getMaxObjSize();
                    String login = this.syncProfile.getLogin();
                    String password = this.syncProfile.getPassword();
                    this.syncProfile = ConfigRegistry.getInstance(this).createProfile("Default");
                    this.syncProfile.setLogin(login);
                    this.syncProfile.setPassword(password);
                    this.syncProfile.setMessageBackup(messageBackup);
                    this.syncProfile.setSyncType(syncType);
                    this.syncProfile.setAutoSync(autoSync);
                    this.syncProfile.setNdrFlag(ndrFlag);
                    // A null phone account leaves the new profile's own value in place.
                    if (phoneAccount != null) {
                        this.syncProfile.setPhoneAccount(phoneAccount);
                    }
                    // setMaxObjSize takes a string, so the int is converted.
                    this.syncProfile.setMaxObjSize(Integer.toString(maxObjSize));
                    ConfigRegistry configRegistry = ConfigRegistry.getInstance(this);
                    ConfigValue configValue = this.syncProfile;
                    configRegistry.profiles.put(configValue.getProfileName(), configValue);
                    Hashtable flattenProfiles = ProfileSerializer.flattenProfiles(configRegistry.profiles);
                    configRegistry.store.saveProfiles(flattenProfiles);
                    // The media index is refreshed after the new profile has been saved.
                    MediaIndex.getInstance(this).refresh();
                }
                // sharedPreferences still refers to O3SISLauncherPrefs, so these values go into
                // the file that may have just been cleared.
                edit = sharedPreferences.edit();
                edit.putBoolean("hassub", true);
                edit.putString("logged_in_user", msisdn);
                edit.commit();
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                return;
            case 1:
                Logger.writeTrace("Authentication failed");
                showGenericAuthFailureDialog();
                return;
            default:
                switch (responseCode) {
                    case 10:
                        Logger.writeTrace("Authentication failed due to non-existant user");
                        showUserNotFoundDialog();
                        return;
                    // Marks that creation no longer requires authentication, then opens the main
                    // screen.
                    case 1000:
                        SharedPreferences.Editor edit2 = getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
                        edit2.putBoolean("auth_req_for_create", false);
                        edit2.commit();
                        openScreenMain();
                        return;
                    default:
                        toast = Toast.makeText(this, AppContext.getContext().getResources().getString(R.string.auth_failed_generic), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                }
        }
    }

    /**
     * Shows nothing when no number is stored or the screen is gone. The message includes the full
     * number, and tapping outside does not close the dialog.
     */
    private void showUserNotFoundDialog() {
        String msisdn = NetworkUtils.getMsisdn(this, null);
        if (msisdn != null && !msisdn.isEmpty() && !isFinishing() && !isDestroyed()) {
            String string = AppContext.getContext().getResources().getString(R.string.sync_result_auth_failed_user_nonexisting);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The resource string is a format pattern that takes the full number as its single
            // argument.
            builder.setMessage(String.format(string, new Object[]{NetworkUtils.getFullMsisdn(this)}));
            // Re-login is handled by DeclineAuthClickListener, and create by
            // EnableAuthClickListener.
            builder.setNegativeButton(AppContext.getContext().getResources().getString(R.string.btn_re_login), new DeclineAuthClickListener(this));
            builder.setPositiveButton(AppContext.getContext().getResources().getString(R.string.btn_create), new EnableAuthClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            showAlertDialog(dialog);
        }
    }

    /**
     * Shows the generic auth-failure dialog unless the screen is gone, directly rather than through
     * showAlertDialog. OK goes to AuthPromptClickListener.
     */
    private void showGenericAuthFailureDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String string = AppContext.getContext().getResources().getString(R.string.sync_result_auth_failed_generic);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(string);
        builder.setPositiveButton(AppContext.getContext().getResources().getString(R.string.btn_ok), new AuthPromptClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only a child result of RESULT_OK becomes this screen's result. Other results leave it
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
        }
    }

    /**
     * Drops the progress dialog when the screen pauses. A later httpDone then finds it null and
     * skips dismissing it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Same cleanup as onPause. Running it again does no harm because the field is already null
     * after the first run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Same cleanup as onPause, so the dialog never outlives the visible screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Login does not validate input here. It asks for the phone-state permission with request code
     * 70 and hands the outcome to PermissionResultHandler.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            requestPermissionWithRationale("android.permission.READ_PHONE_STATE", R.string.phone_permission_request_rationale, 70, new PermissionResultHandler(this));
        }
    }
}
