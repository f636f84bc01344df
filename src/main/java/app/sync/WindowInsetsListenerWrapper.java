/*
 * Adapts a compat insets listener to the platform listener interface. Each callback wraps the
 * platform insets, calls the compat listener, and unwraps what it returns.
 */
package app.sync;

import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsWrapper;
import android.view.View;
import android.view.WindowInsets;

/**
 * 监听View的外部窗口填充(WindowInsets)
 * WindowInsets 包含系统Content区域 边界指示
 */
final class WindowInsetsListenerWrapper implements View.OnApplyWindowInsetsListener {

    final OnApplyWindowInsetsListener listener;

    WindowInsetsListenerWrapper(final OnApplyWindowInsetsListener listener) {
        this.listener = listener;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        WindowInsetsWrapper wrapperInsets = new WindowInsetsWrapper(insets);
        // The listener must return a WindowInsetsWrapper. Any other WindowInsetsCompat would make
        // this cast throw ClassCastException.
        WindowInsetsWrapper result = (WindowInsetsWrapper)
                listener.onApplyWindowInsets(v, wrapperInsets);
        return result.unwrap();
    }
}
