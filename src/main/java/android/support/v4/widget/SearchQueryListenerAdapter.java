/*
 * Adapts a SearchViewCompat2 query-text callback to an OnQueryTextListenerCompat: submit and
 * change events reach the listener unchanged, and its boolean result goes back to the caller.
 */
package android.support.v4.widget;

import app.sync.SearchViewCompat2;

public class SearchQueryListenerAdapter implements SearchViewCompat2.QueryTextCallback
{
    final SearchViewCompat.SearchViewCompatHoneycombImpl compat;
    /**
     * Receives every forwarded event; both callbacks call it without a null check.
     */
    final SearchViewCompat.OnQueryTextListenerCompat listener;

    public SearchQueryListenerAdapter(SearchViewCompat.SearchViewCompatHoneycombImpl compat,
                                      SearchViewCompat.OnQueryTextListenerCompat listener)
    {
        this.compat = compat;
        this.listener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(final String query)
    {
        return listener.onQueryTextSubmit(query);
    }

    @Override
    public boolean onQueryTextChange(final String newText)
    {
        return listener.onQueryTextChange(newText);
    }
}
