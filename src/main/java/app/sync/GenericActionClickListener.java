/*
 * Opens the generic-action link from the login screen. The URL is read from remote config under
 * "AllowGenericAction" for the screen's profile, with a fixed default, and passed to a VIEW
 * intent.
 */
package app.sync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class GenericActionClickListener implements View.OnClickListener {
    private ScreenAccount loginScreen;

    GenericActionClickListener(ScreenAccount screenAccount) {
        this.loginScreen = screenAccount;
    }

    @Override
    public final void onClick(View view) {
        String value = RemoteConfig.getValue("AllowGenericAction", this.loginScreen.syncProfile, "http://www.vendor.example");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(value));
        this.loginScreen.startActivity(intent);
    }
}
