/*
 * Installs a LayoutInflaterFactory on an inflater through setFactory2. A non-null factory is
 * wrapped in FactoryWrapperHC first.
 */
package android.support.v4.view;

import android.view.LayoutInflater;

public class LayoutInflaterCompat2 {

  LayoutInflaterCompat2() {
    // Prevent instantiation of general class
  }

  public static void setFactory(final LayoutInflater inflater, final LayoutInflaterFactory factory) {
    // A null factory is passed on as null rather than being wrapped.
    inflater.setFactory2(factory != null ? new LayoutInflaterCompatHC.FactoryWrapperHC(factory) : null);
  }

}
