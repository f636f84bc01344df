/*
 * Static helpers that add start and end actions, a hardware layer or a listener to a view's
 * ViewPropertyAnimator. A non-null listener is wrapped in an AnimatorListenerBridge so it receives
 * the view, and a null one clears the animator's listener.
 */
package app.sync;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

public class ViewAnimatorCompat 
{
	ViewAnimatorCompat()
	{
	}
	
	public static void setStartAction(View view, Runnable runnable) {
		view.animate().withStartAction(runnable);
	}
	
	public static void setEndAction(View view, Runnable runnable) {
		view.animate().withEndAction(runnable);	
	}
	
	public static void useHardwareLayer(View view) {
		view.animate().withLayer();	
	}
	
	public static void setAnimatorListener(View view, ViewPropertyAnimatorListener listener) {
		if (listener != null) {
			view.animate().setListener(new AnimatorListenerBridge(listener, view));
		} else 
			view.animate().setListener(null);
	}
	

      
}
