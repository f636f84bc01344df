/*
 * Gathers the device and network helpers the sync code calls. The instance methods answer
 * DeviceInfo from telephony, Build and localized config. The static ones check Wi-Fi, mobile data
 * and roaming, post notifications, gate sync on battery level, and manage login and phone-number
 * state. The phone number, country code and auth values share one private preferences file, while
 * the last notification time lives in a second file. getMsisdn, saveMsisdn and getFullMsisdn all
 * strip or add the code from getCountryCode, which prefers the stored preference and falls back to
 * the Default profile's TelephoneCountryCode.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Device and connectivity helpers, and a DeviceInfo whose device id is the telephony device id and
 * whose model is the manufacturer and model.
 */
public final class NetworkUtils implements DeviceInfo {
	/**
	 * Held for the telephony lookup in getDeviceId; the static helpers take their own Context
	 * instead.
	 */
	private Context context;
    /**
     * The constructor
     * @param context Context
     */
	public NetworkUtils(Context context){this.context = context;}
    /**
     * Retrieves the app version from manifest
     * @param c Context
     * @return App version
     */
    public static String getAppVersion(Context c) {
        // Returns the manifest versionName, or "unknown" when the package manager cannot find this
        // package.
        PackageManager pm = c.getPackageManager();
        String appVersion = "unknown";
        try {
            PackageInfo pInfo = pm.getPackageInfo(c.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }
    @Override public final String getDeviceId() {
		// Falls back to ProxyUtils.HASHED_KEY when the telephony service reports no device id.
		String imei = ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); if (imei == null) imei = ProxyUtils.HASHED_KEY;
		// The id is written to the trace log in full, fallback included.
		Logger.writeTrace("DEVICE IMEI: " + imei);
		return imei;
	}
	/**
	 * Logs a block of build details and returns manufacturer and model joined by " - ":
	 * manufacturer "M" and model "X" give "M - X".
	 */
	@Override public final String getModel() {
		String manufacturer = Build.MANUFACTURER;
		Logger.writeTrace("------------- DEVICE INFORMATION ----------------");
		Logger.writeTrace("DEVICE: " + Build.DEVICE);
		Logger.writeTrace("MANUFACTURER: " + manufacturer);
		Logger.writeTrace("MODEL: " + Build.MODEL);
		Logger.writeTrace("FIRMWARE: " + Build.VERSION.RELEASE);
		Logger.writeTrace("-------------------------------------------------");
		return (manufacturer + " - " + Build.MODEL);
	}
	/**
	 * Looked up as the localized "Manufacturer" string, with a fixed default when none is
	 * configured.
	 */
	@Override public final String getManufacturer() {
		return RemoteConfig.getLocalizedString("Manufacturer", "ExampleSync - Android2");
	}
	
	/**
	 * Wi-Fi counts only when the radio is enabled and the active network is a connected Wi-Fi
	 * network. With Wi-Fi on but mobile data active, this returns false.
	 */
	public static boolean isWifiConnected(Context c) {
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			Logger.writeTrace("WiFi connected? false");
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
			Logger.writeTrace("WiFi connected? true");
			return true;
		}
		Logger.writeTrace("WiFi connected? false");
		return false;
	}
	
