package app.sync;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Static pass-throughs to AccessibilityNodeInfo that take and return nodes as Object. Every Object
 * argument must be an AccessibilityNodeInfo, or the cast throws ClassCastException; a null node
 * throws NullPointerException.
 */
public class AccessibilityNodeInfoHelper
{
    AccessibilityNodeInfoHelper()
    {
    }

    /**
     * Takes a node from the platform pool; hand it back with recycle2 when done.
     */
    public static Object obtain()
    {
        return AccessibilityNodeInfo.obtain();
    }

    public static Object obtainFromView(View paramView)
    {
        return AccessibilityNodeInfo.obtain(paramView);
    }

    /**
     * Returns a new pooled node holding the given node's state; the source stays usable and must
     * be recycled separately.
     */
    public static Object obtainCopy(Object paramObject)
    {
        return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo)paramObject);
    }

    /**
     * Adds to the node's action bitmask; ids are ACTION_ constants, and getActions2 returns the
     * combined mask.
     */
    public static void addAction2(Object paramObject, int paramInt)
    {
        ((AccessibilityNodeInfo)paramObject).addAction(paramInt);
    }

    public static void addChild2(Object paramObject, View paramView)
    {
        ((AccessibilityNodeInfo)paramObject).addChild(paramView);
    }

    /**
     * The list holds AccessibilityNodeInfo elements typed as Object through a raw cast; the caller
     * owns each one. It is empty when nothing matches.
     */
    public static List<Object> findByText(Object paramObject, String paramString)
    {
        return (List)((AccessibilityNodeInfo)paramObject).findAccessibilityNodeInfosByText(paramString);
    }

    public static int getActions2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getActions();
    }

    /**
     * Writes into the caller's Rect instead of returning one, so pass a non-null Rect.
     */
    public static void getBoundsInParent2(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).getBoundsInParent(paramRect);
    }

    public static void getBoundsInScreen2(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).getBoundsInScreen(paramRect);
    }

    /**
     * The index must be below getChildCount2. Returns null when the child is not reachable; a
     * returned node must be recycled by the caller.
     */
    public static Object getChild2(Object paramObject, int paramInt)
    {
        return ((AccessibilityNodeInfo)paramObject).getChild(paramInt);
    }

    public static int getChildCount2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getChildCount();
    }

    public static CharSequence getClassName2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getClassName();
    }

    public static CharSequence getContentDescription2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getContentDescription();
    }

    public static CharSequence getPackageName2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getPackageName();
    }

    /**
     * May be null at the root; a non-null parent is a fresh node the caller recycles.
     */
    public static Object getParent2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getParent();
    }

    public static CharSequence getText2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getText();
    }

    public static int getWindowId2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getWindowId();
    }

    public static boolean isCheckable2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isCheckable();
    }

    public static boolean isChecked2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isChecked();
    }

    public static boolean isClickable2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isClickable();
    }

    public static boolean isEnabled2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isEnabled();
    }

    public static boolean isFocusable2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isFocusable();
    }

    public static boolean isFocused2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isFocused();
    }

    public static boolean isLongClickable2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isLongClickable();
    }

    public static boolean isPassword2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isPassword();
    }

    public static boolean isScrollable2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isScrollable();
    }

    public static boolean isSelected2(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isSelected();
    }

    /**
     * Action ids are the ACTION_ constants; returns false when the action was not performed.
     */
    public static boolean performAction2(Object paramObject, int paramInt)
    {
        return ((AccessibilityNodeInfo)paramObject).performAction(paramInt);
    }

    /**
     * The setters are for a node still being filled in; the platform rejects changes to a sealed
     * node with IllegalStateException.
     */
    public static void setBoundsInParent2(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).setBoundsInParent(paramRect);
    }

    public static void setBoundsInScreen2(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).setBoundsInScreen(paramRect);
    }

    public static void setCheckable2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setCheckable(paramBoolean);
    }

    public static void setChecked2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setChecked(paramBoolean);
    }

    public static void setClassName2(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setClassName(paramCharSequence);
    }

    public static void setClickable2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setClickable(paramBoolean);
    }

    public static void setContentDescription2(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setContentDescription(paramCharSequence);
    }

    public static void setEnabled2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setEnabled(paramBoolean);
    }

    public static void setFocusable2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setFocusable(paramBoolean);
    }

    public static void setFocused2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setFocused(paramBoolean);
    }

    public static void setLongClickable2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setLongClickable(paramBoolean);
    }

    public static void setPackageName2(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setPackageName(paramCharSequence);
    }

    public static void setParent2(Object paramObject, View paramView)
    {
        ((AccessibilityNodeInfo)paramObject).setParent(paramView);
    }

    public static void setPassword2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setPassword(paramBoolean);
    }

    public static void setScrollable2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setScrollable(paramBoolean);
    }

    public static void setSelected2(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setSelected(paramBoolean);
    }

    public static void setSource2(Object paramObject, View paramView)
    {
        ((AccessibilityNodeInfo)paramObject).setSource(paramView);
    }

    public static void setText2(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setText(paramCharSequence);
    }

    /**
     * The node must not be used after this call; recycling it twice throws IllegalStateException.
     */
    public static void recycle2(Object paramObject)
    {
        ((AccessibilityNodeInfo)paramObject).recycle();
    }
}
