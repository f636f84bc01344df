/*
 * Screen with a single OK button; pressing OK finishes it, and finishing always launches
 * ScreenAccount first.
 */
package app.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cg.mtn.mtnsauvegarde.R;

public class RequestPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class runs its
        // onCreate.
        topLevel = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_request_password);

        Logger.writeTrace("SWITCHING TO REQUEST PASSWORD SCREEN");
        okButton = (Button)findViewById(R.id.btnOK);

        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        if(v == okButton){
            finish();
        }
    }

    @Override
    public void finish(){
        Intent i = new Intent(this, ScreenAccount.class);
        startActivity(i);
        super.finish();
    }

    @Override
    protected void onStop() {
        // Calls the base finish directly and skips the override, so a screen that is stopped
        // closes without opening ScreenAccount.
        super.finish();
        super.onStop();
    }
}
