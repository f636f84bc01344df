/*
 * Adapts an AccessibilityNodeProviderCompat to the NodeProviderFactory.NodeProviderCallback
 * interface. Each callback forwards its arguments to the provider, and any compat node that comes
 * back is unwrapped with getInfo, so the caller receives platform objects typed as Object.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.sync.NodeProviderFactory;

public class AccessibilityNodeProviderBridge implements
		NodeProviderFactory.NodeProviderCallback {
	final AccessibilityNodeProviderCompat.AccessibilityNodeProviderJellyBeanImpl impl;
	final AccessibilityNodeProviderCompat provider;

	public AccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat.AccessibilityNodeProviderJellyBeanImpl impl,
			AccessibilityNodeProviderCompat provider) {
		this.impl = impl;
		this.provider = provider;
	}

	@Override
	public Object createNodeInfo(int virtualViewId) {
		// A null node from the provider is returned as null rather than unwrapped.
		AccessibilityNodeInfoCompat node = this.provider
				.createAccessibilityNodeInfo(virtualViewId);
		if (node == null)
			return null;
		return node.getInfo();
	}

	@Override
	public List<Object> findNodesByText(String text, int virtualViewId) {
		List<AccessibilityNodeInfoCompat> compatNodes = this.provider
				.findAccessibilityNodeInfosByText(text, virtualViewId);
		// No text search in the provider; null is passed on.
		if (compatNodes == null)
			return null;
		// The platform objects are collected in the provider's order, one getInfo call per compat
		// node.
		List infos = new ArrayList();
		int count = compatNodes.size();
		for (int i = 0; i < count; i++) {
			infos.add(compatNodes.get(i).getInfo());
		}
		return infos;
	}

	@Override
	public boolean performNodeAction(int virtualViewId, int action,
			Bundle arguments) {
		return this.provider.performAction(virtualViewId, action, arguments);
	}
}
