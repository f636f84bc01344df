package app.sync;

import android.graphics.Outline;
import android.support.v7.widget.ActionBarContainer;

public class ActionBarOutlineDrawable extends ActionBarBackgroundDrawable {

    public ActionBarOutlineDrawable(ActionBarContainer splitActionBar) {
        super(splitActionBar);
    }

    /**
     * Uses the same background choice as draw(), but ignores the stacked background. With no
     * matching background, the outline is left untouched.
     */
    @Override
    public void getOutline(Outline outline) {
        if (!container.mIsSplit) {
            if (container.mBackground != null)
                this.container.mBackground.getOutline(outline);
        } else {
            if (this.container.mSplitBackground != null) {
                this.container.mSplitBackground.getOutline(outline);
            }
        }
    }
}
