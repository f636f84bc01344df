package app.sync;

import android.content.DialogInterface;

/**
 * Dialog listener that finishes the given RestoreActivity, whichever button was pressed.
 */
final class FinishOnClickListener3 implements DialogInterface.OnClickListener {

	private RestoreActivity activity;
	
	FinishOnClickListener3(RestoreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{		
		activity.finish();	
	}

}
