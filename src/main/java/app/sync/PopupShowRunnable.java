package app.sync;

import android.support.v4.view.ViewCompat;
import android.view.Gravity;

class PopupShowRunnable implements Runnable {
    final InsetAdjuster owner;
    PopupShowRunnable(InsetAdjuster adjuster) {owner = adjuster;}
    @Override
    public void run() {
        // Shows the popup at full width along the anchor window's top. The anchor then fades from
        // transparent to opaque, and the listener clears the animator when done.
        owner.popup.showAtLocation(owner.anchorView, Gravity.TOP | Gravity.FILL_HORIZONTAL,
                0, 0);
        owner.prepareShow();
        ViewCompat.setAlpha(owner.anchorView, 0.0F);
        owner.animator = ViewCompat.animate(owner.anchorView).alpha(1.0F);
        owner.animator.setListener(new PopupAnimatorListener(this));
    }
}
