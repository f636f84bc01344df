package app.sync;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.WindowDecorActionBar;
import android.view.View;

public final class ShowAnimEndListener extends ViewPropertyAnimatorListenerAdapter {

  private WindowDecorActionBar actionBar;

  public ShowAnimEndListener(final WindowDecorActionBar bar) {
    super();
    actionBar = bar;
  }

  @Override
  public final void onAnimationEnd(final View view) {
    // Drops the finished show animation and asks the container to lay out again.
    actionBar.mCurrentShowAnim = null;
    actionBar.mContainerView.requestLayout();
  }
}
