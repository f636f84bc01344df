/*
 * Passes puts and removes on to a wrapped SharedPreferences.Editor; nothing is stored until
 * commit.
 */
package app.sync;

import android.content.SharedPreferences;

/**
 * Writes to the ProtectedPreferences; commit stores the changes before it returns.
 */
public class ReflectiveEditor {
    private final SharedPreferences.Editor editor;

    ReflectiveEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    /**
     * Returns the editor's own result, which is false when the write to storage failed.
     */
    public boolean commit() {
        return editor.commit();
    }
}
