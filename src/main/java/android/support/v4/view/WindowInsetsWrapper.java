/*
 * Adapts a platform WindowInsets object to the WindowInsetsCompat API by holding one instance and
 * forwarding calls to it. The getters and flag checks return the platform values unchanged. The
 * consume and replace calls forward to the platform method and wrap the result in a new wrapper,
 * so the caller must use the returned object. unwrap hands the held instance back to framework
 * code.
 */
package android.support.v4.view;

import android.graphics.Rect;
import android.view.WindowInsets;

/**
 * Delegates every query to the wrapped platform insets.
 */
public class WindowInsetsWrapper extends WindowInsetsCompat {

	/**
	 * Final and set only in the constructor, so each wrapper stays bound to one platform object
	 * for its whole life; unwrap returns this same reference.
	 */
	private final WindowInsets insets;

	public WindowInsetsWrapper(WindowInsets insets) {
		this.insets = insets;
	}

	@Override
	public int getSystemWindowInsetLeft() {
		return insets.getSystemWindowInsetLeft();
	}

	@Override
	public int getSystemWindowInsetTop() {
		return insets.getSystemWindowInsetTop();
	}

	@Override
	public int getSystemWindowInsetRight() {
		return insets.getSystemWindowInsetRight();
	}

	@Override
	public int getSystemWindowInsetBottom() {
		return insets.getSystemWindowInsetBottom();
	}

	@Override
	public boolean hasSystemWindowInsets() {
		return insets.hasSystemWindowInsets();
	}

	@Override
	public boolean hasInsets() {
		return insets.hasInsets();
	}

	@Override
	public boolean isConsumed() {
		return insets.isConsumed();
	}

	@Override
	public boolean isRound() {
		return insets.isRound();
	}

	/**
	 * Platform WindowInsets are immutable: consume and replace return new instances. Those must be
	 * wrapped again, so the result never shares state with this wrapper.
	 */
	@Override
	public WindowInsetsCompat consumeSystemWindowInsets() {
		return new WindowInsetsWrapper(insets.consumeSystemWindowInsets());
	}

	@Override
	public WindowInsetsCompat replaceSystemWindowInsets(int systemWindowInsetLeft,
			int systemWindowInsetTop, int systemWindowInsetRight,
			int systemWindowInsetBottom) {
		// The four values pass straight through in left, top, right, bottom order, which is the
		// platform method's own parameter order.
		return new WindowInsetsWrapper(insets.replaceSystemWindowInsets(systemWindowInsetLeft,
				systemWindowInsetTop, systemWindowInsetRight, systemWindowInsetBottom));
	}

	@Override
	public WindowInsetsCompat replaceSystemWindowInsets(Rect systemWindowInsetsRect) {
		// Same as the int overload, but the sides come from the Rect; the result is wrapped again.
		return new WindowInsetsWrapper(insets.replaceSystemWindowInsets(systemWindowInsetsRect));
	}

	@Override
	public int getStableInsetTop() {
		return insets.getStableInsetTop();
	}

	@Override
	public int getStableInsetLeft() {
		return insets.getStableInsetLeft();
	}

	@Override
	public int getStableInsetRight() {
		return insets.getStableInsetRight();
	}

	@Override
	public int getStableInsetBottom() {
		return insets.getStableInsetBottom();
	}

	@Override
	public boolean hasStableInsets() {
		return insets.hasStableInsets();
	}

	@Override
	public WindowInsetsCompat consumeStableInsets() {
		// This wrapper's final field still holds the original object, so after this call it keeps
		// reporting the stable insets that were there before.
		return new WindowInsetsWrapper(insets.consumeStableInsets());
	}

	/**
	 * Gives back the platform object for framework calls that need a real WindowInsets.
	 */
	public WindowInsets unwrap() {
		return insets;
	}
}
