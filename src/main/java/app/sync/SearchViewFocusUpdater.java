package app.sync;

import android.support.v7.widget.SearchView;

public final class SearchViewFocusUpdater
        implements Runnable {
    private SearchView view;

    public SearchViewFocusUpdater(SearchView paramSearchView) {
        this.view = paramSearchView;
    }

    /**
     * Runnable that refreshes the search view's focused state whenever it runs.
     */
    public final void run() {
        this.view.updateFocusedState();
    }
}
