/*
 * Passes a View to the platform's hasOnClickListeners and returns its answer.
 */
package app.sync;

import android.view.View;

public class ViewClickHelper
{
    ViewClickHelper()
    {

    }

    public static boolean hasClickListeners(View view)
    {
        return view.hasOnClickListeners();
    }
}
