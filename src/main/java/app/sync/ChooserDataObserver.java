package app.sync;

import android.database.DataSetObserver;
import android.support.v7.widget.ActivityChooserView;

public final class ChooserDataObserver extends DataSetObserver {
    private ActivityChooserView chooserView;
    public ChooserDataObserver(ActivityChooserView theView){
        super();
        this.chooserView =theView;
    }
    @Override
    public final void onChanged() {
        super.onChanged();
        this.chooserView.mAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.chooserView.mAdapter.notifyDataSetInvalidated();
    }
}
