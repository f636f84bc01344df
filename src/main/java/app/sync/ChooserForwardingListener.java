package app.sync;

import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.ListPopupWindow;
import android.widget.FrameLayout;

/**
 * Lets a drag that starts on the frame continue into the chooser popup list.
 */
public final class ChooserForwardingListener
        extends ListPopupWindow.ForwardingListener
{
    private ActivityChooserView chooserView;

    public ChooserForwardingListener(ActivityChooserView paramActivityChooserView, FrameLayout paramFrameLayout)
    {
        super(paramFrameLayout);
        this.chooserView = paramActivityChooserView;
    }

    /**
     * Returning true after showing tells the base class to start forwarding.
     */
    protected final boolean onForwardingStarted()
    {
        this.chooserView.showPopup();
        return true;
    }

    protected final boolean onForwardingStopped()
    {
        this.chooserView.dismissPopup();
        return true;
    }

    public final ListPopupWindow getPopup()
    {
        return this.chooserView.getListPopupWindow();
    }
}
