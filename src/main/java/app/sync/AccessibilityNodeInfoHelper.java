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
     * Takes a node from the platform pool; hand it back with recycle when done.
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
     * Adds to the node's action bitmask; ids are ACTION_ constants, and getActions returns the
     * combined mask.
     */
    public static void addAction(Object paramObject, int paramInt)
    {
        ((AccessibilityNodeInfo)paramObject).addAction(paramInt);
    }

    public static void addChild(Object paramObject, View paramView)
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

    public static int getActions(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getActions();
    }

    /**
     * Writes into the caller's Rect instead of returning one, so pass a non-null Rect.
     */
    public static void getBoundsInParent(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).getBoundsInParent(paramRect);
    }

    public static void getBoundsInScreen(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).getBoundsInScreen(paramRect);
    }

    /**
     * The index must be below getChildCount. Returns null when the child is not reachable; a
     * returned node must be recycled by the caller.
     */
    public static Object getChild(Object paramObject, int paramInt)
    {
        return ((AccessibilityNodeInfo)paramObject).getChild(paramInt);
    }

    public static int getChildCount(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getChildCount();
    }

    public static CharSequence getClassName(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getClassName();
    }

    public static CharSequence getContentDescription(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getContentDescription();
    }

    public static CharSequence getPackageName(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getPackageName();
    }

    /**
     * May be null at the root; a non-null parent is a fresh node the caller recycles.
     */
    public static Object getParent(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getParent();
    }

    public static CharSequence getText(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getText();
    }

    public static int getWindowId(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).getWindowId();
    }

    public static boolean isCheckable(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isCheckable();
    }

    public static boolean isChecked(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isChecked();
    }

    public static boolean isClickable(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isClickable();
    }

    public static boolean isEnabled(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isEnabled();
    }

    public static boolean isFocusable(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isFocusable();
    }

    public static boolean isFocused(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isFocused();
    }

    public static boolean isLongClickable(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isLongClickable();
    }

    public static boolean isPassword(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isPassword();
    }

    public static boolean isScrollable(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isScrollable();
    }

    public static boolean isSelected(Object paramObject)
    {
        return ((AccessibilityNodeInfo)paramObject).isSelected();
    }

    /**
     * Action ids are the ACTION_ constants; returns false when the action was not performed.
     */
    public static boolean performAction(Object paramObject, int paramInt)
    {
        return ((AccessibilityNodeInfo)paramObject).performAction(paramInt);
    }

    /**
     * The setters are for a node still being filled in; the platform rejects changes to a sealed
     * node with IllegalStateException.
     */
    public static void setBoundsInParent(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).setBoundsInParent(paramRect);
    }

    public static void setBoundsInScreen(Object paramObject, Rect paramRect)
    {
        ((AccessibilityNodeInfo)paramObject).setBoundsInScreen(paramRect);
    }

    public static void setCheckable(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setCheckable(paramBoolean);
    }

    public static void setChecked(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setChecked(paramBoolean);
    }

    public static void setClassName(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setClassName(paramCharSequence);
    }

    public static void setClickable(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setClickable(paramBoolean);
    }

    public static void setContentDescription(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setContentDescription(paramCharSequence);
    }

    public static void setEnabled(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setEnabled(paramBoolean);
    }

    public static void setFocusable(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setFocusable(paramBoolean);
    }

    public static void setFocused(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setFocused(paramBoolean);
    }

    public static void setLongClickable(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setLongClickable(paramBoolean);
    }

    public static void setPackageName(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setPackageName(paramCharSequence);
    }

    public static void setParent(Object paramObject, View paramView)
    {
        ((AccessibilityNodeInfo)paramObject).setParent(paramView);
    }

    public static void setPassword(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setPassword(paramBoolean);
    }

    public static void setScrollable(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setScrollable(paramBoolean);
    }

    public static void setSelected(Object paramObject, boolean paramBoolean)
    {
        ((AccessibilityNodeInfo)paramObject).setSelected(paramBoolean);
    }

    public static void setSource(Object paramObject, View paramView)
    {
        ((AccessibilityNodeInfo)paramObject).setSource(paramView);
    }

    public static void setText(Object paramObject, CharSequence paramCharSequence)
    {
        ((AccessibilityNodeInfo)paramObject).setText(paramCharSequence);
    }

    /**
     * The node must not be used after this call; recycling it twice throws IllegalStateException.
     */
    public static void recycle(Object paramObject)
    {
        ((AccessibilityNodeInfo)paramObject).recycle();
    }
}
