package app.sync;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SwipeProgressReverseAnimation extends Animation {

    private SwipeRefreshLayout swipeRefreshLayout;

    public SwipeProgressReverseAnimation(SwipeRefreshLayout refreshLayout) {
        swipeRefreshLayout = refreshLayout;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Mirrors the forward animation, so progress goes from 1 to 0. For example,
        // interpolatedTime 0.25 gives 0.75.
        swipeRefreshLayout.setAnimationProgress(1 - interpolatedTime);
    }
}
