package app.sync;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drives the layout's animation progress forward, from 0 to 1 over the animation's duration.
 */
public final class SwipeProgressAnimation extends Animation {

    private SwipeRefreshLayout swipeRefreshLayout;

    public SwipeProgressAnimation(SwipeRefreshLayout refreshLayout) {
        swipeRefreshLayout = refreshLayout;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        swipeRefreshLayout.setAnimationProgress(interpolatedTime);
    }
}
