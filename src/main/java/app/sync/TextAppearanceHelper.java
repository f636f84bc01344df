/*
 * Applies a text appearance style resource to a TextView through the platform's one-argument
 * setter.
 */
package app.sync;

import android.widget.TextView;

public class TextAppearanceHelper {
    TextAppearanceHelper() {
    }

    public static void applyTextAppearance(TextView view, int resId) {
        view.setTextAppearance(resId);
    }
}
