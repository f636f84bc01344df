package app.sync;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.SuggestionsAdapter;

public final class SuggestionsCursorClearer
        implements Runnable {
    private SearchView searchView;

    public SuggestionsCursorClearer(SearchView paramSearchView) {
        this.searchView = paramSearchView;
    }

    public final void run() {
        // Only a SuggestionsAdapter has its cursor replaced by null; any other adapter, or none,
        // is left unchanged.
        if ((this.searchView.mSuggestionsAdapter != null) && ((this.searchView.mSuggestionsAdapter instanceof SuggestionsAdapter))) {
            this.searchView.mSuggestionsAdapter.changeCursor(null);
        }
    }
}
