/*
 * Cleans up a fragment transition after it has been set up. The listener is registered as a
 * pre-draw listener on a root view, and all of its state comes in through the constructor as final
 * fields. On the next pre-draw pass it unregisters itself. It then removes the recorded targets
 * from the enter, exit and shared-element transitions. Finally it puts the saved transition names
 * back on their views and clears the excludes on the exclude transition.
 */
package android.support.v4.app;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Transition预处理监听器，由 onPreDraw()处理
 *
 */
public final class TransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final Transition sharedElementTransition;
    final Transition enterTransition;
    final Transition exitTransition;
    final View rootView;

    final ArrayList enterSharedElements;
    final ArrayList exitSharedElements;
    final ArrayList sharedElementTargets;
    final ArrayList excludedViews;

    final Map namedViews;
    final Transition excludeTransition;
    final View excludedView;

    public TransitionPreDrawListener(final View rootView,
            final Transition enterTransition,
            final ArrayList enterSharedElements,
            final Transition exitTransition,
            final ArrayList exitSharedElements,
            final Transition sharedElementTransition,
            final ArrayList sharedElementTargets,
            final Map namedViews,
            final ArrayList excludedViews,
            final Transition excludeTransition,
            final View excludedView) {
        super();
        this.rootView = rootView;
        this.enterTransition = enterTransition;
        this.enterSharedElements = enterSharedElements;
        this.exitTransition = exitTransition;
        this.exitSharedElements = exitSharedElements;
        this.sharedElementTransition = sharedElementTransition;
        this.sharedElementTargets = sharedElementTargets;
        this.namedViews = namedViews;
        this.excludedViews = excludedViews;
        this.excludeTransition = excludeTransition;
        this.excludedView = excludedView;
    }

    @Override
    public final boolean onPreDraw() {
        // The listener unregisters itself first, so the cleanup runs on a single pre-draw pass
        // only.
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);

        // Each transition may be null. Only the non-null ones lose their targets, each paired with
        // its own target list.
        if (enterTransition != null) {
            FragmentTransitionCompat21.removeTargets(enterTransition, enterSharedElements);
        }
        if (exitTransition != null) {
            FragmentTransitionCompat21.removeTargets(exitTransition, exitSharedElements);
        }
        if (sharedElementTransition != null) {
            FragmentTransitionCompat21.removeTargets(sharedElementTransition, sharedElementTargets);
        }

        // 重新设置各View的Transition名称
        final Iterator<Map.Entry<String, View>> namedViewsIt =
                namedViews.entrySet().iterator();
        while (namedViewsIt.hasNext()) {
        	final Map.Entry<String, View> namedViewEntry =
                    namedViewsIt.next();
            // Each map key is the name and each value is the view that gets that name back.
            namedViewEntry.getValue().setTransitionName(namedViewEntry.getKey());
        }

        // 取消对这些View的排除
        final int numExcludedViews = excludedViews.size();
        for (int i = 0; i < numExcludedViews; i++) {
            // Unlike the transitions above, excludeTransition and excludedViews are not
            // null-checked, so both must be non-null here.
            excludeTransition.excludeTarget((View) excludedViews.get(i), false);
        }
        excludeTransition.excludeTarget(excludedView, false);

        // Returning true lets the pending frame draw.
        return true;
    }
}
