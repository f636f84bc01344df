/*
 * Base activity that wraps each screen's layout in a drawer layout with a left side menu, styles
 * the action bar, tracks dialogs and a mandatory update dialog, and routes runtime permission
 * results. onCreate sets the theme from topLevel, installs the drawer shell and assigns the static
 * menu indexes. The subclass's setContentView(int) then inserts its layout and builds the drawer
 * toggle, and onPostCreate fills the menu in the order the indexes assume. MenuClickListener maps
 * a clicked position back to a screen through those indexes, so index assignment and entry order
 * must change together. Permission requests share one PermissionCallbacks field, replaced by the
 * latest non-null callback.
 */
package app.sync;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.util.ArrayList;

/**
 * This activity contains the custom sideslide menu, that is displayed in every
 * activity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Dialogs shown through showAlertDialog, each kept once; onDestroy dismisses those still
     * showing.
     */
    private ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
    /**
     * The one mandatory update dialog of this activity, null when none is showing, so
     * showMandatoryUpdateIfNeeded can replace it instead of stacking a second one.
     */
    private AlertDialog mandatoryUpdateDialog;
    private BroadcastHandler updateReceiver;
    /**
     * Read in onCreate and setContentView, so a subclass must set it before calling
     * super.onCreate: true gives the first-layer theme and the hamburger toggle, false gives the
     * second-layer theme, a back button and a drawer locked closed.
     */
    public boolean topLevel = true;
    /**
     * False until the first onPrepareOptionsMenu call, which only sets it; each later call toggles
     * the drawer.
     */
    private boolean drawerOpenedOnce = false;
    /**
     * Positions of the side menu entries, shared by every activity in the process; -1 means not
     * yet assigned, or, for accountIndex, that the account entry is left out.
     */
    protected static int homeIndex = -1;
    protected static int summaryIndex = -1;
    protected static int accountIndex = -1;
    protected static int settingsIndex = -1;
    protected static int helpIndex = -1;
    protected static int promotionIndex = -1;
    /**
     * Action bar background decoded once per process and reused by every later onCreate.
     */
    private static BitmapDrawable headerDrawable;
    private ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    private LinearLayout leftDrawer;
    /**
     * Static copy of the remote "MSISDNAuthOnly" flag, refreshed in each onCreate and read by
     * onPostCreate to decide whether the account entry is added.
     */
    private static boolean msisdnAuthOnly;
    private ListView menuList;
    /**
     * The subclass layout inflated in setContentView(int); once it is set, findViewById searches
     * only inside it.
     */
    private View contentView;
  /**
   * Receives the outcomes of requests 50 to 80. requestPermissionWithRationale replaces it only
   * when given a non-null callback, so a request made with null reports to whichever callback was
   * set last.
   */
  private PermissionCallbacks permissionCallback = new PermissionCallbacks();

    /***
     * Opens the settings screen, asking first for confirmation when roaming
     * without wifi.
     */
    static void openSettingsWithRoamingCheck(final BaseActivity activity) {
        // Confirmation is needed only when the roaming rule is enabled, no wifi is connected and
        // the device is roaming; in every other case settings opens directly. Both cancel paths of
        // the dialog are turned off, so it closes only through its buttons, and the method returns
        // here without starting ScreenSettings itself.
        if (SyncConditions.isRoamingEnabled()
                && !SyncConditions.isWifiConnected(activity)
                && SyncConditions.isRoaming(activity)) {
            final String warning = AppContext.getInstance().getResources()
                    .getString(R.string.conf_roaming_general_warning);
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(warning)
                    .setCancelable(false)
                    .setNegativeButton(AppContext.getInstance().getResources()
                                    .getString(R.string.btn_no),
                            new NegativeClickListener(activity))
                    .setPositiveButton(AppContext.getInstance().getResources()
                                    .getString(R.string.btn_yes),
                            new RoamingAcceptedListener(activity))
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        activity.startActivity(new Intent(activity, ScreenSettings.class));
    }

    /**
     * Request code 70 is routed by handlePermissionResult to onPhoneStatePermissionResult of the
     * PhonePermissionCallback passed here, which also becomes the shared callback for later
     * requests.
     */
    static void requestPhoneStatePermission(final BaseActivity activity) {
        activity.requestPermissionWithRationale(Manifest.permission.READ_PHONE_STATE,
                R.string.phone_permission_request_rationale,
                70,
                new PhonePermissionCallback(activity)
        );
    }

    /**
     * Empty hook that MenuClickListener runs before most of its navigations; subclasses override
     * it to act before another screen is started.
     */
    protected void prepareNavigation() {
    }

    /**
     * Requires onCreate to have installed the drawer shell, since content_frame, drawer_layout and
     * left_drawer are looked up in it. contentView is already assigned when these lookups run, so
     * they go through super.findViewById; the overridden findViewById would search only the new
     * layout. The layout is inflated without a parent and then added to content_frame.
     */
    @Override
    public void setContentView(int layoutResId) {

        contentView = LayoutInflater.from(this).inflate(
               layoutResId, null);

        // Fetch a handle to the left nav menu container
        drawerLayout = (DrawerLayout) super
                .findViewById(R.id.drawer_layout);

        FrameLayout contentController = (FrameLayout) super
                .findViewById(R.id.content_frame);
        // Stuff the content of this particular activity into the content holder
        contentController.addView(contentView);


        // Populate left side menu
        leftDrawer = (LinearLayout) super
                .findViewById(R.id.left_drawer);

        // The drawer background tiles menu_bg in both directions and is decoded again on each
        // call, unlike the cached header drawable.
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.menu_bg);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        leftDrawer.setBackgroundDrawable(bd);

        menuList = (ListView) leftDrawer
                .findViewById(R.id.menu_list_left);

        // Add an event handler to the list
        menuList.setOnItemClickListener(new MenuClickListener());

        // Decide which type of action bar buttons to display
        if (topLevel) {
            // Display hamburger button and page title
            drawerToggle = new ActionBarDrawerToggle(this,
                    drawerLayout, 0,
                    0);
            // Both branches build the same toggle, passing 0 for both accessibility strings; they
            // differ only in the drawer indicator and, for secondary pages, the back button and
            // the drawer locked closed.
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            // Display back button and page title
            drawerToggle = new ActionBarDrawerToggle(this,
                    drawerLayout, 0,
                    0);
            drawerToggle.setDrawerIndicatorEnabled(false);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true); // THIS is the back button
            // stuff

            // Disable drawer
            drawerLayout
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The listener is added for both kinds of page, so the toggle follows the drawer state
        // even while the drawer is locked.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Until setContentView(int) runs, lookups search the whole window; after that only the
     * subclass layout is searched, so drawer views such as the menu list or the version text must
     * be reached through leftDrawer or super.findViewById.
     */
    @Override
    public View findViewById(int viewId) {
        if (this.contentView == null)
            return super.findViewById(viewId);
        else
            return this.contentView.findViewById(viewId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies when the window is created,
        // which is why topLevel has to be set before this runs.
        if (topLevel)
        {
            setTheme(R.style.Theme_AppCompat_firstlayer);

        }
        else
        {
            setTheme(R.style.Theme_AppCompat_secondlayer);

        }
        super.onCreate(savedInstanceState);
        mandatoryUpdateDialog = null;
        // Both the platform and the support progress features are requested before
        // super.setContentView, since window features can only be requested before content is
        // added; the spinner then starts hidden.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Installs the drawer shell whose content_frame and left_drawer the overridden
        // setContentView(int) fills later.
        super.setContentView(R.layout.view_drawerlayout);
        setProgressBarIndeterminateVisibility(false);

        // Action bar styling is wrapped so that a missing support action bar or a failing resource
        // only writes a trace instead of ending onCreate.
        try {
            ActionBar ab = getSupportActionBar();
            ab.setDisplayOptions(ab.getDisplayOptions()
                    ^ ActionBar.DISPLAY_HOME_AS_UP);
            ab.setDisplayHomeAsUpEnabled(true); // THIS is the back button stuff
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            // The header tiles repeat horizontally and mirror vertically.
            if (headerDrawable == null) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.header);
                headerDrawable = new BitmapDrawable(getResources(), bm);
                headerDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                        Shader.TileMode.MIRROR);
            }
            ab.setBackgroundDrawable(headerDrawable);

        } catch (RuntimeException e) {
            Logger.writeTrace("PCBBaseActivity.onCreate:RuntimeException"
                    + e.getMessage() + e);
        }

        // Find out if we should just use the MSISDN as authentication
        final RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
        // A missing config counts as the flag being off.
        msisdnAuthOnly = config != null ? config.isEnabledInConfig(
                "MSISDNAuthOnly", false) : false;

        // The indexes are static, assigned on the first onCreate of the process and again when the
        // MSISDN-only flag has changed. They must
        // follow the order of the entries added in onPostCreate. With MSISDN-only: home 0, summary
        // 1, settings 2, help 3, promotion 4, and account -1; otherwise account is 2 and the rest
        // shift by one.
        if (homeIndex == -1 || (accountIndex == -1) != msisdnAuthOnly) {
            // The mismatch test catches a flag change in both directions: for example, account
            // sits at 2 while the flag has just turned true, so accountIndex != -1 differs from
            // true and every index is reassigned.
            int index = 0;
            homeIndex = index++;
            summaryIndex = index++;
            if (msisdnAuthOnly) {
                accountIndex = -1;
            } else {
                accountIndex = index++;
            }
            settingsIndex = index++;
            helpIndex = index++;
            promotionIndex = index++;
        }

        // Register a receiver for update state broadcasts
        updateReceiver = new BroadcastHandler(this);
        // The receiver only hears UpdateManager.ACTION_STATE_CHANGED inside the app process and is
        // unregistered in onDestroy; each onCreate registers a new one, so the pair must stay
        // balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter(UpdateManager.ACTION_STATE_CHANGED));
    }

    /**
     * Returning true consumes the up action here; secondary pages go back through
     * onOptionsItemSelected instead.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    /***
     * Shows the dialog and keeps track of it, so it can be dismissed when the
     * activity is destroyed.
     */
    public final void showAlertDialog(final AlertDialog dialog) {
        // A null dialog only writes a trace. Showing a dialog that is already tracked again does
        // not add a second list entry.
        if (dialog != null) {
            dialog.show();
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        } else {
            Logger.writeTrace("BaseActivity.showDialog:Unable to show dialog");
        }
    }

    // Custom classes used solely for side menu
    static final class MenuEntry {
        /**
         * Only one of icon and iconResId carries the image: the drawable constructor sets
         * iconResId to -1, and the resource constructor leaves icon null.
         */
        final String title;
        final Drawable icon;
        final int iconResId;

        public MenuEntry(final String title, final Drawable drawable) {
            this(title, drawable, -1);
        }

        public MenuEntry(final String title, final int drawableResourceId) {
            this(title, null, drawableResourceId);
        }

        private MenuEntry(final String title,
                                       final Drawable drawable,
                                       final int drawableResourceId) {
            this.title = title;
            icon = drawable;
            iconResId = drawableResourceId;
        }
    }

    /**
     * Backs the side menu list. items holds MenuEntry objects in the order onPostCreate adds them,
     * and a row's position doubles as its item id.
     */
    static final class MenuAdapter extends BaseAdapter {
        final ArrayList items;
        private BaseActivity activity;

        public MenuAdapter(final BaseActivity activity) {
            this.activity = activity;
            items = new ArrayList();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView,
                                  final ViewGroup parent) {
            View v;
            // A recycled row is refilled instead of being inflated again; both the text and the
            // icon are set on every call, so nothing from the row's previous entry remains.
            if (convertView == null) {
                v = LayoutInflater.from(activity).inflate(
                        R.layout.view_list_item, null);
            } else {
                v = convertView;
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.list_icon);
            TextView text1 = (TextView) v.findViewById(R.id.list_text);
            final MenuEntry menuEntry = (MenuEntry) items.get(position);
            // A drawable passed directly, such as an installed app's icon, takes precedence;
            // otherwise the drawable is loaded from iconResId.
            final Drawable drawable = menuEntry.icon != null ? menuEntry.icon
                    : activity.getResources()
                    .getDrawable(menuEntry.iconResId);
            text1.setText(((MenuEntry) items.get(position)).title);
            imageView.setImageDrawable(drawable);
            return v;
        }
    }

    /***
     * Marks the application as being in the background
     */
    @Override
    protected void onPause() {
        // Only the foreground flag is cleared here; the trace reports how many dialogs are
        // tracked, and onDestroy is where they are dismissed.
        super.onPause();
        AppContext appContext = (AppContext) getApplication();
        appContext.setForeground(false);
        Logger.writeTrace("Dismissing: " + dialogs.size() + " dialogs");

    }

    /***
     * Closes the left drawer
     */
    protected final void closeDrawer() {
        // Requires setContentView(int) to have run, since drawerLayout and leftDrawer are assigned
        // there.
        drawerLayout.closeDrawer(leftDrawer);

    }

    // add items into the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only top-level pages touch the drawer and the version text; secondary pages keep the
        // drawer locked closed.
        if (topLevel) {
            // The first call only sets the flag, while the menu is first built. Each later call
            // opens a closed drawer or closes an open one, so invalidating the options menu acts
            // as a drawer toggle.
            if (drawerOpenedOnce) {
                if (drawerLayout.isDrawerVisible(Gravity.LEFT))
                    drawerLayout.closeDrawer(Gravity.LEFT);
                else
                    drawerLayout.openDrawer(Gravity.LEFT);
            } else
                drawerOpenedOnce = true;

            // Setting correct version number

            final TextView title = (TextView) leftDrawer
                    .findViewById(R.id.txtVersion);

            // The version line is built from the version label, a piece produced by decodeString1,
            // the app version, a dot and the config's documentVersion; with no config, the last
            // part is appended as the text null.
            final StringBuffer text = new StringBuffer()
                    .append(AppContext.getInstance().getResources()
                            .getString(R.string.version));
            final byte base = keyBytes[4];
            text.append(decodeString1(base, (byte) (base - 1), keyBytes[4]).intern())
                    .append(NetworkUtils.getAppVersion(this)).append(".");
            final RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
            text.append(config != null ? config.documentVersion : null);

            title.setText(text.toString());
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Requires the subclass to have called setContentView(int) in its onCreate, because
        // drawerToggle and menuList are created there. syncState runs after instance state has
        // been restored, so the indicator matches the drawer.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();

        // Generate Left content menu
        final MenuAdapter leftMenuContents = new MenuAdapter(this);
        // Entries are added in exactly the order the static indexes assume: home, summary, account
        // unless MSISDN-only, settings, help, then the promotion entry when it is enabled. Adding,
        // removing or reordering an entry requires the same change to the index assignment in
        // onCreate.
        leftMenuContents.items.add(new MenuEntry(AppContext.getInstance()
                .getResources().getString(R.string.home),
                R.drawable.menuitem_drawable_home));
        leftMenuContents.items.add(new MenuEntry(AppContext.getInstance()
                .getResources().getString(R.string.summary),
                R.drawable.menuitem_drawable_summary));
        if (!msisdnAuthOnly) {
            leftMenuContents.items.add(new MenuEntry(AppContext.getInstance()
                    .getResources().getString(R.string.account),
                    R.drawable.menuitem_drawable_account));
        }
        leftMenuContents.items.add(new MenuEntry(AppContext.getInstance()
                .getResources().getString(R.string.settings),
                R.drawable.menuitem_drawable_settings));
        leftMenuContents.items.add(new MenuEntry(AppContext.getInstance()
                .getResources().getString(R.string.help),
                R.drawable.menuitem_drawable_help));

        final RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
        final boolean isCrossPromoEnabled = config != null ? config
                .isEnabledInConfig("CrossPromotional", false)
                : false;
        // The promotion entry shows the configured app's own label and icon when that package is
        // installed, and a default name and icon otherwise. The package name is the
        // "CrossPromotional" value of the "Default" profile, with an empty default.
        if (isCrossPromoEnabled) {
            final PackageManager packageManager = this.getPackageManager();
            // try getting the package name from config
            final String packageName = RemoteConfig.getValue(
                    "CrossPromotional", (ConfigValue) ConfigRegistry
                            .getInstance(this).profiles.get("Default"),
                    ""
            );
            ApplicationInfo packageInfo = null;
            try {
                // A missing package throws NameNotFoundException, which leaves packageInfo null
                // and selects the default entry below.
                packageInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // package doesnt exist on device.
            }
            if (packageInfo != null) {
                final String applicationName = (String) packageManager
                        .getApplicationLabel(packageInfo);
                final Drawable applicationIcon = packageManager
                        .getApplicationIcon(packageInfo);
                leftMenuContents.items.add(new MenuEntry(applicationName,
                        applicationIcon));
            } else {
                final String text = AppContext
                        .getInstance()
                        .getResources()
                        .getString(
                                R.string.cross_promotion_default_app_name);
                leftMenuContents.items.add(new MenuEntry(text,
                        R.drawable.menuitem_drawable_promotion));
            }

        }

        // Replaces any adapter set on the list before.
        menuList.setAdapter(leftMenuContents);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle needs the new configuration to redraw its indicator.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Secondary pages navigate back; on top level pages the drawer toggle
     * handles the app icon click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If this page is a secondary page, navigate back when up button is
        // pressed
        if (!topLevel) {
            // On a secondary page any item, not only the up button, goes back.
            onBackPressed();
            return true;
        }

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes only to the support action bar and super is not called; without an action
        // bar the call does nothing.
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppContext appContext = (AppContext) getApplication();
        // The foreground flag and the update check are refreshed on every resume, so a mandatory
        // update that became pending while the activity was stopped is shown when it returns.
        appContext.setForeground(true);
        showMandatoryUpdateIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that this activity's onCreate registered.
        super.onDestroy();
        // Unregister the update receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                updateReceiver);

        // Only dialogs that are still showing are dismissed; the list itself is left as it is.
        for (final Dialog dialog : dialogs) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.writeTrace("BaseActivity.onStop()");
        // The update dialog is dismissed on stop and is rebuilt by onResume if it is still needed.
        dismissUpdateDialog();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The permission names are ignored; the outcome depends only on the request code and on
        // whether every entry of grantResults is granted.
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Also called directly by requestPermissionWithRationale with a one-element granted array when
     * the permission is already held, so callbacks see the same path in both cases. Codes 50, 60,
     * 70 and 80 go to the contact, calendar, phone state and SMS callbacks, 90 only writes a
     * trace, and any other code is logged as unknown.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {

        switch (requestCode) {
            case 50: {
                permissionCallback
                        .onContactPermissionResult(PermissionUtils.allGranted(grantResults));
                break;
            }
            case 60: {
                permissionCallback
                        .onCalendarPermissionResult(PermissionUtils.allGranted(grantResults));
                break;
            }
            case 70: {
                permissionCallback
                        .onPhoneStatePermissionResult(PermissionUtils.allGranted(grantResults));
                break;
            }
            case 80: {
                permissionCallback
                        .onSmsPermissionResult(PermissionUtils.allGranted(grantResults));
                break;
            }
            case 90: {
                boolean permissionGranted = PermissionUtils.allGranted(grantResults);
                if (permissionGranted) {
                    Logger.writeTrace("Storage Access permission granted");
                } else {
                    Logger.writeTrace("Storage state permission denied");
                }
                break;
            }
            default: {
                Logger.writeTrace("Unknown permission request code: "
                        + requestCode);
            }
        }

    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that was created but is
     * hidden stays referenced.
     */
    private void dismissUpdateDialog() {
        if ((mandatoryUpdateDialog != null) && mandatoryUpdateDialog.isShowing()) {
            mandatoryUpdateDialog.dismiss();
            mandatoryUpdateDialog = null;

            Logger.writeTrace("Update dialog dismissed");
        }
    }

    /**
     * Shows or dismisses the mandatory update dialog as needed.
     */
    public void onMandatoryUpdateCheck() {
        Logger.writeTrace("Performing mandatory update check");
        showMandatoryUpdateIfNeeded();
    }

    /**
     * Reads the pending state from UpdateManager on each call, so one method both shows and hides
     * the dialog; an older dialog is dismissed first so that only one remains.
     */
    private void showMandatoryUpdateIfNeeded() {
        if (UpdateManager.getInstance().isMandatoryUpdatePending()) {
            Logger.writeTrace("Mandatory Update required. displaying alert");
            dismissUpdateDialog();
            final String url = UpdateHelper.getInstance().getDownloadUrl(this);
            mandatoryUpdateDialog =
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.alert_mandatory_update_message)
                            .setPositiveButton(
                                    AppContext.getInstance().getResources()
                                            .getString(R.string.btn_ok),
                                    null
                            ).create();
            // Both cancel paths are closed, so neither the back key nor a touch outside can remove
            // the dialog.
            mandatoryUpdateDialog.setCancelable(false);
            mandatoryUpdateDialog.setCanceledOnTouchOutside(false);
            mandatoryUpdateDialog.show();
            // The listener is set on the button after show() because AlertDialog creates its
            // buttons only when first shown. A listener set this way replaces the builder's
            // automatic dismiss, so pressing OK runs UpdateClickListener with the download url and
            // does not close the dialog itself.
            mandatoryUpdateDialog.getButton(Dialog.BUTTON_POSITIVE)
                    .setOnClickListener(new UpdateClickListener(this, url));
        } else {
            if ((mandatoryUpdateDialog != null) && mandatoryUpdateDialog.isShowing()) {
                Logger.writeTrace("Mandatory update not required. Dismissing dialog");
                mandatoryUpdateDialog.dismiss();
                mandatoryUpdateDialog = null;
            }
        }
    }

    /**
     * Maps a clicked position to an action through the static indexes. Clicking the entry for the
     * screen that is already open does nothing for home, settings, summary and account, while the
     * help and promotion entries act on every screen.
     */
    final class MenuClickListener implements AdapterView.OnItemClickListener {
        private BaseActivity activity;

        private MenuClickListener() {
            super();
            this.activity = BaseActivity.this;
        }


        @Override
        public final void onItemClick(AdapterView<?> adapterview, View view, int i,
                                      long l) {
            // The drawer closes before any branch runs, including clicks that end without
            // navigation.
            activity.closeDrawer();
            final BaseActivity activity2 = activity;
            Intent intent = new Intent(activity2, ScreenMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Example with the account entry present (home 0, summary 1, account 2, settings 3,
            // help 4, promotion 5): clicking 1 on ScreenMain passes this test, passes the settings
            // test since 1 != 3, and fails the summary test since 1 == 1 on a non-summary screen,
            // so ScreenMain and then ScreenSummary with MANUAL are started. Clicking 0 on
            // ScreenMain passes every test and returns at the promotion check.
            if ((activity2 instanceof ScreenMain)
                    || (i != BaseActivity.homeIndex)) {
                if ((activity2 instanceof ScreenSettings)
                        || (i != BaseActivity.settingsIndex)) {
                    if ((activity2 instanceof ScreenSummary)
                            || (i != BaseActivity.summaryIndex)) {
                        if (i != BaseActivity.helpIndex) {
                            if ((activity2 instanceof ScreenAccount)
                                    || (i != BaseActivity.accountIndex)) {
                                // Only the promotion entry continues from here; any other position
                                // that reaches this point, such as the current screen's own entry,
                                // ends without navigation.
                                if (i != BaseActivity.promotionIndex) {
                                    return;
                                }

                                final RemoteConfig config = (RemoteConfig) AccountHolder
                                        .getConfig();
                                final boolean isCrossPromoEnabled = config != null ? config
                                        .isEnabledInConfig(
                                                "CrossPromotional",
                                                false
                                        ) : false;
                                // The flag is read again at click time, so if the config no longer
                                // enables it, the click does nothing.
                                if (!isCrossPromoEnabled) {
                                    return;
                                }

                                // The same "CrossPromotional" value of the "Default" profile as in
                                // onPostCreate, with an empty default.
                                final String packageName = RemoteConfig
                                        .getValue(
                                                "CrossPromotional",
                                                (ConfigValue) ConfigRegistry.getInstance(
                                                        activity2)
                                                        .profiles.get("Default"),
                                                ""
                                        );

                                // An installed app is launched directly, without
                                // prepareNavigation. Otherwise a market: URI for the package is
                                // built and viewed by the final startActivity.
                                intent = activity.getPackageManager()
                                        .getLaunchIntentForPackage(packageName);
                                if (intent == null) {
                                    final String url = "market://details?id="
                                            + packageName;
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                } else {
                                    activity.startActivity(intent);
                                    return;
                                }
                            } else {
                                // ScreenMain is started first, then ScreenAccount with the MANUAL
                                // extra set to true through the final startActivity.
                                activity.prepareNavigation();
                                activity.startActivity(intent);
                                intent = new Intent(activity2, ScreenAccount.class);
                                intent.putExtra("MANUAL", true);
                            }
                        } else if (!NetworkUtils.isNetworkAvailable(activity2)) {
                            // Help needs a network; without one only a toast is shown and no
                            // screen is started.
                            NoConnectionToast.show(activity2);
                            return;
                        } else {
                            activity.prepareNavigation();
                            activity.startActivity(intent);
                            final RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
                            // A missing config or an unset "HelpURL" override gives an empty link.
                            String fullLink = config != null ? config
                                    .getOverride(
                                            "HelpURL", ""
                                    ) : "";

                            // Turn escaped "\n" sequences into line breaks
                            fullLink = fullLink.replace("\\n", "\n");
                            // Without a link there is nothing to view; the main screen stays.
                            if (fullLink.length() == 0) {
                                return;
                            }
                            intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(fullLink)
                            );
                        }
                    } else {
                        activity.prepareNavigation();
                        activity.startActivity(intent);
                        intent = new Intent(activity2, ScreenSummary.class);
                        intent.putExtra("MANUAL", true);
                    }

                } else {
                    // Opening settings needs a network only when settings are saved remotely;
                    // otherwise the check is skipped.
                    final RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
                    final boolean savedRemotely = config != null ? config
                            .isEnabledInConfig(
                                    "SettingsSavedRemotely",
                                    false
                            ) : false;
                    if (savedRemotely) {
                        if (!NetworkUtils
                                .isNetworkAvailable(activity2)) {
                            NoConnectionToast.show(activity2);
                            return;
                        }
                    }
                    activity.prepareNavigation();
                    activity.startActivity(intent);
                    // The phone state request follows the start of ScreenMain;
                    // PhonePermissionCallback receives its outcome, at once if the permission is
                    // already held.
                    requestPhoneStatePermission(activity);
                    return;
                }
            } else {
                activity.prepareNavigation();
            }

            activity.startActivity(intent);
        }
    }

    /**
     * CLEAR_TOP removes any activities above an existing ScreenMain in the task, and finish() ends
     * this activity in every case.
     */
    public void openScreenMain() {
        final Intent intent = new Intent(this, ScreenMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

  /**
   * Passes null as the callback, so the SMS outcome (code 80) goes to whichever
   * PermissionCallbacks was set last.
   */
  public final void requestSmsPermission(String permission) {
    requestPermissionWithRationale(permission, R.string.sms_permission_request_rationale,
            80, null);
  }

    /**
     * When the permission is already held, the granted result is reported at once and
     * synchronously. When it is missing, a rationale dialog is shown, and its listener carries the
     * permission and the request code on.
     */
    public final void requestPermissionWithRationale(final String permission, final int rationaleMessage,
                                                     final int requestCode, PermissionCallbacks callback) {
        if (callback != null)
            permissionCallback = callback;
        if (PermissionUtils.hasPermission(this, permission)) {
            handlePermissionResult(requestCode, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            final PermissionRequestClickListener rationaleCallback = new PermissionRequestClickListener(this, permission, requestCode);
            PermissionUtils.showPermissionDialog(this, rationaleMessage, rationaleCallback);
        }

    }

    /**
     * Byte data read only by decodeString1.
     */
    private static final byte[] keyBytes = new byte[]{111, 22, -43, -6, 0};

    // Decodes a string stored in keyBytes
    private static String decodeString1(final short count, final int offset, final byte base) {
        // Fills an array of count * 3 + 2 bytes. It starts from a value derived from base and adds
        // each following keyBytes entry minus 26, with the first read at offset + 5, so the
        // arguments must keep every read inside keyBytes. The bytes become a String through the
        // String(byte[], int) constructor with a high byte of 0.
        int value = 58 - base * 3;
        byte[] data = keyBytes;
        int outIndex = 0;
        int dataIndex = offset + 4;
        int length = count * 3 + 2;
        byte[] out = new byte[length];
        while (true) {
            dataIndex++;
            int current = outIndex;
            outIndex++;
            out[current] = (byte) value;
            if (outIndex == length) {
                return new String(out, 0);
            }
            value = data[dataIndex] + value - 26;
        }
    }

}
