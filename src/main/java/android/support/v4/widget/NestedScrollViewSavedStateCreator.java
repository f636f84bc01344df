/*
 * Rebuilds NestedScrollView.SavedState objects from a Parcel and allocates typed arrays of them,
 * as Android's Parcelable creator contract requires.
 */
package android.support.v4.widget;

import android.os.Parcel;
import android.os.Parcelable;

public final class NestedScrollViewSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new NestedScrollView.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NestedScrollView.SavedState[size];
    }
}
