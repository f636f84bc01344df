package app.sync;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SwipeProgressAlphaAnimation extends Animation {

    private int startAlpha, endAlpha;
    private SwipeRefreshLayout swipeRefreshLayout;

    public SwipeProgressAlphaAnimation(SwipeRefreshLayout refreshLayout, int startAlpha, int endAlpha) {
        swipeRefreshLayout = refreshLayout;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend truncated to int. For example, start 76, end 255 and time 0.5 give 165.5,
        // which becomes 165.
        swipeRefreshLayout.mProgress.setAlpha((int) (startAlpha + (endAlpha - startAlpha) * interpolatedTime));
    }
}
