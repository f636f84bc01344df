/*
 * Static pass-throughs to ViewGroup.MarginLayoutParams for relative (start/end) margins and layout
 * direction. Each method forwards its arguments to the same-named platform method and returns that
 * method's result unchanged.
 */
package app.sync;

import android.view.ViewGroup;

public class MarginLayoutParamsCompat2 {

  MarginLayoutParamsCompat2() {
  }

  public static int getMarginStart(final ViewGroup.MarginLayoutParams lp) {
    return lp.getMarginStart();
  }

  public static int getMarginEnd(final ViewGroup.MarginLayoutParams lp) {
    return lp.getMarginEnd();
  }

  public static void setMarginStart(final ViewGroup.MarginLayoutParams lp, final int marginStart) {
    lp.setMarginStart(marginStart);
  }

  public static void setMarginEnd(final ViewGroup.MarginLayoutParams lp, final int marginEnd) {
    lp.setMarginEnd(marginEnd);
  }

  /**
   * True when a start or end margin was set, so those margins take precedence over left and right
   * once the direction is resolved.
   */
  public static boolean isMarginRelative(final ViewGroup.MarginLayoutParams lp) {
    return lp.isMarginRelative();
  }

  public static int getLayoutDirection(final ViewGroup.MarginLayoutParams lp) {
    return lp.getLayoutDirection();
  }

  public static void setLayoutDirection(final ViewGroup.MarginLayoutParams lp, final int layoutDirection) {
    lp.setLayoutDirection(layoutDirection);
  }

  /**
   * Turns the start and end margins into left and right margins for the given direction; for
   * example, a right-to-left direction puts the start margin on the right.
   */
  public static void resolveLayoutDirection(final ViewGroup.MarginLayoutParams lp, final int layoutDirection) {
    lp.resolveLayoutDirection(layoutDirection);
  }

}
