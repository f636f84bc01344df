/*
 * Gets and sets a PopupWindow's window layout type by reflection. Each method looks up its
 * PopupWindow method on the first call and caches it in a static field. The checked flag is set
 * even when the lookup fails, so a missing method is never searched for again.
 */
package app.sync;

import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class PopupWindowLayoutReflector
{
    private static Method setLayoutTypeMethod;
    private static boolean setLayoutTypeChecked;
    private static Method getLayoutTypeMethod;
    private static boolean getLayoutTypeChecked;

    PopupWindowLayoutReflector() {}

    public static void setWindowLayoutType(PopupWindow popup, int layoutType) {
        if (!setLayoutTypeChecked) {
            try {
                setLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                setLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {}
            setLayoutTypeChecked = true;
        }
        // Without the method, or when invoking it throws, the layout type is left unchanged.
        if (setLayoutTypeMethod != null)
            try {
                setLayoutTypeMethod.invoke(popup, layoutType);
            } catch (Exception e) {
            }
    }

    public static int getWindowLayoutType(PopupWindow popup) {
        if (!getLayoutTypeChecked) {
            try {
                getLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("getWindowLayoutType");
                getLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {}
            getLayoutTypeChecked = true;
        }
        if (getLayoutTypeMethod != null)
            try {
                return (Integer) getLayoutTypeMethod.invoke(popup);
            } catch (Exception e) {
            }
        // Reached when the method is missing or the call fails, so 0 also stands for failure.
        return 0;
    }
}
