/*
 * Host fix for Robolectric, which plays the phone: appcompat 23.2.1 wraps every activity's
 * resources in TintResources, built with the old Resources constructor, so their drawable inflater
 * loads drawable classes named in XML (the window's progress spinner names one) through the
 * system class loader. On a phone that loader holds the framework; in Robolectric it is the JVM's,
 * whose Drawable is not the sandbox's, and every screen that asks for the progress feature fails
 * to open. This shadow hands such an inflater the sandbox's loader instead. robolectric.properties
 * installs it.
 */
package stubs;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(DrawableInflater.class)
public class DrawableLoaderShadow {
  @RealObject private DrawableInflater real;

  @Implementation
  protected void __constructor__(Resources res, ClassLoader loader) {
    if (loader == ClassLoader.getSystemClassLoader()) {
      loader = DrawableInflater.class.getClassLoader();
    }
    Shadow.invokeConstructor(DrawableInflater.class, real,
        ClassParameter.from(Resources.class, res), ClassParameter.from(ClassLoader.class, loader));
  }
}
