/*
 * Casts the given object to a PopupMenu and returns that menu's drag-to-open touch listener.
 */
package app.sync;

import android.view.View;
import android.widget.PopupMenu;

public class DragToOpenHelper
{
	DragToOpenHelper()
	{
	}

	public static View.OnTouchListener getDragToOpenListener(Object popup)
	{
		return ((PopupMenu) popup).getDragToOpenListener();
	}
}
