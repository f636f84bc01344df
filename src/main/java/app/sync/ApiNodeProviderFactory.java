/*
 * Wraps a NodeProviderCallbackV2 in an AccessibilityNodeProviderWrapper and returns it as Object,
 * so callers never reference that type. The callback supplies node info, focus lookup, text search
 * and actions, keyed by virtual view id.
 */
package app.sync;

import android.os.Bundle;

import java.util.List;

public class ApiNodeProviderFactory {

    ApiNodeProviderFactory() {
    }

    public static Object createProvider(final NodeProviderCallbackV2 provider) {
        return new AccessibilityNodeProviderWrapper(provider);
    }

    public interface NodeProviderCallbackV2 {
        Object createNodeInfo(int virtualViewId);

        Object findFocusNode(int focusType);

        List<Object> findNodesByText(String text, int virtualViewId);

        boolean performNodeAction(int virtualViewId, int action, Bundle arguments);
    }
}
