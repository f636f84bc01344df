/*
 * Adapter from SearchView.OnCloseListener to the SearchViewCompat2 close callback; it returns
 * whatever that callback returns.
 */
package app.sync;

import android.widget.SearchView;

/**
 * Forwards the close event unchanged. Returning true tells SearchView the event was handled and
 * skips its default action.
 */
final class SearchCloseListener implements SearchView.OnCloseListener {

  final SearchViewCompat2.OnCloseCallback callback;

  SearchCloseListener(final SearchViewCompat2.OnCloseCallback callback) {
    this.callback = callback;
  }

  @Override
  public final boolean onClose() {
    return callback.onClose();
  }

}
