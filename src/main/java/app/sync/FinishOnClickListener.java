/*
 * Click handler that closes the terms and conditions activity by calling finish on it.
 */
package app.sync;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    private TermsAndConditionsActivity activity;

    FinishOnClickListener(TermsAndConditionsActivity termsAndConditionsActivity) {
        this.activity = termsAndConditionsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
