package app.sync;

import android.graphics.Rect;
import android.support.v4.app.FragmentTransitionCompat21;
import android.transition.Transition;

public final class EpicenterCallbackImpl extends Transition.EpicenterCallback {
    private Rect epicenterBounds;
    final FragmentTransitionCompat21.EpicenterView view;

    public EpicenterCallbackImpl(FragmentTransitionCompat21.EpicenterView epicenterView) {
        this.view = epicenterView;
    }

    /**
     * Bounds are computed the first time an epicenter exists, then cached, so later epicenter
     * changes are ignored. Returns null until then.
     */
    @Override
    public final Rect onGetEpicenter(Transition transition) {
        if (this.epicenterBounds == null && this.view.epicenter != null) {
            this.epicenterBounds = FragmentTransitionCompat21.ˊ(this.view.epicenter);
        }
        return this.epicenterBounds;
    }
}
