/*
 * Replaces the window callback wrapper so the support library can take over primary action modes.
 * Overriding wrapWindowCallback makes every wrapped callback an ActionModeWindowCallback. That
 * wrapper checks the delegate's isHandleNativeActionModesEnabled on each request.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

public class AppCompatWindowDelegate extends AppCompatDelegateImplV14 {
    public AppCompatWindowDelegate(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    @Override
    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return new ActionModeWindowCallback(callback);
    }

    class ActionModeWindowCallback extends AppCompatWindowCallbackV14 {
        ActionModeWindowCallback(Window.Callback callback) {
            super(callback);
        }

        /**
         * Only primary action modes with native handling enabled go through
         * startAsSupportActionMode. Every other type, and every request while handling is off, falls
         * through to the wrapped callback.
         */
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            if (AppCompatWindowDelegate.this.isHandleNativeActionModesEnabled()) {
                switch (type) {
                    case ActionMode.TYPE_PRIMARY:
                        return startAsSupportActionMode(callback);
                    default:
                        break;
                }
            }
            return super.onWindowStartingActionMode(callback, type);
        }

        /**
         * Returning null from the single-argument form lets the window fall back to its own
         * standard action mode handling.
         */
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return null;
        }
    }
}
