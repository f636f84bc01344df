/*
 * Static pass-throughs that forward hotspot, tint, theme, color-filter and inflate calls straight
 * to the Drawable's own methods, without checks or changes. The one method with logic is
 * wrapDrawable, which wraps a drawable in DrawableWrapperLollipop at most once.
 */
package android.support.v4.graphics.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableCompatHelper
{
    /**
     * The constructor is package-private and every method is static, so callers use the class
     * directly and never need an instance.
     */
    DrawableCompatHelper()
    {

    }

    /**
     * x and y are the hotspot's coordinates, passed unchanged.
     */
    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    /**
     * The four edges are passed through unchanged, in the order left, top, right, bottom.
     */
    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom)
    {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setTint(Drawable drawable, int color)
    {
        drawable.setTint(color);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint)
    {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode)
    {
        drawable.setTintMode(tintMode);
    }

    /**
     * Wraps only once, so repeated calls never nest wrappers. A drawable that is already a
     * DrawableWrapperLollipop is returned as it is.
     */
    public static Drawable wrapDrawable(Drawable drawable)
    {
        // The instanceof test keeps a second call on an already wrapped drawable from wrapping it
        // again.
        if(!(drawable instanceof DrawableWrapperLollipop))
        {
            return new DrawableWrapperLollipop(drawable);
        }else
        {
            return drawable;
        }
    }

    public static void applyTheme(Drawable drawable, Resources.Theme theme)
    {
        drawable.applyTheme(theme);
    }

    public static boolean canApplyTheme(Drawable drawable)
    {
        return drawable.canApplyTheme();
    }

    public static ColorFilter getColorFilter(Drawable drawable)
    {
        return drawable.getColorFilter();
    }

    /**
     * Any IOException or XmlPullParserException thrown by the drawable's own inflate reaches the
     * caller unchanged.
     */
    public static void inflate(Drawable drawable, Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        drawable.inflate(resources, xmlPullParser, attributeSet, theme);
    }
}
