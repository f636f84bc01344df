package android.support.v4.view.accessibility;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.sync.NodeProviderFactory;

/**
 * Adapts an AccessibilityNodeProviderCompat to the callback interface, handing back the framework
 * nodes that getInfo unwraps from the compat wrappers.
 */
public class AccessibilityNodeProviderBridge implements
		NodeProviderFactory.NodeProviderCallback {
	final AccessibilityNodeProviderCompat.AccessibilityNodeProviderJellyBeanImpl callback;
	final AccessibilityNodeProviderCompat provider;

	public AccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat.AccessibilityNodeProviderJellyBeanImpl callback,
			AccessibilityNodeProviderCompat provider) {
		this.callback = callback;
		this.provider = provider;
	}

	@Override
	public Object createNodeInfo(int paramInt) {
		AccessibilityNodeInfoCompat localAccessibilityNodeInfoCompat = this.provider
				.createAccessibilityNodeInfo(paramInt);
		// No node for this virtual view id; null is passed on.
		if (localAccessibilityNodeInfoCompat == null)
			return null;
		return localAccessibilityNodeInfoCompat.getInfo();
	}

	@Override
	public List<Object> findNodesByText(String text, int virtualViewId) {
		List<AccessibilityNodeInfoCompat> localList1 = this.provider
				.findAccessibilityNodeInfosByText(text, virtualViewId);
		// No text search in the provider; null is passed on.
		if (localList1 == null)
			return null;
		List localList2 = new ArrayList();
		int i = localList1.size();
		for (int j = 0; j < i; j++) {
			localList2.add(((AccessibilityNodeInfoCompat) localList1.get(j))
					.getInfo());
		}
		return localList2;
	}

	@Override
	public boolean performNodeAction(int virtualViewId, int action,
			Bundle arguments) {
		return this.provider.performAction(virtualViewId, action, arguments);
	}
}
