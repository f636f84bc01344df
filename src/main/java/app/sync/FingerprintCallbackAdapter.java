package app.sync;

import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompatApi23;

/**
 * Bridges platform fingerprint callbacks to a compat callback; error, help and failure are
 * forwarded unchanged.
 */
public final class FingerprintCallbackAdapter extends FingerprintManager.AuthenticationCallback {

  final FingerprintManagerCompatApi23.AuthenticationCallback delegate;

  public FingerprintCallbackAdapter(FingerprintManagerCompatApi23.AuthenticationCallback delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onAuthenticationError(int errMsgId, CharSequence errString) {
    delegate.onAuthenticationError(errMsgId, errString);
  }

  @Override
  public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    delegate.onAuthenticationHelp(helpMsgId, helpString);
  }

  @Override
  public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    // The platform result is rewrapped so the delegate receives the unwrapped compat crypto
    // object.
    delegate.onAuthenticationSucceeded(
        new FingerprintManagerCompatApi23.AuthenticationResultInternal(
            FingerprintManagerCompatApi23.unwrapCryptoObject(result.getCryptoObject())
        )
    );
  }

  @Override
  public final void onAuthenticationFailed() {
    delegate.onAuthenticationFailed();
  }

}
