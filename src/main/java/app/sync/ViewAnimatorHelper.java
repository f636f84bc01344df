/*
 * Attaches a support-library update listener to a view's property animator by wrapping it in a
 * framework AnimatorUpdateListener.
 */
package app.sync;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

public class ViewAnimatorHelper {

    ViewAnimatorHelper() {
    }

    public static void setUpdateListener(View view, ViewPropertyAnimatorUpdateListener listener) {
        // A null listener sets null, which clears any update listener set earlier.
        ViewUpdateListener viewListener = listener != null ? new ViewUpdateListener(listener, view) : null;
        view.animate().setUpdateListener(viewListener);
    }
}
