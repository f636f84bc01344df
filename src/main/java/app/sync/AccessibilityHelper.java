package app.sync;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * Keeps the call to AccessibilityRecord.setSource(View, int) in a class of
 * its own.
 */
public class AccessibilityHelper
{
	/**
	 * The class holds no state; only its static method is used.
	 */
	AccessibilityHelper()
	{
	}

	/**
	 * Sets the source of the given accessibility record, which must be an
	 * {@link AccessibilityRecord}.
	 */
	public static void setAccessibilitySource(Object event, View source,
	        int virtualDescendantId)
	{
		((AccessibilityRecord) event).setSource(source, virtualDescendantId);
	}
}
