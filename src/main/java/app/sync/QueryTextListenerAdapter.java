/*
 * Adapts SearchViewCompat2.QueryTextCallback to the platform SearchView.OnQueryTextListener.
 * Submit and text-change events are forwarded, and the callback's boolean tells SearchView whether
 * the event was handled.
 */
package app.sync;

import android.widget.SearchView;

final class QueryTextListenerAdapter implements SearchView.OnQueryTextListener {

  final SearchViewCompat2.QueryTextCallback callback;

  QueryTextListenerAdapter(final SearchViewCompat2.QueryTextCallback callback) {
    this.callback = callback;
  }

  @Override
  public final boolean onQueryTextSubmit(final String query) {
    return callback.onQueryTextSubmit(query);
  }

  @Override
  public final boolean onQueryTextChange(final String newText) {
    return callback.onQueryTextChange(newText);
  }

}
