package android.support.v4.media.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Creator class for the ResultReceiverWrapper object
 */
public final class ResultReceiverWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Delegates to the typed factory below.
        return createResultReceiverWrapper(in);
    }
    @Override
    public final Object[] newArray(int size) {
        return newResultReceiverWrapperArray(size);
    }
    /**
     *
     * @param in Parcel
     * @return MediaSessionCompat.ResultReceiverWrapper
     */
    public final MediaSessionCompat.ResultReceiverWrapper createResultReceiverWrapper(Parcel in) {
    // The constructor reads the parcel, so the field order follows ResultReceiverWrapper itself.
    return new MediaSessionCompat.ResultReceiverWrapper(in);
}
    /**
     *
     * @param size int
     * @return Array of MediaSessionCompat.ResultReceiverWrapper
     */
    public final MediaSessionCompat.ResultReceiverWrapper[] newResultReceiverWrapperArray(int size) {
    // Elements start null; the parcel reader fills them.
    return new MediaSessionCompat.ResultReceiverWrapper[size];
}
}
