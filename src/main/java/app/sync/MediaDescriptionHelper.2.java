package app.sync;

import android.media.MediaDescription;
import android.net.Uri;

/**
 * Static helpers take Object, so callers need no MediaDescription type. Passing any other type
 * throws ClassCastException.
 */
public class MediaDescriptionHelper extends MediaDescriptionBase
{
	MediaDescriptionHelper()
	{

	}

	public static Uri getMediaUri2(Object object)
	{
		return ((MediaDescription)object).getMediaUri();
	}

	public static class BuilderHelper extends MediaDescriptionBase.MediaDescriptionBuilder 
	{
		BuilderHelper() {

		}

		public static void setMediaUri2(Object object, Uri uri)
		{
			((MediaDescription.Builder)object).setMediaUri(uri);
		}
	}

}
