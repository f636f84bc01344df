package app.sync;

import android.support.v7.widget.ContentFrameLayout;

/**
 * Forwards detach to the InsetAdjuster; attach is ignored.
 */
class DecorAttachListener implements ContentFrameLayout.OnAttachListener {
    final InsetAdjuster owner;
    DecorAttachListener(InsetAdjuster adjuster) {owner = adjuster;}
    @Override
    public void onAttachedFromWindow() {
    }
    @Override
    public void onDetachedFromWindow() {
        owner.onDetach();
    }
}
