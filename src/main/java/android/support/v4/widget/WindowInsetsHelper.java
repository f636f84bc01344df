package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Utility class for handling & manipulating window insets
 */
public class WindowInsetsHelper {
    /**
     * Index 0 is colorPrimaryDark, read by getColorPrimaryDarkDrawable.
     */
    private static final int[] themeAttrs = new int [] {
            android.R.attr.colorPrimaryDark
    };

    WindowInsetsHelper() {}

    /**
     * Sets an insets listener and stable fullscreen layout flags on a view
     * that takes child insets.
     *
     * @param view The view to prepare
     */
    public static void enableStableLayout(View view) {
        // Only DrawerLayoutImpl views get the listener, because the listener casts to
        // DrawerLayoutImpl.
        if (view instanceof DrawerLayoutImpl) {
            view.setOnApplyWindowInsetsListener(new InsetsListener());
            // Fullscreen plus stable layout lets content extend under the status bar, so the child
            // must apply the insets itself.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }

    /**
     * Zeroes out the inset on the opposite side of the given gravity and
     * dispatches the insets to a View.
     *
     * @param view      View to dispatch them to.
     * @param o         WindowInsets to work with
     * @param gravity   Gravity.LEFT or Gravity.RIGHT.
     */
    public static void dispatchInsetsForGravity(View view, Object o, int gravity) {
        // WindowInsets exists only from API 20, so callers must guard the version before calling.
        WindowInsets insets = (WindowInsets)o;
        // LEFT keeps the left inset and drops the right; RIGHT does the reverse; any other gravity
        // passes the insets unchanged. For example, (24, 48, 24, 0) with LEFT becomes (24, 48, 0,
        // 0).
        if (gravity == Gravity.LEFT) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            insets = insets.replaceSystemWindowInsets(0,
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }
        view.dispatchApplyWindowInsets(insets);
    }

    /**
     * Apply insets as margins to a LayoutParams.
     * @param mlp The MarginLayoutParams to apply them to
     * @param o   The WindowInsets using in applying
     */
    public static void applyInsetsAsMargins(ViewGroup.MarginLayoutParams mlp, Object o,
                                            int gravity) {
        WindowInsets insets = (WindowInsets)o;
        // Same side filtering as dispatchInsetsForGravity, applied before copying the insets to
        // margins.
        if (gravity == Gravity.LEFT) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            insets = insets.replaceSystemWindowInsets(0,
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }
        mlp.leftMargin = insets.getSystemWindowInsetLeft();
        mlp.topMargin = insets.getSystemWindowInsetTop();
        mlp.rightMargin = insets.getSystemWindowInsetRight();
        mlp.bottomMargin = insets.getSystemWindowInsetBottom();
    }

    /**
     * Return the top system window inset, or 0 if insets are not available.
     *
     * @param o WindowInsets to query
     * @return  The top system window inset, or 0
     */
    public static int getTopInset(Object o) {
        // A null argument means insets are not available yet.
        if (o != null) {
            WindowInsets insets = (WindowInsets)o;
            return insets.getSystemWindowInsetTop();
        }
        return 0;
    }

    static class InsetsListener
            implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            ((DrawerLayoutImpl)view).setChildInsets(insets, insets.getSystemWindowInsetTop() > 0);
            // Returning consumed insets stops the framework from passing them to further views.
            return insets.consumeSystemWindowInsets();
        }
    }

    /**
     * Extracts the contents of the colorPrimaryDark item from the current context's theme.
     *
     * @param context   Context to resolve the theme from
     * @return          The Drawable that was resolved.
     */
    public static Drawable getColorPrimaryDarkDrawable(Context context) {
        TypedArray a = context.obtainStyledAttributes(themeAttrs);
        try {
            return a.getDrawable(0); // 0 is colorPrimaryDark
        } finally {
            // Recycled in finally so the TypedArray is returned even if getDrawable throws.
            a.recycle();
        }
    }
}
