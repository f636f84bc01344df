package app.sync;

import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;

public class RatingCallbackForwarder
        implements RemoteControlCompat.Callback
{
    final MediaSessionCompat.MediaSessionImplBase session;

    public RatingCallbackForwarder(MediaSessionCompat.MediaSessionImplBase session)
    {
        this.session = session;
    }

    @Override
    public void onRate(Object obj)
    {
        // The platform rating object is converted with RatingCompat.fromRating before forwarding.
        // Code 12 is used here and 11 for seeks.
        MediaSessionCompat.MediaSessionImplBase.___17(session, 12, RatingCompat.fromRating(obj));
    }

    @Override
    public void onSeekTo(long l)
    {
        MediaSessionCompat.MediaSessionImplBase.___17(session, 11, l);
    }

}
