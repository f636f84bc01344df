/*
 * A platform VolumeProvider that forwards every set-volume and adjust-volume callback to a
 * Delegate supplied at construction.
 */
package android.support.v4.media;

import android.media.VolumeProvider;

public final class DelegatingVolumeProvider extends VolumeProvider
{
    /**
     * Fixed at construction and never replaced, so both callbacks always reach the same delegate.
     */
    final VolumeProviderCompatApi21.Delegate delegate;

    public DelegatingVolumeProvider(int volumeControl, int maxVolume, int currentVolume, VolumeProviderCompatApi21.Delegate delegate)
    {
        super(volumeControl, maxVolume, currentVolume);
        this.delegate = delegate;
    }

    @Override
    public final void onSetVolumeTo(int volume)
    {
        delegate.onSetVolumeTo(volume);
    }

    @Override
    public final void onAdjustVolume(int direction)
    {
        delegate.onAdjustVolume(direction);
    }

}
