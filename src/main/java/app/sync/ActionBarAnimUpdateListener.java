package app.sync;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v7.app.WindowDecorActionBar;
import android.view.View;

public final class ActionBarAnimUpdateListener implements ViewPropertyAnimatorUpdateListener {

  private WindowDecorActionBar actionBar;

  public ActionBarAnimUpdateListener(final WindowDecorActionBar bar) {
    actionBar = bar;
  }

  /**
   * Each frame redraws the container's parent; the container must already be attached to a parent.
   */
  @Override
  public final void onAnimationUpdate(final View view) {
    ((View) actionBar.mContainerView.getParent()).invalidate();
  }

}
