/*
 * Fires a view intent for the stored url each time the button is pressed. FLAG_ACTIVITY_NEW_TASK
 * lets the handling app start as its own task from this activity.
 */
package app.sync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The mandatory update dialog's button: opens the download url. The dialog stays up.
 */
final class UpdateClickListener implements View.OnClickListener {
    private BaseActivity activity;
    private String url;

    UpdateClickListener(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
