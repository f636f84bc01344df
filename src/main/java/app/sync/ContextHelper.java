/*
 * Static pass-throughs to Context for starting several activities at once and for getting the
 * app's OBB directory.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ContextHelper
{
	ContextHelper()
	{

	}

	public static void startActivities(Context context, Intent[] intents)
	{
		context.startActivities(intents);
	}
	
	public static File getObbDirectory(Context context)
	{
		return context.getObbDir();
	}
}
