/*
 * Adapts a SearchViewCompat.OnCloseListenerCompat to SearchViewCompat2.OnCloseCallback, so close
 * events from the platform-level adapter reach the compat listener.
 */
package android.support.v4.widget;

import app.sync.SearchViewCompat2;

public class SearchCloseListenerWrapper implements SearchViewCompat2.OnCloseCallback {

  final SearchViewCompat.SearchViewCompatHoneycombImpl compat;

  final SearchViewCompat.OnCloseListenerCompat closeListener;

  public SearchCloseListenerWrapper(final SearchViewCompat.SearchViewCompatHoneycombImpl compat,
      final SearchViewCompat.OnCloseListenerCompat closeListener) {
    this.compat = compat;
    this.closeListener = closeListener;
  }

  @Override
  public boolean onClose() {
    // The listener's return value is passed back unchanged, and it decides whether the close was
    // consumed.
    return closeListener.onClose();
  }

}
