/*
 * Collects tracking events for one site id and turns them into URL query strings. drainRequests
 * builds one request per queued event while holding the queue's lock and then empties the queue,
 * so a drained event is not returned again. size reads the count under the same lock. Event times
 * are formatted in GMT to the second.
 */
package app.sync;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class TrackingQueue 
{
	ArrayList<TrackingEvent> events;
	private int siteId;
	private SimpleDateFormat dateFormat;
	private Context context;
	
	public TrackingQueue(Context context, int siteId)
	{
		events = new ArrayList<TrackingEvent>();
		this.siteId  = siteId;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// GMT keeps the cdt value independent of the device time zone; for example, an event at
		// epoch 0 formats as 1970-01-01 00:00:00.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
	}
	
	public final int size()
	{
		synchronized(this)
		{			
			return events.size();
		}
	}

	public final Vector<String> drainRequests()
	{
		Vector<String> requests = new Vector<String>();
		synchronized(this)
		{
			for(int i = 0; i < this.events.size(); i ++)
			{
				TrackingEvent event = this.events.get(i);
				String urlRequest = event.url;
				String actionName = event.actionName;
				StringBuffer request = new StringBuffer();
				request.append("?idsite=");
				request.append(this.siteId);
				request.append("&rec=1");
				// URLEncoder.encode without a charset uses the platform's default encoding.
				request.append("&url=").append(URLEncoder.encode(urlRequest));
				request.append("&action_name=").append(URLEncoder.encode(actionName));
				request.append("&res=").append(URLEncoder.encode(AnalyticsDeviceInfo.getResolution(context)));
				request.append("&cid=").append(EventTracker.trackingId);
				request.append("&cdt=").append(URLEncoder.encode(dateFormat.format(new Date (event.timestamp))));
				// gt_ms is added only for a positive generation time, so a value of 0 or below
				// leaves it out.
				if (event.generationTime > 0)
					request.append("&gt_ms=").append(event.generationTime);
				if (event.customVariables != null && event.customVariables.size() > 0 ) {
					request.append("&cvar=").append(URLEncoder.encode(EventTracker.toJsonString(event.customVariables)));
				}
				// trackingId and encodedHeaders are appended as they are, without the encoding
				// applied to the other values.
				request.append("&_cvar=").append(EventTracker.encodedHeaders);
				requests.addElement(request.toString());
			}
			events.clear();
		}
		return requests;
	}

	public TrackingQueue()
	{
	}
	
	/**
	 * Checks whether the given path below the external storage directory is an existing directory.
	 */
	public static boolean directoryExists(String dirName)
	{
		boolean exists = false;
		try
		{
			// The name is joined directly onto the storage path, so it needs its own leading
			// separator; for example, "/Sync" yields the Sync folder under external storage. Any
			// exception counts as the directory not existing.
			File dirFile = new File(Environment.getExternalStorageDirectory()+dirName);
			if(dirFile.exists() && dirFile.isDirectory())
				exists = true;
		}
		catch(Exception e)
		{

		}
		return exists;
	}

}
