/*
 * Adapts the framework AccessibilityNodeProvider to a NodeProviderCallback. It forwards node
 * creation, text search and actions by virtual view id. The callback's Object results are cast to
 * framework types on the way back.
 */
package app.sync;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

final class NodeProviderAdapter extends AccessibilityNodeProvider {

    final NodeProviderFactory.NodeProviderCallback callback;

    NodeProviderAdapter(final NodeProviderFactory.NodeProviderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
        // The callback must return an AccessibilityNodeInfo or null; any other type throws
        // ClassCastException here.
        return (AccessibilityNodeInfo) this.callback.createNodeInfo(virtualViewId);
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(final String text, final int virtualViewId) {
        // The double cast through a raw List is unchecked, so elements are not verified here. A
        // non-node element fails only when the framework reads it.
        return (List<AccessibilityNodeInfo>) (List) this.callback.findNodesByText(text, virtualViewId);
    }

    @Override
    public final boolean performAction(final int virtualViewId, final int action, final Bundle arguments) {
        return this.callback.performNodeAction(virtualViewId, action, arguments);
    }
}
