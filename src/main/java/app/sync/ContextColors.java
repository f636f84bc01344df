/*
 * Static helpers that resolve a color resource ID through the given Context, returning either a
 * whole ColorStateList or one packed color int.
 */
package app.sync;

import android.content.Context;
import android.content.res.ColorStateList;

public class ContextColors {

  ContextColors() {
  }

  public static ColorStateList loadColorStateList(Context context, int resId) {
    return context.getColorStateList(resId);
  }

  public static int loadColor(Context context, int resId) {
    return context.getColor(resId);
  }

}