	/**
	 * True only when the active network is a connected mobile network; no active network gives
	 * false.
	 */
	public static boolean isApnConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean ret = ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE));
        Logger.writeTrace("Are we connected to an APN? "+ret);
        return ret;
	}
	
	/**
	 * Mobile is checked first, so when it is connected the Wi-Fi check and its log line are
	 * skipped.
	 */
	public static boolean isNetworkAvailable(Context c) {
		boolean isNetworkAvailable = (isApnConnected(c) || isWifiConnected(c));
		Logger.writeTrace("isNetworkAvailable: " + isNetworkAvailable);
		return isNetworkAvailable;
	}
	
	public static void addNotificationBarItem(int iconId, Context c, int notificationId, String title, String alertMessage, Class<?> activityClass) {
		NetworkUtils.addNotificationBarItemWithExtras(iconId, c, notificationId, title, alertMessage, activityClass, null);
	}

	/**
	 * Any earlier notification with the same id is cancelled first, together with one fixed id;
	 * cancel failures are ignored.
	 */
	public static void addNotificationBarItemWithExtras(int iconId, Context c, int notificationId, String title, String alertMessage, Class<?> activityClass,
			Hashtable<String,Object> extras) {
		Logger.writeTrace("ADDING NOTIFICATION BAR ITEM: id=" + notificationId + ", title=" + title + ", message=" + alertMessage);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager)c.getSystemService(ns);
		try {
			notificationManager.cancel(notificationId);
			notificationManager.cancel(23565255);
		} catch (Exception e) {}
		long when = System.currentTimeMillis();
		Intent i = new Intent(c, activityClass);
		// Only Integer, Boolean and int[] extras are copied; values of other types are dropped
		// without notice.
		if (extras != null)
			for(String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof Integer)
					i.putExtra(key, ((Integer)value).intValue());
				else if (value instanceof Boolean)
					i.putExtra(key, ((Boolean)value).booleanValue());
				else if (value instanceof int[])
					i.putExtra(key, (int[])value);
			}
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification aimed at the same
		// activity share one PendingIntent. The latest call's extras therefore replace those of
		// earlier notifications still shown.
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
		Notification notification = builder.setTicker(alertMessage).setSmallIcon(iconId).setWhen(when)
				.setContentTitle(title)
				.setContentText(alertMessage)
				.setContentIntent(contentIntent)
				.build();
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Wi-Fi always counts as not roaming. Otherwise roaming needs both the telephony roaming flag
	 * and differing SIM and network country codes, so roaming inside the SIM's own country gives
	 * false.
	 */
	public static boolean isRoaming(Context c) {
		if (NetworkUtils.isWifiConnected(c)) {
			Logger.writeTrace("Are we roaming? NO, using WiFi");
			return false;
		}
		TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		if (!telephonyManager.isNetworkRoaming()) {
			Logger.writeTrace("Are we roaming? NO");
			return false;
		}
		String simCountry = telephonyManager.getSimCountryIso();
		String networkCountry = telephonyManager.getNetworkCountryIso();
		if (simCountry.equals(networkCountry)) {
			Logger.writeTrace("Are we roaming? NO");
			return false;
		}
		if (telephonyManager.isNetworkRoaming()) {
			Logger.writeTrace("Are we roaming? YES");
			return true;
		}
		// Reached only if the roaming flag changed between the two isNetworkRoaming calls.
		return false;
	}
	
	/**
	 * Starts BatteryMonitorService on every call, fills its static fields at once from the sticky
	 * battery broadcast, and then reads them. The check is on
	 * when no config exists or "LowBattery" is enabled; when it is off, sync is always allowed.
	 */
	public static boolean isSyncAllowedByBattery(Context c, ConfigValue config) {
		Intent intent = new Intent(c, BatteryMonitorService.class);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startService(intent);
		Intent battery = c.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// With no sticky battery broadcast the receiver is skipped, and the static fields keep
		// whatever earlier updates set.
		if (battery != null) new BatteryReceiver().onReceive(c, battery);
		RemoteConfig remoteConfig = AccountHolder.getConfig();
		// With no remote config loaded the check defaults to on. "LowBattery" serves both as the
		// enable switch here and as the threshold key in getValue below.
		boolean checkBatteryLevel = (remoteConfig != null ? remoteConfig.isEnabledInConfig("LowBattery", true) : true);
		if (checkBatteryLevel) {
			// The threshold defaults to 10 percent. A configured value that is not an integer
			// makes parseInt throw NumberFormatException, which nothing here catches.
			int batteryCritical = 10;
			String batteryLevel = RemoteConfig.getValue("LowBattery", config, "10");
			if (batteryLevel != null)
				batteryCritical = Integer.parseInt(batteryLevel);

			Logger.writeTrace(BatteryMonitorService.batteryPercent + " battery left..");
			Logger.writeTrace("Battery charging? - " + BatteryMonitorService.isCharging);
			Logger.writeTrace("Battery Level Threshold: " + batteryCritical);

			// Strictly greater: with threshold 10, 11 percent passes, while 10 percent blocks sync
			// unless the battery is charging.
			if (BatteryMonitorService.batteryPercent > batteryCritical) { // OK,
																			// fine.
				Logger.writeTrace("Battery Level is okay for sync");
			} else {
				Logger.writeTrace("Battery Level is too low for sync");
				if (BatteryMonitorService.isCharging) { // charging, but still
														// al low.
					Logger.writeTrace("Battery Level is too low for sync but the device is charging. okay for next synchronization.");
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the telephony subscriber id as is, which may be null.
	 */
	public static String getSubscriberId(Context c)
	{
		TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		Logger.writeTrace("DEVICE IMEI: " + imsi);
		return imsi;
	}
	
	
	/**
	 * getMsisdn is called without a holder, so only the stored number is used, with its country
	 * code stripped, before the code goes back in front. With stored "17649" and code "49", the
	 * result is "4917649".
	 */
	public static String getFullMsisdn(BaseActivity c)
	{
		ConfigValue configString = (ConfigValue)ConfigRegistry.getInstance(c).profiles.get("Default");
		String countryCode = getCountryCode(c, configString);
		String msisdn = getMsisdn(c, null);
		// Adds the country code in front of a stored number unless it already starts with it.
		if (!msisdn.isEmpty() && !msisdn.startsWith(countryCode))
		{
			msisdn = (countryCode + msisdn);
		}
		return msisdn != null ? msisdn : "";
	}
	
	/**
	 * Returns the stored number without its leading country code. With a null holder only the
	 * preference is read. Otherwise the holder's flag is reset, then set to true only when the
	 * stored number is blank and the line number is fetched from telephony.
	 */
	public static String getMsisdn(Context c, BooleanHolder fromTelephony) {
        SharedPreferences prefs = c.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
        String msisdn = prefs.getString("msisdn", ""); //no preferences yet!
        if (fromTelephony != null) {
	        fromTelephony.flag = false;
        }
    	// The stored value is trimmed only inside this condition, so with a null holder it is used
    	// untrimmed.
    	if (fromTelephony != null && (msisdn == null || (msisdn = msisdn.trim()).length() == 0)) {
    		TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = telephonyManager.getLine1Number();
			if (fromTelephony != null) {
				fromTelephony.flag = true;
			}
			// A number found through telephony is returned but not stored here; saveMsisdn gets
			// only the empty string, which it ignores.
			if (phoneNumber == null || (msisdn = phoneNumber.trim()).length() == 0) {
				msisdn = "";
				saveMsisdn(c, msisdn);
			}
    	}
        ConfigValue configString = (ConfigValue)ConfigRegistry.getInstance(c).profiles.get("Default");
        // Both the configured TelephoneCountryCode and the preference code are removed, each only
        // where it leads the number: with "49", "4917649" becomes "17649".
        msisdn = msisdn.replaceFirst("^" + Pattern.quote(RemoteConfig.getValue("TelephoneCountryCode", configString, "")), "");
        String countryCode = getCountryCode(c, configString);
        return msisdn.replaceFirst("^" + Pattern.quote(countryCode), "");
    }
	
	/**
	 * Null or empty input stores nothing. A leading country code is removed before the number is saved.
	 */
	public static void saveMsisdn(Context c, String msisdn) {
		// Only the effective code from getCountryCode is stripped, not the configured
		// TelephoneCountryCode as well, as getMsisdn does; commit writes synchronously.
		if (msisdn != null && !msisdn.isEmpty()) {
			ConfigValue configString = (ConfigValue)ConfigRegistry.getInstance(c).profiles.get("Default");
			String countryCode = getCountryCode(c, configString);
			msisdn = msisdn.replaceFirst("^" + Pattern.quote(countryCode), "");
			SharedPreferences prefs = c.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("msisdn", msisdn); edit.commit();
		}
	}
	/**
	 * A stored "country_code" that is blank after trimming falls back to the profile's
	 * TelephoneCountryCode; a non-blank stored value is returned untrimmed.
	 */
	public static String getCountryCode(Context c, ConfigValue configString) {
		SharedPreferences prefs = c.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
		String countryCode = prefs.getString("country_code", "");
		return (countryCode == null || countryCode.trim().length() == 0 ? RemoteConfig.getValue("TelephoneCountryCode", configString, "") : countryCode);
	}	
    /**
     * Reset login information
     */
	public static void resetLoginInfo(ContextWrapper c)
	{
		// Clears the session id on the Default profile, sets auth_code to an empty string instead
		// of removing it, then removes the auth key and request id through clearAuthKeys. Each
		// step commits separately.
		Logger.writeTrace("AndroidEnvironmentHandler Reseting login information");
        ConfigValue configValue = (ConfigValue)ConfigRegistry.getInstance(c).profiles.get("Default");
        configValue.clearHttpsSid(c);
        SharedPreferences prefs = c.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("auth_code", "");
		edit.commit();
		clearAuthKeys(c);		
	}
    /**
     * Deletes authentication keys from shared preferences
     * @param c Context
     */
	public static void clearAuthKeys(Context c) {
        // Both keys are removed in one commit; keys that are absent are ignored.
        SharedPreferences prefs = c.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("auth_key");
		edit.remove("auth_req_id");
		edit.commit();
	}

	/**
	 * Stores the current time as epoch milliseconds under "lastNotification", in a preferences
	 * file separate from the login data.
	 */
	public static void saveLastNotificationTime(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		Date now = new Date();
		edit.putLong("lastNotification", now.getTime());
		edit.commit();
	}
}
