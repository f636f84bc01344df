/*
 * Terms screen. The checkbox listener toggles the Continue button, the button's listener finishes
 * the activity, and finish() persists the acceptance and reports it to analytics.
 */
package app.sync;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import cg.mtn.mtnsauvegarde.R;

/**
 * The terms of the service. Continue is enabled only while the accept box is checked; leaving the
 * screen with the box checked records the acceptance (O3SISLauncherPrefs.tnc_accepted).
 */
public class TermsAndConditionsActivity extends BaseActivity {
    Button continueButton;
    private CheckBox acceptBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        topLevel = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_terms);
        setTitle(getString(R.string.terms_title));

        continueButton = (Button) findViewById(R.id.btnContinue);
        // Disabled at start, so an unchecked box can never reach finish through Continue. The back
        // key still calls finish, which then records nothing.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new FinishOnClickListener(this));
        acceptBox = (CheckBox) findViewById(R.id.chkAcceptTerms);
        acceptBox.setOnCheckedChangeListener(new EnableOnCheckedListener(this));
    }

    @Override
    public void finish() {
        // The null check covers finish being called before onCreate has assigned the box.
        if (acceptBox != null && acceptBox.isChecked()) {
            getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("tnc_accepted", true).commit();
            // Created on demand so that trackTncChecked never runs on a null instance.
            if (AnalyticsTracker.instance == null) {
                AnalyticsTracker.initialize(this);
            }
            AnalyticsTracker.instance.trackTncChecked();
        }
        super.finish();
    }
}
