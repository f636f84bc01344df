/*
 * Supplies a fragment's view to transition code through the ViewRetriever interface, reading it at
 * call time so a view created after construction is returned.
 */
package android.support.v4.app;

import android.view.View;

public final class FragmentViewRetriever
        implements FragmentTransitionCompat21.ViewRetriever {
    private BackStackRecord backStackRecord;
    private Fragment fragment;

    public FragmentViewRetriever(BackStackRecord backStackRecord, Fragment fragment) {
        this.backStackRecord = backStackRecord;
        this.fragment = fragment;
    }

    @Override
    public final View getView() {
        return fragment.getView();
    }
}
