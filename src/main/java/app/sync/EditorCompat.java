/*
 * Saves preference edits with apply, and falls back to commit when the editor's implementation has
 * no apply and throws AbstractMethodError.
 */
package app.sync;

public class EditorCompat
{
    EditorCompat()
    {

    }

    public static void applyOrCommit(android.content.SharedPreferences.Editor editor)
    {
        try
        {
            editor.apply();
        }
        catch(AbstractMethodError e)
        {
            editor.commit();
        }
    }
}
