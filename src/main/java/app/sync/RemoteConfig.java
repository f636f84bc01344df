/*
 * Resolves sync settings from the process-wide RemoteConfig held by AccountHolder, together with
 * an optional per-profile ConfigValue. The static helpers get the current RemoteConfig; when none
 * is loaded they fall back to the profile value or the caller's default, and otherwise they hand
 * off to instance helpers that read the remote Hashtables. Keys get a suffix by purpose, such as
 * .Value, .Enable, .DefaultEnable or .ServerDB, while getStringValue and the overrides use the
 * bare key. In getValue, getStringValue and isEnabled, a profile value beats a remote one, and a
 * remote one beats the caller's default.
 */
package app.sync;

import android.content.Context;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class RemoteConfig {
    /**
     * Remote settings read with the .Value, .Enable and .DefaultEnable suffixes; a flag counts as
     * on only when its entry is exactly YES.
     */
    public Hashtable configValues;
    /**
     * Read by bare key in getStringValue, after the profile has been checked.
     */
    public Hashtable defaultValues;
    /**
     * SettingsLoader compares this against the document version stored in the default profile.
     */
    public String documentVersion;
    public String graphicsVersion;
    public String locale;
    public String appName;
    /**
     * Overrides looked up by bare key; a null map reads as having no overrides.
     */
    public Hashtable overrides;
    public Hashtable rawValues;
    /**
     * Server-side flags read with the .Enable, .DefaultEnable and .ServerDB suffixes; it must be
     * non-null once the config is published, because those lookups do not check it.
     */
    public Hashtable serverValues;

    /**
     * Returns the override for key, or defaultValue if there is none, then turns each
     * backslash-and-n pair of characters into a real newline, so an override holding a, backslash,
     * n, b comes out as two lines. defaultValue must be non-null whenever no override is found,
     * because replace runs on the result.
     */
    public static String getLocalizedString(String key, String defaultValue) {
        String val = defaultValue;
        RemoteConfig config = AccountHolder.getConfig();
        if (config != null) {
            Hashtable overrides;
            if (config.overrides == null) {
                overrides = new Hashtable();
            } else {
                overrides = config.overrides;
            }
            if (overrides != null) {
                if (config.overrides == null) {
                    overrides = new Hashtable();
                } else {
                    overrides = config.overrides;
                }
                String override = (String) overrides.get(key);
                if (override == null) {
                    val = defaultValue;
                } else {
                    val = override;
                }
            }
        }
        return val.replace("\\n", "\n");
    }

    /**
     * Reads key plus .ServerDB from serverValues, so key Sync reads Sync.ServerDB; with no config
     * or no entry it returns defaultValue.
     */
    public static String getServerDbValue(String key, String defaultValue) {
        String val = defaultValue;
        RemoteConfig config = AccountHolder.getConfig();
        if (config != null) {
            String serverDbVal = (String) config.serverValues.get(key + ".ServerDB");
            if (serverDbVal != null) {
                val = serverDbVal;
            }
        }
        return val;
    }

    /**
     * Maps the numeric id to a name through SyncFlags.featureNames, then checks name.Enable in
     * serverValues; with no loaded config the feature is off.
     */
    public static boolean isFeatureEnabled(int featureId) {
        RemoteConfig config = AccountHolder.getConfig();
        if (config == null) {
            return false;
        }
        return config.isEnabledInServer((String) SyncFlags.featureNames.get(new Integer(featureId)));
    }

    /**
     * Uses the same id-to-name mapping but checks name.DefaultEnable for exactly YES; a lowercase
     * yes or a missing entry gives false.
     */
    public static boolean isDefaultEnabled(int featureId) {
        RemoteConfig config = AccountHolder.getConfig();
        if (config == null) {
            return false;
        }
        String name = (String) SyncFlags.featureNames.get(new Integer(featureId));
        String value = (String) config.serverValues.get(name + ".DefaultEnable");
        return value != null && value.equals("YES");
    }

    /**
     * config must be non-null, since both branches call getValue on it. Without a loaded
     * RemoteConfig, only the profile's key.DefaultEnable and defaultVal are consulted.
     */
    public static boolean isEnabled(String key, ConfigValue config, boolean defaultVal) {
        RemoteConfig rconfig = AccountHolder.getConfig();
        if (rconfig != null) {
            return rconfig.resolveEnabled(key, config, defaultVal);
        }
        String value = (String) config.getValue(key + ".DefaultEnable");
        if (value != null) {
            return StringHelper.strToBoolean(value);
        }
        return defaultVal;
    }

    /**
     * Splits the SyncAutoRetry value on commas into ints. StringTokenizer skips empty fields and
     * fields that do not parse are dropped, so 5, 10,,x,30 gives {5, 10, 30}, and a missing
     * setting gives an empty array.
     */
    public static int[] getAutoRetryDelays(ConfigValue config) {
        String s = getValue("SyncAutoRetry", config, "");
        StringTokenizer tokenizer = new StringTokenizer(s, ",", false);
        Vector delays = new Vector();
        while (tokenizer.hasMoreTokens()) {
            String value = tokenizer.nextToken().trim();
            if (value.length() > 0) {
                try {
                    delays.addElement(new Integer(Integer.valueOf(value).intValue()));
                } catch (NumberFormatException e) {
                }
            }
        }
        int[] ret = new int[delays.size()];
        for (int i = 0; i < delays.size(); i++) {
            ret[i] = ((Integer) delays.get(i)).intValue();
        }
        return ret;
    }

    /**
     * Looks up key.Value in the profile, then in the remote configValues, then falls back to
     * defaultVal; config may be null here.
     */
    public static String getValue(String key, ConfigValue config, String defaultVal) {
        RemoteConfig rconfig = AccountHolder.getConfig();
        String value;
        if (rconfig != null) {
            return rconfig.resolveValue(key, config, defaultVal);
        }
        if (config != null) {
            value = (String) config.getValue(key + ".Value");
            if (value != null) {
                return value;
            }
        }
        return defaultVal;
    }

    /**
     * Works like getValue but with the bare key, and its remote fallback is defaultValues, not
     * configValues.
     */
    public static String getStringValue(String key, ConfigValue config, String defaultVal) {
        RemoteConfig rconfig = AccountHolder.getConfig();
        String value;
        if (rconfig != null) {
            return rconfig.resolveStringValue(key, config, defaultVal);
        }
        if (config != null) {
            value = (String) config.getValue(key);
            if (value != null) {
                return value;
            }
        }
        return defaultVal;
    }

    /**
     * A profile entry decides the result on its own. Otherwise configValues decides: YES means
     * true, any other value present means false, and a missing entry falls back to defaultVal. So
     * with no profile entry, remote NO and default true, the result is false.
     */
    private boolean resolveEnabled(String key, ConfigValue config, boolean defaultVal) {
        Boolean result = null;
        String profileValue = (String) config.getValue(key + ".DefaultEnable");
        if (profileValue != null) {
            return StringHelper.strToBoolean(profileValue);
        }
        String value = (String) this.configValues.get(key + ".DefaultEnable");
        if (value == null) {
            result = null;
        } else if (value.equals("YES")) {
            result = new Boolean(true);
        } else {
            result = new Boolean(false);
        }
        if (result == null) {
            if (profileValue != null) {
                result = new Boolean(StringHelper.strToBoolean(profileValue));
            } else {
                result = new Boolean(defaultVal);
            }
        }
        return result.booleanValue();
    }

    private String resolveValue(String key, ConfigValue config, String defaultVal) {
        String value = null;
        if (config != null) {
            value = (String) config.getValue(key + ".Value");
            if (value != null) {
                return value;
            }
        }
        String value2 = (String) this.configValues.get(key + ".Value");
        if (value2 == null) {
            if (value != null) {
                value2 = value;
            } else {
                value2 = defaultVal;
            }
        }
        return value2;
    }

    /**
     * Reads key.Enable from configValues; unlike isEnabledInServer, a missing entry returns
     * defaultVal rather than false.
     */
    public final boolean isEnabledInConfig(String key, boolean defaultVal) {
        String value = (String) this.configValues.get(key + ".Enable");
        if (value == null) {
            return defaultVal;
        }
        return value.equals("YES");
    }

    /**
     * A missing entry, or anything other than exactly YES, reads as off.
     */
    public final boolean isEnabledInServer(String key) {
        String value = (String) this.serverValues.get(key + ".Enable");
        if (value == null) {
            return false;
        }
        return value.equals("YES");
    }

    /**
     * Returns the override for the bare key without the newline unescaping that getLocalizedString
     * applies; a null map or a missing key gives defaultVal.
     */
    public final String getOverride(String key, String defaultVal) {
        Hashtable overrides;
        if (this.overrides == null) {
            overrides = new Hashtable();
        } else {
            overrides = this.overrides;
        }
        if (overrides == null) {
            return defaultVal;
        }
        if (this.overrides == null) {
            overrides = new Hashtable();
        } else {
            overrides = this.overrides;
        }
        String val = (String) overrides.get(key);
        if (val == null) {
            return defaultVal;
        }
        return val;
    }

    private String resolveStringValue(String key, ConfigValue config, String defaultVal) {
        String value = null;
        if (config != null) {
            value = (String) config.getValue(key);
            if (value != null) {
                return value;
            }
        }
        String value2 = (String) this.defaultValues.get(key);
        if (value2 == null) {
            if (value != null) {
                value2 = value;
            } else {
                value2 = defaultVal;
            }
        }
        return value2;
    }

    /**
     * Needs a profile named Default in ConfigRegistry. A positive size from that profile wins;
     * otherwise the MaxObjSize override is parsed, and an empty or non-numeric value falls back to
     * 104857600 bytes, which is 100 × 1024 × 1024.
     */
    public static int getMaxObjectSize(Context context) {
        int size = ((ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default")).getMaxObjSize();
        if (size > 0) {
            return size;
        }
        String sizeVal = getLocalizedString("MaxObjSize", "");
        try {
            return Integer.parseInt(sizeVal);
        } catch (Exception e) {
            return 104857600;
        }
    }
}
