/*
 * When the broadcast's UID extra is this app's own, moves a session id kept in plain shared
 * preferences into the default profile's config value and deletes the plain entry; otherwise, or
 * with no stored id, it only logs.
 */
package com.cylevan.o3sis.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.sync.ConfigRegistry;
import app.sync.ConfigValue;
import app.sync.Logger;

public class OnAppUpdatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.writeTrace("OnAppUpdatedReceiver.onReceive");
        Bundle bundle = intent.getExtras();
        int uid = bundle.getInt(Intent.EXTRA_UID);

        if(android.os.Process.myUid() == uid){
            Logger.writeTrace("OnAppUpdatedReceiver: Application is Updated. Checking if session id exists in unencrypted form");
            SharedPreferences pref = context.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);

            // The empty default makes a missing key and a stored empty string both count as no id.
            String httpsSid = pref.getString("https_sid", "");

            if(httpsSid != null && !httpsSid.isEmpty()){
                Logger.writeTrace("OnAppUpdatedReceiver: old sid detected. Migrating it to store securely");
                ConfigRegistry configRegistry = ConfigRegistry.getInstance(context);

                ConfigValue configValue = (ConfigValue) configRegistry.profiles.get("Default");

                //store the sid securely
                configValue.setHttpsSid(context, httpsSid);

                //delete the unsecured stored session id
                SharedPreferences.Editor editor = context.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
                // Removal comes after setHttpsSid, so if that call throws the plain entry stays
                // and a later broadcast retries; commit writes synchronously.
                editor.remove("https_sid");
                editor.commit();
            } else {
                Logger.writeTrace("OnAppUpdatedReceiver: old sid doesn't exists");
            }
        }
    }
}
