/*
 * Reads colors from the current theme by attribute id. The two resolve methods each read a
 * one-entry TypedArray through a shared static attribute array and recycle it. The disabled-color
 * lookup uses the attribute's color state list when it is stateful. Otherwise it scales the plain
 * color's alpha by the theme's disabledAlpha. The alpha-factor method scales alpha by a given
 * factor in the same way.
 */
package app.sync;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

/**
 * 从主题属性中提取颜色的辅助类
 */

public final class ThemeColors {

    /**
     * A negated state attribute matches views that lack that state. Here it means "not enabled".
     */
    public static final int[] STATE_DISABLED = new int[] { -android.R.attr.state_enabled };
    public static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };
    public static final int[] STATE_ACTIVATED = new int[] { android.R.attr.state_activated };
    public static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
    public static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };
    public static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };
    public static final int[] STATE_UNPRESSED_UNFOCUSED = new int[] {
    		-android.R.attr.state_pressed,
    		-android.R.attr.state_focused
    };
    public static final int[] EMPTY_STATE_SET = new int[] {};

    /**
     * A TypedValue is kept per thread so disabledAlpha can be read without allocating each time.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<TypedValue>();

    ThemeColors() { }

    /**
     * Both resolve methods share this array and write the attribute id into slot 0 before reading.
     */
    private static final int[] tmpAttrArray = new int[1];
    /**
     * 根据属性ID，主题提取颜色
     */
    public static int resolveColorAttr(Context context, int attrId) {
        int colorValue;
        tmpAttrArray[0] = attrId;
        TypedArray a = context.obtainStyledAttributes(null, tmpAttrArray);
        try {
            // If the attribute gives no color, 0 is returned, which is fully transparent black.
            colorValue = a.getColor(0, 0);
        } finally {
            a.recycle();
        }
        return colorValue;
    }

    /**
     * 根据ID和主题提取颜色ListState
     */
    public static ColorStateList resolveColorStateListAttr(Context context, int attrId) {
        ColorStateList csl;
        tmpAttrArray[0] = attrId;
        TypedArray a = context.obtainStyledAttributes(null, tmpAttrArray);
        try {
            csl = a.getColorStateList(0);
        } finally {
            a.recycle();
        }
        return csl;
    }

    /**
     * 提取禁用状态下的颜色，无状态时按主题的disabledAlpha计算
     */
    public static int resolveDisabledColor(Context context, int attrId) {
        final ColorStateList csl = resolveColorStateListAttr(context, attrId);
        if (csl != null && csl.isStateful()) {
            // If the list has no disabled entry, its default color is used.
            return csl.getColorForState(STATE_DISABLED, csl.getDefaultColor());
        }

        TypedValue typedValue = typedValueCache.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha,
                typedValue, true);
        // The non-stateful path gets here only when the list is null or not stateful.
        final float disabledAlpha = typedValue.getFloat();

        final int color = resolveColorAttr(context, attrId);
        // For example, alpha 255 with disabledAlpha 0.5 gives round(127.5), which is 128. The RGB
        // channels are kept.
        final int alpha = Math.round(Color.alpha(color) * disabledAlpha);
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int applyAlphaFactor(Context context, int baseColorAttr, float factor) {
        final int baseColor = ThemeColors.resolveColorAttr(context, baseColorAttr);
        // For example, base alpha 200 with factor 0.3 gives an alpha of 60.
        final int alpha = Math.round(Color.alpha(baseColor) * factor);
        return ColorUtils.setAlphaComponent(baseColor, alpha);
    }
}
