/*
 * Reads and writes update data in the O3SISPrefs store: the mandatory and optional version codes
 * and a download URL. Each method reflectively builds the store object loaded through ClassLookup,
 * passing a context and that name. It then either calls getInt or getString, or obtains a
 * ReflectiveEditor, puts one value and commits. All five methods lock the same string literal, so
 * their reads and writes never overlap. Reflection failures are unwrapped to their cause and
 * rethrown unchecked.
 */
package app.sync;

import android.content.Context;

public final class UpdateHelper {

    private static final UpdateHelper instance = new UpdateHelper();

    public static synchronized UpdateHelper getInstance() {
        return instance;
    }

    private UpdateHelper() {
    }

    public static int getMandatoryVersionCode(final AppContext context) {
        try {
            // String literals are interned, so every method here locks one shared object, and any
            // other code locking this literal contends with them too.
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(context, "O3SISPrefs");
                } catch (final Throwable e) {
                    // getCause unwraps the constructor's own exception. For a failure that has no
                    // cause, this throws null, which surfaces as a NullPointerException.
                    throw e.getCause();
                }
                try {
                    // The default of 0 is returned when the key is absent; the cast assumes a
                    // non-null Integer is returned.
                    return (Integer) ClassLookup.load("o.\u01ad").getMethod("getInt", String.class, int.class)
                            .invoke(prefs, "KEY_MANDATORY_UPDATE_VERSION_CODE", 0);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
            }
        } catch (final Throwable thrown) {
            // rethrow never returns; writing throw here lets the method end without a return
            // value.
            throw rethrow(thrown);
        }
    }

    public static void setMandatoryVersionCode(final Context context, final int code) {
        try {
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(context, "O3SISPrefs");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                final ReflectiveEditor editor;
                try {
                    // The result of edit is cast to ReflectiveEditor, so the store's editor must
                    // implement that type.
                    editor = (ReflectiveEditor) ClassLookup.load("o.\u01ad").getMethod("edit").invoke(prefs);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                editor.putInt("KEY_MANDATORY_UPDATE_VERSION_CODE", code);
                // The commit runs while the lock is held, so a reader in another method waits
                // until it finishes.
                editor.commit();
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int getOptionalVersionCode(final AppContext context) {
        try {
            // This read uses the lock named after the mandatory key, the same one every other
            // method uses.
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(context, "O3SISPrefs");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                try {
                    // Same store and default as the mandatory read, but with the optional key.
                    return (Integer) ClassLookup.load("o.\u01ad").getMethod("getInt", String.class, int.class)
                            .invoke(prefs, "KEY_OPTIONAL_UPDATE_VERSION_CODE", 0);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void setOptionalVersionCode(final Context context, final int code) {
        try {
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(context, "O3SISPrefs");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                final ReflectiveEditor editor;
                try {
                    editor = (ReflectiveEditor) ClassLookup.load("o.\u01ad").getMethod("edit").invoke(prefs);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                editor.putInt("KEY_OPTIONAL_UPDATE_VERSION_CODE", code);
                editor.commit();
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void setDownloadUrl(final Context context, final String downloadUrl) {
        try {
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(context, "O3SISPrefs");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                final ReflectiveEditor editor;
                try {
                    editor = (ReflectiveEditor) ClassLookup.load("o.\u01ad").getMethod("edit").invoke(prefs);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                editor.putString("KEY_DOWNLOAD_URL", downloadUrl);
                editor.commit();
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String getDownloadUrl(final BaseActivity baseActivity) {
        try {
            synchronized ("KEY_MANDATORY_UPDATE_VERSION_CODE") {
                final Object prefs;
                try {
                    // The activity itself is passed as the Context.
                    prefs = ClassLookup.load("o.\u01ad").getDeclaredConstructor(Context.class, String.class)
                            .newInstance(baseActivity, "O3SISPrefs");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                try {
                    // An empty string comes back when no URL has been stored.
                    return (String) ClassLookup.load("o.\u01ad").getMethod("getString", String.class, String.class)
                            .invoke(prefs, "KEY_DOWNLOAD_URL", "");
                } catch (final Throwable e) {
                    throw e.getCause();
                }
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, leaves without being
        // declared. The RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
