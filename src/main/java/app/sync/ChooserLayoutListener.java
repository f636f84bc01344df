package app.sync;

import android.support.v7.widget.ActivityChooserView;
import android.view.ViewTreeObserver;

public final class ChooserLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    private ActivityChooserView chooserView;

    public ChooserLayoutListener(ActivityChooserView paramActivityChooserView) {
        this.chooserView = paramActivityChooserView;
    }

    /**
     * Keeps an open popup in step with layout: a hidden chooser dismisses it, and a visible one
     * re-shows it so it follows the anchor.
     */
    public final void onGlobalLayout() {
        if (this.chooserView.isShowingPopup()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.getListPopupWindow().dismiss();
            } else {
                this.chooserView.getListPopupWindow().show();
                // The provider is optional and is only notified when present.
                if (this.chooserView.mProvider != null) {
                    this.chooserView.mProvider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
