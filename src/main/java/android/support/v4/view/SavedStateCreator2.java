/*
 * Parcel creator callbacks for ViewPager.SavedState: one state is rebuilt from a parcel with the
 * caller's class loader, and arrays are allocated already typed for that class.
 */
package android.support.v4.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public final class SavedStateCreator2 implements ParcelableCompatCreatorCallbacks {
    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new ViewPager.SavedState(parcel, classLoader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ViewPager.SavedState[size];
    }
}
