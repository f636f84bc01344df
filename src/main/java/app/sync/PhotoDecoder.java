/*
 * Thin wrapper over android.util.Base64 that never throws to its callers.
 */
package app.sync;

import android.util.Base64;

/**
 * Base64 without line breaks, for credentials, nonces and contact photos.
 */
public final class PhotoDecoder {

    public String encode(byte[] bytes) {
        // A null array encodes to an empty string instead of failing.
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Returns null when the text is not Base64.
     */
    public byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (Exception e) {
            // Any exception, such as one for bad padding, becomes null, so callers must check the
            // result.
            return null;
        }
    }
}
