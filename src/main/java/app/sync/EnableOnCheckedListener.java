/*
 * Ties the terms activity's continue button to a checkable control, so the button is enabled
 * exactly while the control is checked.
 */
package app.sync;

import android.widget.CompoundButton;

final class EnableOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private TermsAndConditionsActivity activity;

    EnableOnCheckedListener(TermsAndConditionsActivity termsAndConditionsActivity) {
        this.activity = termsAndConditionsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.continueButton.setEnabled(isChecked);
    }
}
