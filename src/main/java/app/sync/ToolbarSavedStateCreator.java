/*
 * Rebuilds Toolbar.SavedState objects from a Parcel and allocates typed arrays of them, as
 * Android's Parcelable creator contract requires.
 */
package app.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;

public final class ToolbarSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Toolbar.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Toolbar.SavedState[size];
    }
}
