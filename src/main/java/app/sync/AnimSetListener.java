package app.sync;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.view.View;

public class AnimSetListener extends ViewPropertyAnimatorListenerAdapter {

  /**
   * Makes sure the set's start is reported once per run, however many animators start.
   */
  private boolean started = false;

  private int endedCount = 0;

  final ViewPropertyAnimatorCompatSet animatorSet;

  public AnimSetListener(final ViewPropertyAnimatorCompatSet set) {
    super();
    animatorSet = set;
  }

  @Override
  public void onAnimationStart(final View view) {
    if (!started) {
      started = true;
      if (animatorSet.mListener != null) {
        // The set-level listener receives null instead of a view.
        animatorSet.mListener.onAnimationStart(null);
      }
    }
  }

  /**
   * Resets the counters so the same listener can serve the next run.
   */
  void resetAndNotify() {
    endedCount = 0;
    started = false;
    animatorSet.onAnimationsEnded();
  }

  @Override
  public void onAnimationEnd(final View view) {
    endedCount++;
    // The end is forwarded only after every animator has ended; with 3 animators that is the third
    // onAnimationEnd.
    if (endedCount == animatorSet.mAnimators.size()) {
      if (animatorSet.mListener != null) {
        animatorSet.mListener.onAnimationEnd(null);
      }
      resetAndNotify();
    }
  }

}
