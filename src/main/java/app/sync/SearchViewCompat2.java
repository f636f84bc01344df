/*
 * Static facade over the platform SearchView. Views and listeners are passed as View or Object and
 * cast inside each method. Callers implement QueryTextCallback or OnCloseCallback.
 * newQueryTextListener and newCloseListener wrap these callbacks, and the setters then attach the
 * results to a SearchView. Passing a view that is not a SearchView fails with ClassCastException.
 */
package app.sync;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.SearchView;

public class SearchViewCompat2 {

  /**
   * Each method returns true when the caller has handled the event, which stops SearchView's
   * default handling.
   */
  public interface QueryTextCallback {

    public boolean onQueryTextSubmit(String query);

    public boolean onQueryTextChange(String newText);

  }

  /**
   * Returning true tells SearchView the close was handled.
   */
  public static interface OnCloseCallback {

    public boolean onClose();

  }

  SearchViewCompat2() {
  }

  public static View createSearchView(final Context context) {
    return new SearchView(context);
  }

  /**
   * Gets SearchManager from the view's own context and asks it for the searchable info of the
   * component. If the component has none, null is set.
   */
  public static void setSearchableInfo(final View searchView, final ComponentName searchableComponent) {
    SearchView sv = (SearchView) searchView;
    SearchManager searchManager =
        (SearchManager) sv.getContext().getSystemService(Context.SEARCH_SERVICE);
    SearchableInfo info = searchManager.getSearchableInfo(searchableComponent);
    ((SearchView) searchView).setSearchableInfo(info);
  }

  /**
   * The result is a SearchView.OnQueryTextListener, meant for setOnQueryTextListener.
   */
  public static Object newQueryTextListener(final QueryTextCallback callback) {
    return new QueryTextListenerAdapter(callback);
  }

  /**
   * The listener must implement SearchView.OnQueryTextListener, such as the one
   * newQueryTextListener returns.
   */
  public static void setOnQueryTextListener(final Object searchView, final Object listener) {
    ((SearchView) searchView).setOnQueryTextListener((SearchView.OnQueryTextListener) listener);
  }

  /**
   * Wraps the callback in SearchCloseListener. setOnCloseListener casts whatever it receives to
   * SearchView.OnCloseListener.
   */
  public static Object newCloseListener(final OnCloseCallback callback) {
    return new SearchCloseListener(callback);
  }

  public static void setOnCloseListener(final Object searchView, final Object listener) {
    ((SearchView) searchView).setOnCloseListener((SearchView.OnCloseListener) listener);
  }

  public static CharSequence getQuery(final View searchView) {
    return ((SearchView) searchView).getQuery();
  }

  /**
   * When submit is true, the query is also submitted, which reaches onQueryTextSubmit of an
   * attached listener.
   */
  public static void setQuery(final View searchView, final CharSequence query,
      final boolean submit) {
    ((SearchView) searchView).setQuery(query, submit);
  }

  public static void setQueryHint(final View searchView, final CharSequence hint) {
    ((SearchView) searchView).setQueryHint(hint);
  }

  public static void setIconified(final View searchView, final boolean iconify) {
    ((SearchView) searchView).setIconified(iconify);
  }

  public static boolean isIconified(final View searchView) {
    return ((SearchView) searchView).isIconified();
  }

  public static void setSubmitButtonEnabled(final View searchView, final boolean enabled) {
    ((SearchView) searchView).setSubmitButtonEnabled(enabled);
  }

  public static boolean isSubmitButtonEnabled(final View searchView) {
    return ((SearchView) searchView).isSubmitButtonEnabled();
  }

  public static void setQueryRefinementEnabled(final View searchView, final boolean enable) {
    ((SearchView) searchView).setQueryRefinementEnabled(enable);
  }

  public static boolean isQueryRefinementEnabled(final View searchView) {
    return ((SearchView) searchView).isQueryRefinementEnabled();
  }

  /**
   * The limit is in pixels.
   */
  public static void setMaxWidth(final View searchView, final int maxpixels) {
    ((SearchView) searchView).setMaxWidth(maxpixels);
  }

}
