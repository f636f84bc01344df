/*
 * Calls CompoundButton's own tint list and tint mode methods directly, with no interface check. It
 * therefore applies to any CompoundButton, unlike CompoundButtonTintCompat, which goes through the
 * support interface.
 */
package app.sync;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public class CompoundButtonTintHelper {
    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static ColorStateList getButtonTintList(CompoundButton button) {
        return button.getButtonTintList();
    }

    /**
     * tintMode sets how the tint list blends with the button drawable.
     */
    public static void setButtonTintMode(CompoundButton button, PorterDuff.Mode tintMode) {
        button.setButtonTintMode(tintMode);
    }

    public static PorterDuff.Mode getButtonTintMode(CompoundButton button) {
        return button.getButtonTintMode();
    }

    CompoundButtonTintHelper() {
    }
}
