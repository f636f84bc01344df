/*
 * When a fragment's animation ends, clears its animating-away marker and has the manager move it
 * to its saved target state.
 */
package android.support.v4.app;

import android.view.View;
import android.view.animation.Animation;

final class FragmentAnimationListener extends FragmentManagerImpl.AnimateOnHWLayerIfNeededListener {
    private FragmentManagerImpl fragmentManager;
    private Fragment fragment;

    FragmentAnimationListener(FragmentManagerImpl fragmentManager, View view,
                              Animation animation, Fragment fragment) {
        super(view, animation);
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Acts only while the marker is still set, so a repeated end callback or an
        // already-cleared marker does nothing.
        if (fragment.mAnimatingAway != null) {
            fragment.mAnimatingAway = null;
            fragmentManager.moveToState(fragment, fragment.mStateAfterAnimating, 0, 0, false);
        }
    }
}
