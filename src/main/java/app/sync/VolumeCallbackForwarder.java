package app.sync;

import android.support.v4.media.VolumeProviderCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

/**
 * Publishes fresh volume info when the session's volume provider reports a change.
 */
public class VolumeCallbackForwarder extends VolumeProviderCompat.Callback
{
    final MediaSessionCompat.MediaSessionImplBase session;

    public VolumeCallbackForwarder(MediaSessionCompat.MediaSessionImplBase session)
    {
        super();
        this.session = session;
    }

    @Override
    public void onVolumeChanged(VolumeProviderCompat volumeProviderCompat)
    {
        // Changes are ignored unless they come from the same provider instance that ___16 returns
        // for this session.
        if(MediaSessionCompat.MediaSessionImplBase.___16(session) != volumeProviderCompat)
            return;

        // Built from two session values followed by the provider's control type, maximum and
        // current volume, in that order.
        ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo(MediaSessionCompat.MediaSessionImplBase.ˊ(session), MediaSessionCompat.MediaSessionImplBase.ˋ(session), volumeProviderCompat.getVolumeControl(), volumeProviderCompat.getMaxVolume(), volumeProviderCompat.getCurrentVolume());
        MediaSessionCompat.MediaSessionImplBase.___18(session, parcelableVolumeInfo);
    }
}
