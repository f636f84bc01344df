/*
 * Forwards set-volume and adjust-volume calls from the API 21 delegate interface to the wrapped
 * VolumeProviderCompat, passing the values through unchanged.
 */
package android.support.v4.media;

public class VolumeProviderDelegate implements VolumeProviderCompatApi21.Delegate {
    final VolumeProviderCompat compat;

    public VolumeProviderDelegate(VolumeProviderCompat compat) {
        this.compat = compat;
    }

    @Override
    public void onSetVolumeTo(int volume) {
        this.compat.onSetVolumeTo(volume);
    }

    @Override
    public void onAdjustVolume(int direction) {
        this.compat.onAdjustVolume(direction);
    }
}
