/*
 * Reads and writes PopupWindow's private mOverlapAnchor field through reflection. The field is
 * looked up once when the class loads. If it does not exist, the setter does nothing and the
 * getter reports false, as it also does when access is refused.
 */
package app.sync;

import android.widget.PopupWindow;

import java.lang.reflect.Field;

public class PopupWindowOverlapHelper
{
    private static Field overlapAnchorField;

    static
    {
        try {
            overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
            overlapAnchorField.setAccessible(true);
        }
        catch (NoSuchFieldException e){

        }
    }

    PopupWindowOverlapHelper() {}

    public static void setOverlapAnchor(PopupWindow instance, boolean overlapAnchor) {

        if(overlapAnchorField != null) {
            try {
                overlapAnchorField.set(instance, overlapAnchor);
            } catch (IllegalAccessException e) {

            }
        }
    }

    public static boolean getOverlapAnchor(PopupWindow instance){
        if(overlapAnchorField != null){
            try {
                return (Boolean) overlapAnchorField.get(instance);
            }catch (IllegalAccessException e){

            }

        }
        return false;
    }


}
