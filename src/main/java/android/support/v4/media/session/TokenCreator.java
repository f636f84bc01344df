/*
 * Unparcels a MediaSessionCompat.Token. On API 21 and later the parcel's next value is read as a
 * Parcelable with a null class loader, and earlier it is read as a strong binder; the token wraps
 * whichever object comes back. The Creator methods delegate to the typed ones.
 */
package android.support.v4.media.session;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Creator class for the Token object
 */
public final class TokenCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return createToken(in);
    }
    @Override
    public final Object[] newArray(int size) {
        return newTokenArray(size);
    }
    public final MediaSessionCompat.Token createToken(Parcel in) {
    return new MediaSessionCompat.Token(Build.VERSION.SDK_INT >= 21 ? in.readParcelable(null) : in.readStrongBinder());
}

    /**
     *
     * @param size int
     * @return Array of MediaSessionCompat.Token
     */
    public final MediaSessionCompat.Token[] newTokenArray(int size) {
    return new MediaSessionCompat.Token[size];
}
}
