/*
 * Shows a welcome slideshow in a ViewPager that advances every three seconds. When Get Started is
 * tapped, it records the installed version code and opens ScreenMain. onCreate picks the base or
 * upgrade slide set and requests write permissions for the data types the server config enables.
 * AutoSlideTask and WizardPageChangeListener share currentPage. onResume starts the tick chain and
 * onPause cuts it.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ScreenWelcomeWizards extends Activity implements View.OnClickListener {
    private DrawableSlideAdapter adapter;
    int currentPage = 0;
    private Handler handler;
    private final WizardPageChangeListener pageChangeListener = new WizardPageChangeListener(this);
    private ViewPager viewPager;
    private AutoSlideTask autoSlideTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_welcome_wizards);
        this.viewPager = (ViewPager) findViewById(R.id.wizardsViewsPager);
        this.handler = new Handler();
        this.autoSlideTask = new AutoSlideTask();
        // Base slides load first, and an upgrade launch replaces them. If the upgrade set is empty
        // the result is null and no adapter is set, even when base slides exist.
        int[] imagesArrayIds = loadWizardImages("welcome_base_");
        ((Button) findViewById(R.id.btnGetStarted)).setOnClickListener(this);
        if (getIntent().getBooleanExtra("ScreenWelcomeWizard.isUpgrade", false)) {
            imagesArrayIds = loadWizardImages("welcome_upgrade_");
        }
        if (imagesArrayIds != null) {
            this.adapter = new DrawableSlideAdapter(imagesArrayIds, this);
            this.viewPager.setAdapter(this.adapter);
        }
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        ArrayList<String> permissions = new ArrayList<>();
        RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
        // Each permission is added only when the server config enables its data type and the
        // permission is not yet held.
        if (config != null && config.isEnabledInServer(DataTypeIds.typeIds.get(new Integer(1))) && !PermissionUtils.hasPermission(this, "android.permission.WRITE_CONTACTS")) {
            permissions.add("android.permission.WRITE_CONTACTS");
        }
        RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
        if (remoteConfig != null && remoteConfig.isEnabledInServer(DataTypeIds.typeIds.get(new Integer(2))) && !PermissionUtils.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
            permissions.add("android.permission.WRITE_CALENDAR");
        }
        // Nothing is requested when the list is empty; code 40 ties the answer to
        // onRequestPermissionsResult.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 40);
        }
    }

    // Collects the drawables named prefix1, prefix2, ... until the first missing one.
    private int[] loadWizardImages(String prefix) {
        int[] imageIds = null;
        // The number of platform drawable fields only caps the loop; it is unrelated to how many
        // slides exist.
        Field[] fields = android.R.drawable.class.getFields();
        ArrayList identifiers = new ArrayList();
        int i = 1;
        while (i <= fields.length) {
            try {
                // getIdentifier returns 0 for a missing name, so the first gap ends the scan. With
                // prefix1 to prefix3 present and prefix4 absent, three ids come back and later
                // numbers are never tried.
                int identifier = getResources().getIdentifier(prefix + i, "drawable", getPackageName());
                if (identifier > 0) {
                    identifiers.add(Integer.valueOf(identifier));
                    i++;
                } else {
                    i = fields.length + 1;
                }
            } catch (Exception e) {
                // A failed lookup skips that number and the scan goes on.
                e.printStackTrace();
                i++;
            }
        }
        // Returns null rather than an empty array when no slide exists.
        if (identifiers.size() > 0) {
            imageIds = new int[identifiers.size()];
            for (int j = 0; j < identifiers.size(); j++) {
                imageIds[j] = ((Integer) identifiers.get(j)).intValue();
            }
        }
        return imageIds;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first slide change comes three seconds after resuming.
        this.handler.postDelayed(this.autoSlideTask, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending task breaks the self-reposting chain, so slides stay put while
        // paused.
        this.handler.removeCallbacks(this.autoSlideTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only logged; a denial does not stop the wizard.
        if (requestCode == 40) {
            if (PermissionUtils.allGranted(grantResults)) {
                Logger.writeTrace("ScreenWelcomeWizards.onRequestPermissionsResult:Permissions granted");
            } else {
                Logger.writeTrace("All/at-least one permission not granted");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetStarted) {
            SharedPreferences.Editor editor = getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
            try {
                // If the package lookup fails, nothing is written or committed, but the user still
                // moves on to ScreenMain.
                editor.putInt("hasversion", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                editor.commit();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.writeTrace("ScreenWelcomeWizard: " + e.toString());
            }
            startActivity(new Intent(this, ScreenMain.class));
            finish();
        }
    }

    final class AutoSlideTask implements Runnable {
        private ScreenWelcomeWizards activity = ScreenWelcomeWizards.this;

        private AutoSlideTask() {
        }

        @Override
        public final void run() {
            // Without slides there is no adapter and nothing to advance.
            if (this.activity.adapter == null) {
                // Returning here also skips the repost, so the tick chain ends.
                return;
            }
            // Wraps to the first slide: with three slides, page 2 becomes 3, which resets to 0.
            this.activity.currentPage = this.activity.currentPage + 1;
            if (this.activity.currentPage >= this.activity.adapter.getCount()) {
                this.activity.currentPage = 0;
            }
            this.activity.viewPager.setCurrentItem(this.activity.currentPage, true);
            // Each run schedules the next one three seconds later until onPause removes it.
            ScreenWelcomeWizards.this.handler.postDelayed(this, 3000);
        }
    }
}
