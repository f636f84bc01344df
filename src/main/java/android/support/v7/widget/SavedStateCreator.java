/*
 * Parcelable creator that rebuilds SearchView.SavedState through its Parcel constructor and
 * allocates arrays of that type.
 */
package android.support.v7.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Creator for the SavedState object
 */
public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SearchView.SavedState(in);
    }
    @Override
    public final Object[] newArray(int size) {
        return new SearchView.SavedState[size];
    }
}
