/*
 * Exposes the platform AccessibilityNodeInfo API as static methods that take and return plain
 * Object, so callers can hold nodes without naming the platform type. Each method casts its Object
 * argument to AccessibilityNodeInfo and forwards one call, so anything else passed in throws
 * ClassCastException. Nodes come from the platform pool through the obtain methods, getChild,
 * getParent or findByText, and each should go back through recycle once the caller is done.
 */
package app.sync;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public class AccessibilityNodeInfoHelper
{
    /**
     * Package-private and empty: every member is static, so no instance is needed.
     */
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

    /**
     * Pooled node describing the given view as its source; the caller recycles it.
     */
    public static Object obtainFromView(View view)
    {
        return AccessibilityNodeInfo.obtain(view);
    }

    /**
     * Pooled copy of an existing node; the copy and the original are recycled separately.
     */
    public static Object obtainCopy(Object info)
    {
        return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo)info);
    }

    /**
     * Adds to the node's action bitmask; ids are ACTION_ constants, and getActions returns the
     * combined mask.
     */
    public static void addAction(Object info, int action)
    {
        ((AccessibilityNodeInfo)info).addAction(action);
    }

    /**
     * Records the view as a child of this node; read children back with getChildCount and
     * getChild.
     */
    public static void addChild(Object info, View child)
    {
        ((AccessibilityNodeInfo)info).addChild(child);
    }

    /**
     * The raw List cast turns the platform's node list into List<Object> without a check; each
     * element is an AccessibilityNodeInfo that these helpers accept and that the caller should
     * recycle.
     */
    public static List<Object> findByText(Object info, String text)
    {
        return (List)((AccessibilityNodeInfo)info).findAccessibilityNodeInfosByText(text);
    }

    /**
     * Test single actions with a mask, for example a node with ACTION_FOCUS (1) and ACTION_CLICK
     * (16) returns 17, and 17 & 16 is nonzero, so click is supported.
     */
    public static int getActions(Object info)
    {
        return ((AccessibilityNodeInfo)info).getActions();
    }

    /**
     * Writes into the caller's Rect rather than allocating, in coordinates relative to the parent.
     */
    public static void getBoundsInParent(Object info, Rect outBounds)
    {
        ((AccessibilityNodeInfo)info).getBoundsInParent(outBounds);
    }

    /**
     * Same as getBoundsInParent but in absolute screen coordinates.
     */
    public static void getBoundsInScreen(Object info, Rect outBounds)
    {
        ((AccessibilityNodeInfo)info).getBoundsInScreen(outBounds);
    }

    /**
     * The index must be below getChildCount. Returns null when the child is not reachable; a
     * returned node must be recycled by the caller.
     */
    public static Object getChild(Object info, int index)
    {
        return ((AccessibilityNodeInfo)info).getChild(index);
    }

    public static int getChildCount(Object info)
    {
        return ((AccessibilityNodeInfo)info).getChildCount();
    }

    public static CharSequence getClassName(Object info)
    {
        return ((AccessibilityNodeInfo)info).getClassName();
    }

    public static CharSequence getContentDescription(Object info)
    {
        return ((AccessibilityNodeInfo)info).getContentDescription();
    }

    public static CharSequence getPackageName(Object info)
    {
        return ((AccessibilityNodeInfo)info).getPackageName();
    }

    /**
     * May return null at the root; a returned parent is a new pooled node the caller recycles.
     */
    public static Object getParent(Object info)
    {
        return ((AccessibilityNodeInfo)info).getParent();
    }

    public static CharSequence getText(Object info)
    {
        return ((AccessibilityNodeInfo)info).getText();
    }

    /**
     * Identifies the window holding the node, so nodes from different windows can be told apart.
     */
    public static int getWindowId(Object info)
    {
        return ((AccessibilityNodeInfo)info).getWindowId();
    }

    public static boolean isCheckable(Object info)
    {
        return ((AccessibilityNodeInfo)info).isCheckable();
    }

    public static boolean isChecked(Object info)
    {
        return ((AccessibilityNodeInfo)info).isChecked();
    }

    public static boolean isClickable(Object info)
    {
        return ((AccessibilityNodeInfo)info).isClickable();
    }

    public static boolean isEnabled(Object info)
    {
        return ((AccessibilityNodeInfo)info).isEnabled();
    }

    public static boolean isFocusable(Object info)
    {
        return ((AccessibilityNodeInfo)info).isFocusable();
    }

    public static boolean isFocused(Object info)
    {
        return ((AccessibilityNodeInfo)info).isFocused();
    }

    public static boolean isLongClickable(Object info)
    {
        return ((AccessibilityNodeInfo)info).isLongClickable();
    }

    public static boolean isPassword(Object info)
    {
        return ((AccessibilityNodeInfo)info).isPassword();
    }

    public static boolean isScrollable(Object info)
    {
        return ((AccessibilityNodeInfo)info).isScrollable();
    }

    public static boolean isSelected(Object info)
    {
        return ((AccessibilityNodeInfo)info).isSelected();
    }

    /**
     * Uses the same ACTION_ ids as addAction and returns whether the action was performed.
     */
    public static boolean performAction(Object info, int action)
    {
        return ((AccessibilityNodeInfo)info).performAction(action);
    }

    /**
     * The setters from here on only work while the node is unsealed, such as while it is being
     * filled for a view; the platform throws IllegalStateException on a sealed node.
     */
    public static void setBoundsInParent(Object info, Rect bounds)
    {
        ((AccessibilityNodeInfo)info).setBoundsInParent(bounds);
    }

    public static void setBoundsInScreen(Object info, Rect bounds)
    {
        ((AccessibilityNodeInfo)info).setBoundsInScreen(bounds);
    }

    public static void setCheckable(Object info, boolean checkable)
    {
        ((AccessibilityNodeInfo)info).setCheckable(checkable);
    }

    public static void setChecked(Object info, boolean checked)
    {
        ((AccessibilityNodeInfo)info).setChecked(checked);
    }

    public static void setClassName(Object info, CharSequence className)
    {
        ((AccessibilityNodeInfo)info).setClassName(className);
    }

    public static void setClickable(Object info, boolean clickable)
    {
        ((AccessibilityNodeInfo)info).setClickable(clickable);
    }

    public static void setContentDescription(Object info, CharSequence contentDescription)
    {
        ((AccessibilityNodeInfo)info).setContentDescription(contentDescription);
    }

    public static void setEnabled(Object info, boolean enabled)
    {
        ((AccessibilityNodeInfo)info).setEnabled(enabled);
    }

    public static void setFocusable(Object info, boolean focusable)
    {
        ((AccessibilityNodeInfo)info).setFocusable(focusable);
    }

    public static void setFocused(Object info, boolean focused)
    {
        ((AccessibilityNodeInfo)info).setFocused(focused);
    }

    public static void setLongClickable(Object info, boolean longClickable)
    {
        ((AccessibilityNodeInfo)info).setLongClickable(longClickable);
    }

    public static void setPackageName(Object info, CharSequence packageName)
    {
        ((AccessibilityNodeInfo)info).setPackageName(packageName);
    }

    /**
     * Sets the parent by view, unlike getParent, which returns a node.
     */
    public static void setParent(Object info, View parent)
    {
        ((AccessibilityNodeInfo)info).setParent(parent);
    }

    public static void setPassword(Object info, boolean password)
    {
        ((AccessibilityNodeInfo)info).setPassword(password);
    }

    public static void setScrollable(Object info, boolean scrollable)
    {
        ((AccessibilityNodeInfo)info).setScrollable(scrollable);
    }

    public static void setSelected(Object info, boolean selected)
    {
        ((AccessibilityNodeInfo)info).setSelected(selected);
    }

    /**
     * Ties the node to the view it describes, which getChild and getParent resolve through.
     */
    public static void setSource(Object info, View source)
    {
        ((AccessibilityNodeInfo)info).setSource(source);
    }

    public static void setText(Object info, CharSequence text)
    {
        ((AccessibilityNodeInfo)info).setText(text);
    }

    /**
     * Returns the node to the pool; it must not be touched afterwards, and recycling it twice
     * makes the platform throw IllegalStateException.
     */
    public static void recycle(Object info)
    {
        ((AccessibilityNodeInfo)info).recycle();
    }
}
