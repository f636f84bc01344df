/*
 * Shows the outcome of a finished sync: it tells SyncManager the sync is over, then uses the
 * "Default" profile and the intent extras to set a message, a result icon and per-type change
 * lines. For statuses 0 and 13 it adds one line each for contacts and appointments when the server
 * enables that type and the last sync changed at least one record, hiding the stats area if none
 * was added. It then chooses between a try-again and a details button from the remote auto-retry
 * settings and the status. The hadChange field is set by addResultLine and read afterwards in
 * onCreate.
 */
package app.sync;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SyncResultActivity extends BaseActivity {
  HashMap<Integer, Boolean> refreshOptions;
  boolean refreshData;
  /**
   * Auto-retry delays read from remote config; index 0 must be positive for retry to be offered,
   * and the field is null when reading them failed.
   */
  int[] pendingCounts;
  private ConfigValue syncProfile;
  private boolean hadChange;
  private boolean isManual;

  public static final String textExtraKey =
      SyncResultActivity.class.getName() + ".EXTRA_TEXT_TO_DISPLAY";
  public static final String syncStatusExtraKey =
      SyncResultActivity.class.getName() + ".EXTRA_SYNC_STATUS";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the value is in place while the base class sets itself up.
    topLevel = false;

    super.onCreate(savedInstanceState);

    Logger.writeTrace("SWITCHING TO SYNC RESULT SCREEN");

    setContentView(R.layout.screen_sync_result);

    // Created here if absent so finishSync can always be called on arriving at this screen.
    if (SyncManager.instance == null) {
      SyncManager.instance = new SyncManager();
    }

    SyncManager.instance.finishSync(this);

    ConfigRegistry configReg = ConfigRegistry.getInstance(this);
    syncProfile = (ConfigValue) configReg.profiles.get("Default");

    // Without a "Default" profile the layout stays bare, with no text, icon or button listeners.
    if (syncProfile != null) {
      LinearLayout statsLayout = (LinearLayout) findViewById(R.id.statsLayout);
      ImageView resultIcon = (ImageView) findViewById(R.id.SyncResult);
      TextView label = (TextView) findViewById(R.id.txtSyncInfo);

      Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
      // With no extras the message is the empty string.
      String exceptionMsg = (extras != null) ? extras.getString(textExtraKey) : "";
      // Without extras the reads below find empty ones and take their defaults.
      if (extras == null) getIntent().putExtras(new Bundle());

      label.setText(exceptionMsg);

      RetryClickListener lnr = new RetryClickListener(this);
      Button okButton = (Button) findViewById(R.id.btnOK);
      okButton.setOnClickListener(lnr);

      Button detailsButton = (Button) findViewById(R.id.btn_details);
      detailsButton.setOnClickListener(lnr);

      Button tryAgainButton = (Button) findViewById(R.id.btn_try_again);
      tryAgainButton.setOnClickListener(lnr);

      // getInt returns 0 for a missing key, so empty extras give status 0 and icon resource 0.
      int status = getIntent().getExtras().getInt(syncStatusExtraKey);
      resultIcon.setImageResource(getIntent().getExtras().getInt("syncResultImageId"));

      refreshData = getIntent().getExtras().getBoolean("screenendofsync_refresh", false);
      // getSerializable returns null when the key is missing, so refreshOptions can be null.
      refreshOptions =
          (HashMap<Integer, Boolean>)
              getIntent().getExtras().getSerializable("screenendofsync_refresh_options");

      isManual = getIntent().getExtras().getBoolean("screenendofsync_is_manual", false);

      // Reset before the result lines are added; addResultLine sets it whenever it shows a line.
      this.hadChange = false;

      Logger.writeTrace("weHadAtLeastOneChange=" + this.hadChange);
      Logger.writeTrace("syncStatus=" + status);

      // Only statuses 0 and 13 show the statistics; any other status hides the stats area and
      // keeps the message from the extras.
      if ((status == 0) || (status == 13)) {
        RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
        // Server enablement is checked here and again inside getSummaryText; both must pass for a
        // line to appear.
        boolean enabledInServer =
            config != null
                && config.isEnabledInServer(
                    (String) SyncFlags.dataTypeNames.get(new Integer(1)));
        if (enabledInServer) {
          String statText = getSummaryText(1, R.string.sync_result_contacts_updated);
          addResultLine(statsLayout, statText);
        }

        config = (RemoteConfig) AccountHolder.getConfig();
        enabledInServer =
            config != null
                && config.isEnabledInServer(
                    (String) SyncFlags.dataTypeNames.get(new Integer(2)));
        if (enabledInServer) {
          String statText = getSummaryText(2, R.string.sync_result_appointments_updated);
          addResultLine(statsLayout, statText);
        }

        Logger.writeTrace("weHadAtLeastOneChange=" + this.hadChange);
        if (!this.hadChange) {
          LinearLayout statsParent = (LinearLayout) findViewById(R.id.statsLayoutParent);
          statsParent.setVisibility(LinearLayout.GONE);

          // The message becomes the up-to-date text only when HostActivity reports status 0;
          // otherwise the message from the extras stays.
          if (HostActivity.getSyncStatus() == 0) {
            label.setText(
                AppContext.getInstance().getResources().getString(R.string.sync_result_data_uptodate));
          }
        }
      } else {
        Logger.writeTrace("syncStatus=" + status);
        LinearLayout statsParent = (LinearLayout) findViewById(R.id.statsLayoutParent);

        statsParent.setVisibility(LinearLayout.GONE);
      }

      // Logs, per item, the sum of the six added, deleted and updated counters, or 0 if the item
      // was not in the last sync; failure counts are left out. An item with 3 client adds and 1
      // server delete logs "<clientDb>:4".
      if (Logger.tracingEnabled) {
        StringBuffer sb = new StringBuffer();
        sb.append("SUMMARY  ");
        Enumeration items = syncProfile.getDataStoreItemList().elements();
        while (items.hasMoreElements()) {
          int totalItems = 0;
          SyncItem dsi = (SyncItem) items.nextElement();

          if (dsi.wasIncludedInLastSync()) {
            totalItems = dsi.getClientAdded() + dsi.getServerAdded()
                + dsi.getClientDeleted() + dsi.getServerDeleted()
                + dsi.getClientUpdated() + dsi.getServerUpdated();
          }

          sb.append("\n").append(dsi.getClientDb()).append(':').append(totalItems);
        }
        // Logging is switched on just for this call and left off afterwards, whatever its earlier
        // value.
        SyncLog.isLogging = true;
        SyncLog.debug(sb.toString());
        SyncLog.isLogging = false;
      }

      RemoteConfig retryConfig = (RemoteConfig) AccountHolder.getConfig();
      // Starts from the "SyncAutoRetry" config flag, defaulting to false, and is false when there
      // is no config.
      boolean AUTO_RETRY_ON =
          retryConfig != null && retryConfig.isEnabledInConfig("SyncAutoRetry", false);
      if (AUTO_RETRY_ON) {
        try {
          // Retry stays on only if the sync was manual, the first delay is positive and the status
          // is 4 or 5; any RuntimeException while reading the delays, such as an empty array,
          // turns it off.
          this.pendingCounts = RemoteConfig.getAutoRetryDelays(syncProfile);
          int lim = this.pendingCounts[0];
          AUTO_RETRY_ON = (this.isManual) && (lim > 0);
          if ((status != 5) && (status != 4)) {
            AUTO_RETRY_ON = false;
          }
        } catch (RuntimeException e) {
          this.pendingCounts = null;
          AUTO_RETRY_ON = false;
        }
      }

      // Exactly one of the details and try-again buttons is visible.
      if (AUTO_RETRY_ON) {
        detailsButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
      } else {
        detailsButton.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A null text means nothing to show, so no view is added and hadChange stays as it was.
   */
  private void addResultLine(LinearLayout statsLayout, String statText) {
    if (statText != null) {
      this.hadChange = true;
      TextView tv = new TextView(this);
      tv.setText(statText);
      tv.setPadding(5, 5, 5, 5);
      tv.setTextSize(17.0F);
      tv.setGravity(Gravity.CENTER);
      int txtColor = getResources().getColor(R.color.color_text_default);
      tv.setTextColor(txtColor);
      statsLayout.addView(tv);
    }
  }

  /**
   * Returns the text of resource msgTxtRsc when the item of profileType exists, its type is
   * enabled on the server, it was in the last sync and its added, deleted and updated counters sum
   * above zero, else null. For example 2 client adds and 1 server update give 3, so the text is
   * returned; an item with only failures gives null.
   */
  private String getSummaryText(int profileType, int msgTxtRsc) {
    StringBuilder sb = null;

    SyncItem dsi = findItemByType(this.syncProfile.getDataStoreItemList(), profileType);
    // No item of this type on the phone: nothing to count.
    if (dsi == null) return null;

    int dt = dsi.getDataType();

    RemoteConfig config = (RemoteConfig) AccountHolder.getConfig();
    boolean enabledInServer =
        config != null
            && config.isEnabledInServer(
                (String) SyncFlags.dataTypeNames.get(new Integer(dt)));
    if (enabledInServer) {
      Logger.writeTrace("database:" + msgTxtRsc);
      Logger.writeTrace("AC" + dsi.getClientAdded());
      Logger.writeTrace("AS" + dsi.getServerAdded());
      Logger.writeTrace("UC" + dsi.getClientUpdated());
      Logger.writeTrace("US" + dsi.getServerUpdated());
      Logger.writeTrace("DC" + dsi.getClientDeleted());
      Logger.writeTrace("DS" + dsi.getServerDeleted());
      Logger.writeTrace("FC" + dsi.getClientFailed());
      Logger.writeTrace("FS" + dsi.getServerFailed());
      Logger.writeTrace("dsi.isIncludedInLastSync()=" + dsi.wasIncludedInLastSync());

      if (dsi.wasIncludedInLastSync()) {
        int total = 0;

        total += dsi.getClientAdded();
        total += dsi.getServerAdded();

        total += dsi.getClientDeleted();
        total += dsi.getServerDeleted();

        total += dsi.getClientUpdated();
        total += dsi.getServerUpdated();

        if (total > 0) {
          sb =
              new StringBuilder(
                  AppContext.getInstance().getResources().getString(msgTxtRsc));
        }
      }
    }
    if (sb == null) {
      return null;
    }

    return sb.toString();
  }

  /**
   * Returns the first item with a matching data type in enumeration order, or null when none
   * matches or the table is empty.
   */
  private static SyncItem findItemByType(Hashtable items, int profileType) {
    Enumeration e = items.elements();
    while (e.hasMoreElements()) {
      SyncItem item = (SyncItem) e.nextElement();
      if (item.getDataType() == profileType) {
        return item;
      }
    }
    return null;
  }
}
