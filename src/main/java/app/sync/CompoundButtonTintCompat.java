/*
 * Gives access to CompoundButton tinting through the support library's TintableCompoundButton
 * interface, and reads the button drawable by reflection on a private framework field. For buttons
 * that do not implement the interface, the tint setters do nothing and the getters return null.
 */
package app.sync;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TintableCompoundButton;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

public class CompoundButtonTintCompat {
    /**
     * Becomes true after the first lookup attempt, whether or not it succeeded;
     * buttonDrawableField then stays null if the field was absent.
     */
    private static boolean reflectionReady = false;
    private static Field buttonDrawableField;

    public static void setCompoundButtonTintList(CompoundButton button, ColorStateList tint) {
        if (button instanceof TintableCompoundButton) {
            ((TintableCompoundButton) button).setSupportButtonTintList(tint);
        }
    }

    public static ColorStateList getCompoundButtonTintList(CompoundButton button) {
        if (button instanceof TintableCompoundButton) {
            return ((TintableCompoundButton) button).getSupportButtonTintList();
        }
        return null;
    }

    public static void setCompoundButtonTintMode(CompoundButton button, PorterDuff.Mode tintMode) {
        if (button instanceof TintableCompoundButton) {
            ((TintableCompoundButton) button).setSupportButtonTintMode(tintMode);
        }
    }

    public static PorterDuff.Mode getCompoundButtonTintMode(CompoundButton button) {
        if (button instanceof TintableCompoundButton) {
            return ((TintableCompoundButton) button).getSupportButtonTintMode();
        }
        return null;
    }

    /**
     * Returns null when the field is absent or access fails; an access failure clears the cached
     * field, so every later call returns null at once.
     */
    public static Drawable getCompoundButtonDrawable(CompoundButton button) {
        // Look up the private drawable field once; later calls reuse it
        if (!reflectionReady) {
            try {
                buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                buttonDrawableField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            reflectionReady = true;
        }
        if (buttonDrawableField != null) {
            try {
                return (Drawable) buttonDrawableField.get(button);
            } catch (IllegalAccessException e) {
                buttonDrawableField = null;
            }
        }
        return null;
    }

    /**
     * Package-private constructor; every member of the class is static.
     */
    CompoundButtonTintCompat() {
    }
}
