/*
 * Click listener that reads the AllowCOSChange value of the Default profile through RemoteConfig
 * and opens it with ACTION_VIEW.
 */
package app.sync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The class-of-service button: opens the operator's plan page, the value of the AllowCOSChange
 * feature, in the browser. Without a value nothing happens.
 */
final class CosButtonListener implements View.OnClickListener {
    private ScreenSettings activity;

    CosButtonListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(this.activity).profiles.get("Default");
        // The empty default turns a missing value into "", which the length check below treats as
        // no link.
        String link = RemoteConfig.getValue("AllowCOSChange", profile, "");
        if (link.length() > 0) {
            // When no installed app can view the link, startActivity throws
            // ActivityNotFoundException.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
