package stubs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: under Robolectric, a Resources made with the old public constructor (as appcompat's
 * TintResources is) names the JVM's system class loader, which holds the plain, uninstrumented
 * android jar; framework drawables that the XML names by class (the small progress spinner's
 * AnimationScaleListDrawable) then fail to load as Drawables. This loads them from the sandbox, where
 * the framework lives, as a device does. Listed in robolectric.properties.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

  @Implementation
  protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
    // Unlike Android, caches no constructor and lets reflection errors escape instead of throwing
    // InflateException.
    return Class.forName(className, true, Drawable.class.getClassLoader())
        .asSubclass(Drawable.class).getConstructor().newInstance();
  }
}
