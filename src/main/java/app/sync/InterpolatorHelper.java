/*
 * Reads the interpolator currently set on a view's ViewPropertyAnimator and casts it to
 * Interpolator.
 */
package app.sync;

import android.view.View;
import android.view.animation.Interpolator;

public class InterpolatorHelper
{

	InterpolatorHelper()
	{

	}

	public static Interpolator getInterpolator(View view)
	{
		return (Interpolator)view.animate().getInterpolator();
	}
}
