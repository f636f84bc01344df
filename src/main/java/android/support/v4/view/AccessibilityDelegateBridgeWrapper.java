/*
 * Connects the platform accessibility bridge interface to an AccessibilityDelegateCompat. Each
 * callback the ICS layer invokes goes to the compat method of the same name, with the same host,
 * child, event or event-type arguments. The constructor stores the compat delegate that every
 * callback then uses. Node info is the only argument converted on the way through.
 */
package android.support.v4.view;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * 无障碍代理桥接包装类
 */
public class AccessibilityDelegateBridgeWrapper
    implements AccessibilityDelegateCompatIcs.AccessibilityDelegateBridge {
	
	/**
	 * Each callback below forwards unchanged to compat; return values pass back as is.
	 */
	final AccessibilityDelegateCompat.AccessibilityDelegateIcsImpl impl;
	final AccessibilityDelegateCompat compat;

    public AccessibilityDelegateBridgeWrapper(AccessibilityDelegateCompat.AccessibilityDelegateIcsImpl impl,
            AccessibilityDelegateCompat accessibilityDelegate) {
    	this.impl = impl;
        // The second argument becomes compat, and every forwarding method below dereferences it,
        // so a null delegate fails on the first callback.
        compat = accessibilityDelegate;
    }
    
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return compat.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        compat.onInitializeAccessibilityEvent(host, event);
    }

    /**
     * The platform node info arrives as Object and is wrapped in AccessibilityNodeInfoCompat
     * before forwarding.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, Object info) {
        // A new wrapper is created on each call, and nothing is cached between calls.
        compat.onInitializeAccessibilityNodeInfo(host,
                new AccessibilityNodeInfoCompat(info));
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        compat.onPopulateAccessibilityEvent(host, event);
    }

    /**
     * compat's answer decides whether the child's event is sent on.
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
            AccessibilityEvent event) {
        return compat.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // eventType is passed on as the raw int, and no event object is built here.
        compat.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        compat.sendAccessibilityEventUnchecked(host, event);
    }
}
