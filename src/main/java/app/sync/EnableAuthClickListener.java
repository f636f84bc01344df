package app.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EnableAuthClickListener implements DialogInterface.OnClickListener
{
	private ScreenAccount parent;

	EnableAuthClickListener(ScreenAccount parent)
	{
		this.parent = parent;
	}

	/**
	 * Saves the choice with commit() before dismissing the dialog, then runs the login again, now
	 * to create the account.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = this.parent.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("auth_req_for_create", true);
		editor.commit();

		dialog.dismiss();

		ScreenAccount.startLogin(this.parent);
	}
}
