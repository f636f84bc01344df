/*
 * Adapts ParcelableCompatCreatorCallbacks to the platform's Parcelable.ClassLoaderCreator by
 * forwarding each call to the wrapped callbacks.
 */
package app.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class CompatParcelableCreator<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelableCompatCreatorCallbacks<T> callbacks;

    public CompatParcelableCreator(ParcelableCompatCreatorCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public T createFromParcel(Parcel source) {
        // With no loader given, the callbacks receive null and choose the class loader themselves.
        return this.callbacks.createFromParcel(source, null);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader) {
        return this.callbacks.createFromParcel(source, loader);
    }

    @Override
    public T[] newArray(int size) {
        // The array's allocation is left to the callbacks, since generic T cannot be instantiated
        // here.
        return this.callbacks.newArray(size);
    }
}
