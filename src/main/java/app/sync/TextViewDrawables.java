/*
 * Static pass-throughs to TextView's relative compound-drawable setters, where start and end
 * follow layout direction. The plain setter uses each drawable's existing bounds; the WithBounds
 * setters size them to intrinsic bounds, and the Res variant takes resource IDs, 0 meaning none.
 */
package app.sync;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextViewDrawables {
    TextViewDrawables() {
    }

    public static void setRelativeDrawables(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        textView.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    public static void setRelativeDrawablesWithBounds(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void setRelativeDrawablesWithBoundsRes(TextView textView, int start, int top, int end, int bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }
}
