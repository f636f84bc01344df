/*
 * Rebuilds ResultReceiver objects from a Parcel and allocates correctly typed ResultReceiver
 * arrays, as Android's Parcelable unmarshalling requires.
 */
package android.support.v4.os;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultReceiverCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new ResultReceiver(parcel);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new ResultReceiver[size];
    }
}
