/*
 * Dialog button handler that saves auth_req_for_create as false in the parent screen's private
 * O3SISPrefs preferences with a synchronous commit, then closes the dialog.
 */
package app.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DeclineAuthClickListener implements DialogInterface.OnClickListener
{
	private ScreenAccount parent;

	DeclineAuthClickListener(ScreenAccount parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = this.parent.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("auth_req_for_create", false);
		editor.commit();

		dialog.dismiss();
	}
}
