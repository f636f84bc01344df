package app.sync;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {

    final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer splitActionBar) {
        container = splitActionBar;
    }

    /**
     * In split mode only the split background is drawn. Otherwise the main background is drawn
     * first, so the stacked background, when stacked, paints over it.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!container.mIsSplit) {
            if (container.mBackground != null) {
                container.mBackground.draw(canvas);
            }
            if (container.mStackedBackground != null
                    && container.mIsStacked) {
                container.mStackedBackground.draw(canvas);
            }
        } else if (container.mSplitBackground != null) {
            container.mSplitBackground.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
