/*
 * Passes text to the platform's Html.escapeHtml and returns the escaped string.
 */
package app.sync;

import android.text.Html;

public class HtmlEscaper
{
    HtmlEscaper()
    {

    }

    public static String escapeHtml(CharSequence charSequence)
    {
        return Html.escapeHtml(charSequence);
    }
}
