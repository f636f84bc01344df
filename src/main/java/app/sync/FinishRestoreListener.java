/*
 * Dialog click handler that ends the RestoreActivity passed to it; the button index is ignored, so
 * every button closes that screen.
 */
package app.sync;

import android.content.DialogInterface;

/**
 * Dialog listener that finishes the given RestoreActivity, whichever button was pressed.
 */
final class FinishRestoreListener implements DialogInterface.OnClickListener {

	private RestoreActivity activity;
	
	FinishRestoreListener(RestoreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{		
		activity.finish();	
	}

}
