package app.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo;

/**
 * Parcelable.Creator that rebuilds ParcelableVolumeInfo objects by passing the Parcel to its
 * constructor. It also builds typed arrays for unparceling lists.
 */
public final class VolumeInfoCreator implements Parcelable.Creator {
  /*
   * (non-Javadoc)
   * 
   * @see
   * android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public final Object createFromParcel(final Parcel source) {
    return new ParcelableVolumeInfo(source);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public final Object[] newArray(final int size) {
    // Returns an array of the given length holding nulls, typed as ParcelableVolumeInfo[].
    return new ParcelableVolumeInfo[size];
  }
}
