/*
 * Wraps a private SharedPreferences file named after the given name with "_protected" appended,
 * and offers typed reads and an editor.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The protected preferences that hold the HTTPS session id and the update keys. They live apart
 * from the plain preferences of the same name, so that OnAppUpdatedReceiver, which deletes the
 * plain copy of the session id after moving it here, leaves this one in place.
 */
public final class ProtectedPreferences {
    private final SharedPreferences prefs;

    public ProtectedPreferences(Context context, String name) {
        // A name of "settings", for example, opens the file "settings_protected".
        prefs = context.getSharedPreferences(name + "_protected", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Each call wraps a new underlying editor, so changes made through different Editor objects
     * are committed separately.
     */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /**
     * Adds nothing to ReflectiveEditor; its package-private constructor means only code in this
     * package can create one.
     */
    public static final class Editor extends ReflectiveEditor {
        Editor(SharedPreferences.Editor editor) {
            super(editor);
        }
    }
}
