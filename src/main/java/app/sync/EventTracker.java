/*
 * Queues tracking events under the queue's own lock and, once the queue reaches maxQueueSize,
 * drains it into the FileLogger; a Timer also runs TrackerDispatchTask every dispatchPeriod
 * seconds. The constructor fills the static trackingId and the URL-encoded JSON header string from
 * AnalyticsDeviceInfo and the package info. Nothing is recorded until enabled is set to true.
 */
package app.sync;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

/**
 * Collects tracking events and hands them to the FileLogger in batches once the queue reaches
 * maxQueueSize.
 */
public class EventTracker
{
	public FileLogger dispatcher; 
	TrackingQueue queue;
	private int maxQueueSize = 10;
	/**
	 * Passed to FileLogger as its maximum number of attempts per request, not as a time.
	 */
	private int timeout = 0;
	public static String trackingId;
	/**
	 * In seconds; the constructor converts it to milliseconds for the Timer.
	 */
	private int dispatchPeriod = 60;
	private Timer dispatchTimer;
	public static String encodedHeaders;
	/**
	 * Starts false, so trackEvent drops every event until a caller sets it.
	 */
	public boolean enabled;
	
	/**
	 * Leaves the queue, dispatcher and timer unset and schedules nothing.
	 */
	protected EventTracker() { }	
	
	/**
	 * storeLocation becomes the URL prefix that the dispatcher sends to, storeName becomes the
	 * token_auth value, and siteId goes to the TrackingQueue.
	 */
	public EventTracker(Context context, String storeName, String storeLocation, int siteId,
			int queueSize, int timeout, int dispatchAfterSeconds) {
		this.dispatchPeriod  = dispatchAfterSeconds;
		this.timeout = timeout;
		this.maxQueueSize = queueSize;
		this.dispatcher = new FileLogger(this.timeout);
		this.queue = new TrackingQueue(context, siteId);
		dispatchTimer = new Timer();
		// Delay and period are in milliseconds, so 60 seconds gives 60000. Timer rejects a zero or
		// negative period, so dispatchAfterSeconds must be positive.
		dispatchTimer.schedule(new TrackerDispatchTask(this), dispatchPeriod * 1000, dispatchPeriod * 1000);
		dispatcher.context = context;
		dispatcher.location = storeLocation;
		dispatcher.name = storeName;
		// trackingId and encodedHeaders are static, so the most recently constructed helper sets
		// them for every instance.
		trackingId = AnalyticsDeviceInfo.getTrackingID(context);
		String carrier = AnalyticsDeviceInfo.getCarrier(context);
		String appVersion = "unknown";
		try {
			// If the package is not found, the app identifier carries "unknown" as its version.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Hashtable appHeaders = new Hashtable();
		// The keys "1" to "5" are only labels; Hashtable iteration order, not key order, decides
		// their order in the JSON.
		appHeaders.put("1", new String[] { "_sdk_version", "1.0"});
		// A blank carrier leaves key "2" out of the headers.
		if (carrier != null && carrier.trim().length() != 0) 
			appHeaders.put("2", new String[] { "_carrier" , carrier});
		// The package name, a colon and the version name.
		appHeaders.put("3", new String[] { "_app_identifier", context.getApplicationContext().getPackageName() + ":"+ appVersion});
		appHeaders.put("4", new String[] { "_locale" , AnalyticsDeviceInfo.getLocale()});
		// "Android:" followed by the release string.
		appHeaders.put("5", new String[] { "_os", AnalyticsDeviceInfo.getOS() + ":" + AnalyticsDeviceInfo.getOSVersion() });
		// The one-argument URLEncoder.encode uses the platform default charset.
		encodedHeaders = URLEncoder.encode(toJsonString(appHeaders));
	}

	

	/**
	 * Writes at most 5 entries, in Hashtable iteration order, e.g. {"1":["_sdk_version","1.0"]}.
	 * Each value must hold 2 or 3 strings. The first two are cut to 200 characters in the caller's
	 * array itself, and the third is written uncut.
	 */
	public static String toJsonString(Hashtable table) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		Set keys = table.keySet();
		int index = 0;
		// index counts entries written, so with six keys the loop stops after the fifth.
		for (Iterator itr = keys.iterator(); itr.hasNext() && index < 5; index++) {
			String key = (String) itr.next();
			String [] value = (String []) table.get(key);
			buffer.append( "\"").append(key).append("\":");
			buffer.append("[");
			if (value[0].length() > 200) {
				value[0] = value[0].substring(0, 200);
			}
			buffer.append("\"").append(value[0]).append("\",");
			if (value[1].length() > 200) {
				value[1] = value[1].substring(0, 200);
			}
			buffer.append("\"").append(value[1]).append("\"");
			if (value.length == 3) {
				buffer.append(",\"").append(value[2]).append("\"");
			}
			buffer.append("]");
			if (itr.hasNext()) {
				buffer.append(",");
			}
		}
		buffer.append("}");
		return buffer.toString();
	}
	
	public final void trackEvent(String action, String urlRequest, Hashtable customVariables, long generationTime)
	{
		boolean tracking = this.enabled;
		// Events are ignored while disabled or before a tracking ID exists.
		tracking = tracking && (trackingId != null);
		if(!tracking)
		{
			return;
		}
		// The queue itself is the lock, so concurrent callers add their events one at a time.
		synchronized(this.queue)
		{
			//let us add this to the queue
			TrackingEvent event = new TrackingEvent();
			event.actionName = action;
			event.url = urlRequest;
			event.customVariables = customVariables;
			event.generationTime = generationTime;
			// generationTime is stored as given, while timestamp is taken here from the wall
			// clock.
			event.timestamp = System.currentTimeMillis();
			queue.events.add(event);
		}
		// The size is read after the lock is released. drainRequests locks again, so a second
		// caller only gets what is left.
		if(this.queue.size() >= this.maxQueueSize)
		{
			//dispatch the requests;
			this.dispatcher.write(this.queue.drainRequests());
		}
	}
}
