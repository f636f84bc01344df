/*
 * Adapts the platform AccessibilityNodeProvider to a NodeProviderCallbackV2: every override passes
 * its arguments unchanged to the delegate and casts the delegate's Object result back to the
 * platform type.
 */
package app.sync;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import app.sync.ApiNodeProviderFactory.NodeProviderCallbackV2;

/**
 * Forwards the calls of an {@link AccessibilityNodeProvider} to a delegate.
 */
final class AccessibilityNodeProviderWrapper extends AccessibilityNodeProvider {

    /**
     * Set once in the constructor and final, so all four overrides always reach the same callback.
     */
    final NodeProviderCallbackV2 delegate;

    AccessibilityNodeProviderWrapper(NodeProviderCallbackV2 delegate) {
        super();
        this.delegate = delegate;
    }

  
    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // The cast throws ClassCastException if the delegate returns anything but an
        // AccessibilityNodeInfo or null.
        return (AccessibilityNodeInfo) delegate.createNodeInfo(virtualViewId);
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
            String text,
            int virtualViewId) {
        return (List<AccessibilityNodeInfo>) (List) delegate.findNodesByText(
                text,
                virtualViewId);
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return delegate.performNodeAction(virtualViewId, action, arguments);
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        return (AccessibilityNodeInfo) delegate.findFocusNode(focus);
    }
}
