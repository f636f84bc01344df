package app.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Raw Parcelable.Creator. The untyped interface methods delegate to the typed ones below.
 */
public final class MediaMetadataCreator
	implements android.os.Parcelable.Creator
{

	public MediaMetadataCreator()
	{
	}

	public final MediaMetadataCompat createMetadata(Parcel parcel)
	{
		return new MediaMetadataCompat(parcel, null);
	}

	public final MediaMetadataCompat[] newMetadataArray(int i)
	{
		// All elements of the new array start as null.
		return new MediaMetadataCompat[i];
	}

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return createMetadata(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return newMetadataArray(i);
	}
}
