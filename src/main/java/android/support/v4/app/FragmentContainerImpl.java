/*
 * Exposes a fragment's root view as a container: lookups search inside that view, and the
 * container has a view exactly when the fragment's view is non-null.
 */
package android.support.v4.app;

import android.view.View;

public final class FragmentContainerImpl extends FragmentContainer {

    private Fragment fragment;

    public FragmentContainerImpl (Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View onFindViewById(int id) {
        if (fragment.mView == null) {
            throw new IllegalStateException("Fragment does not have a view");
        }
        return fragment.mView.findViewById(id);
    }

    @Override
    public final boolean onHasView() {
        return fragment.mView != null;
    }
}
