/*
 * Launcher activity that routes the user before any sync can happen. A missing or different stored
 * version sends the user to the welcome slides and closes this screen. Otherwise it opens the
 * terms screen when needed and starts the phone-state permission request, handing a
 * RequestSmsPermissionCallback that leads to the SMS step. The static helpers take the screen as
 * an argument so the listener classes built with it can drive a sync, a restore or a permission
 * step. onResume offers the optional update at most once, until clearUpdateDialog resets the
 * field.
 */
package com.cylevan.o3sis;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.sync.BaseActivity;
import app.sync.ConfigRegistry;
import app.sync.ConfigValue;
import app.sync.HostActivity;
import app.sync.Logger;
import app.sync.NetworkUtils;
import app.sync.OpenUrlListener;
import app.sync.PhonePermissionClickListener;
import app.sync.RequestSmsPermissionCallback;
import app.sync.RestoreActivity;
import app.sync.RestorePhonePermissionClickListener;
import app.sync.ScreenCancelListener;
import app.sync.ScreenMainDialogListener;
import app.sync.ScreenOkListener;
import app.sync.ScreenWelcomeWizards;
import app.sync.SyncConditions;
import app.sync.TermsAndConditionsActivity;
import app.sync.UpdateHelper;
import app.sync.UpdateManager;

import cg.mtn.mtnsauvegarde.R;

/**
 * The main screen and launcher: the Sync and Restore buttons. On first run or after an upgrade it
 * hands over to the welcome slides; it shows the terms when they are not yet accepted, asks for the
 * phone state and then the SMS permission, and offers an optional update.
 */
public class ScreenMain extends BaseActivity {
    private AlertDialog updateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        setTitle(getString(R.string.home));
        findViewById(R.id.btnSync).setOnClickListener(new PhonePermissionClickListener(this));
        findViewById(R.id.btnRestore).setOnClickListener(new RestorePhonePermissionClickListener(this));

        // The welcome slides record the version they were shown for (hasversion) and start this
        // screen again.
        SharedPreferences prefs = getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
        // Stays 0 if the package lookup fails. That mismatches any stored version other than 0, so
        // the slides are shown.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.writeTrace("ScreenMain: " + e.toString());
        }
        // Covers two cases. No hasversion at all is a first run, so isUpgrade is false. A
        // different stored code is an upgrade, so isUpgrade is true; for example, stored 41 with
        // installed 42 sends the upgrade slides.
        if (!prefs.contains("hasversion") || prefs.getInt("hasversion", 0) != versionCode) {
            Intent welcome = new Intent(this, ScreenWelcomeWizards.class);
            welcome.putExtra("ScreenWelcomeWizard.isUpgrade", prefs.contains("hasversion"));
            startActivity(welcome);
            // finish and return keep the rest of onCreate, including the permission request, from
            // running on this instance.
            finish();
            return;
        }

        if (!SyncConditions.isTandCaccepted(this)) {
            // The terms screen opens over this one without finishing it, and the permission
            // request below still starts right away.
            startActivity(new Intent(this, TermsAndConditionsActivity.class));
        }
        requestPermissionWithRationale(Manifest.permission.READ_PHONE_STATE,
                R.string.phone_permission_request_rationale, 70, new RequestSmsPermissionCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateDialog prevents a second dialog on later resumes. The isFinishing check keeps a
        // dialog off a window that is closing.
        if (updateDialog == null && !isFinishing()
                && UpdateManager.getInstance().state.isOptional()) {
            updateDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_optional_update_message)
                    .setPositiveButton(R.string.btn_update,
                            new OpenUrlListener(this, UpdateHelper.getDownloadUrl(this)))
                    .setNegativeButton(R.string.btn_later, new ScreenOkListener(this))
                    .setOnCancelListener(new ScreenCancelListener(this))
                    .create();
            showAlertDialog(updateDialog);
        }
    }

    /**
     * Forgets the optional update dialog, so the next resume offers the update again.
     */
    public static void clearUpdateDialog(ScreenMain screen) {
        screen.updateDialog = null;
    }

    /**
     * Asks for READ_SMS through BaseActivity's requestSmsPermission. It is static so callbacks
     * holding the screen can trigger it.
     */
    public static void requestSmsPermission(ScreenMain screen) {
        screen.requestSmsPermission(Manifest.permission.READ_SMS);
    }

    /**
     * Starts a manual sync, asking first when the battery is too low.
     */
    public static void syncNow(ScreenMain screen) {
        // Reads the Default profile to judge the battery. When that check fails, a confirm dialog
        // appears: Yes hands the screen to ScreenMainDialogListener, and No only closes the dialog
        // because its listener is null.
        if (NetworkUtils.isSyncAllowedByBattery(screen,
                (ConfigValue) ConfigRegistry.getInstance(screen).profiles.get("Default"))) {
            startManualSync(screen);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(screen)
                    .setMessage(R.string.conf_low_battery)
                    .setPositiveButton(R.string.btn_yes, new ScreenMainDialogListener(screen))
                    .setNegativeButton(R.string.btn_no, null)
                    .create();
            // An outside touch cannot close it, but the back key can still cancel it without
            // either answer.
            dialog.setCanceledOnTouchOutside(false);
            screen.showAlertDialog(dialog);
        }
    }

    public static void startManualSync(ScreenMain screen) {
        Intent intent = new Intent(screen, HostActivity.class);
        intent.putExtra("screensync_is_manual", true);
        screen.startActivity(intent);
    }

    public static void startRestore(ScreenMain screen) {
        screen.startActivity(new Intent(screen, RestoreActivity.class));
    }
}
