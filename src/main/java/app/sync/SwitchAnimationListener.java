package app.sync;

import android.support.v7.widget.SwitchCompat;
import android.view.animation.Animation;

public class SwitchAnimationListener implements Animation.AnimationListener {
    final boolean state;
    final SwitchCompat switchCompat;

    public SwitchAnimationListener(SwitchCompat switchCompat, boolean checked) {
        this.switchCompat = switchCompat;
        this.state = checked;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.switchCompat.mPositionAnimator == animation) {
            this.switchCompat.setThumbPosition(this.state ? 1.0f : 0.0f);
            this.switchCompat.mPositionAnimator = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
