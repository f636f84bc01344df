/*
 * Opens the user-registration URL from remote config, with a fixed default, in a VIEW intent, but
 * only when a network is available. Otherwise it shows the no-connection toast.
 */
package app.sync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UserRegistrationClickListener implements View.OnClickListener {
    private ScreenAccount loginScreen;

    UserRegistrationClickListener(ScreenAccount screenAccount) {
        this.loginScreen = screenAccount;
    }

    @Override
    public final void onClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this.loginScreen)) {
            // Uses the same lookup as the generic action, keyed by "AllowUserRegistration".
            String value = RemoteConfig.getValue("AllowUserRegistration", this.loginScreen.syncProfile, "http://www.vendor.example");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(value));
            this.loginScreen.startActivity(intent);
            return;
        }
        NoConnectionToast.show(this.loginScreen);
    }
}
