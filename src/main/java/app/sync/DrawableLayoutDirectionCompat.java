/*
 * Reaches Drawable's setLayoutDirection and getLayoutDirection by reflection, looking up each
 * Method once and caching it in a static field. If a lookup or a call fails, that method is left
 * null; after that the setter does nothing and the getter returns -1.
 */
package app.sync;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

public class DrawableLayoutDirectionCompat {
    /**
     * The two lookup flags are kept apart so that a missing setter does not stop the getter from
     * being looked up.
     */
    private static boolean setLayoutResolved = false;
    private static boolean getLayoutResolved = false;
    private static Method setLayoutDirectionMethod;
    private static Method getLayoutDirectionMethod;

    public static void setDrawableLayoutDirection(Drawable dr, int layoutDirection) {
        if (!setLayoutResolved) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", new Class[]{Integer.TYPE});
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
            setLayoutResolved = true;
        }
        // Any exception from the call clears the cached method, so a single failure turns the
        // setter off for the rest of the process.
        if (setLayoutDirectionMethod != null) {
            try {
                setLayoutDirectionMethod.invoke(dr, new Object[]{Integer.valueOf(layoutDirection)});
            } catch (Exception e) {
                setLayoutDirectionMethod = null;
            }
        }
    }

    public static int getDrawableLayoutDirection(Drawable dr) {
        if (!getLayoutResolved) {
            try {
                getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection", new Class[0]);
                getLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
            getLayoutResolved = true;
        }
        if (getLayoutDirectionMethod != null) {
            try {
                // The Integer unboxing sits inside the try, so a null result also falls into the
                // catch and gives -1.
                return ((Integer) getLayoutDirectionMethod.invoke(dr, new Object[0])).intValue();
            } catch (Exception e) {
                getLayoutDirectionMethod = null;
            }
        }
        return -1;
    }

    DrawableLayoutDirectionCompat() {
    }
}
