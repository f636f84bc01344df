/*
 * Hides NodeProviderAdapter behind an Object return, so callers only implement
 * NodeProviderCallback. Its three methods answer node creation, text search and action requests.
 */
package app.sync;

import android.os.Bundle;

import java.util.List;

public class NodeProviderFactory {

    NodeProviderFactory() {
    }

    public static Object createProvider(final NodeProviderCallback callback) {
        return new NodeProviderAdapter(callback);
    }

    public interface NodeProviderCallback {
        Object createNodeInfo(int virtualViewId);

        List<Object> findNodesByText(String text, int virtualViewId);

        boolean performNodeAction(int virtualViewId, int action, Bundle arguments);
    }
}
