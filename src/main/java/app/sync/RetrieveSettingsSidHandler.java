/*
 * Requests sync settings from a sign-on service, using the HTTPS SID stored in the "Default"
 * profile. canSync adds one requirement to the parent's check: the SID must be non-blank.
 * requestSettings builds a POST body of key/value records (version 3, the header, the SID) and
 * sends it through retrieveSettings. It then parses the reply and reports success or failure to
 * the analytics tracker. retrieveSettings adds the API id, plus the app tracking id when tracking
 * is on, posts the body, and returns the raw response, or null when posting throws.
 */
package app.sync;

import android.content.Context;

import java.io.IOException;
import java.util.Hashtable;

import javax.net.ssl.SSLException;

/**
 * 使用SID请求同步设置
 */
public final class RetrieveSettingsSidHandler extends SsoSettingsHandler {

    public RetrieveSettingsSidHandler(Context context) {
        super(context, "SyncSettingsRetrieveSidHandler");
    }

    @Override
    protected final boolean canSync() {
    	ConfigValue value = ((ConfigValue)
    	        ConfigRegistry.getInstance(appContext)
    	        .profiles.get("Default"));
    	String sid = value.getHttpsSid(appContext);
        // Because of trim, a SID made only of whitespace counts as missing.
        return super.canSync() &&
                sid != null && sid.trim().length() > 0;
    }

    @Override
    protected final EventRecord requestSettings() {
    	Context context = appContext;
        // Before each use, the tracker is initialized if it has no instance yet and a context is
        // available.
        if (AnalyticsTracker.instance == null && context != null) {
            AnalyticsTracker.initialize(context);
        }

        AnalyticsTracker.instance.trackAuthStart(AnalyticsTracker.AUTH_TYPE_SID);

    	String sid = ((ConfigValue) ConfigRegistry.getInstance(appContext)
				.profiles.get("Default")).getHttpsSid(appContext);

    	Logger.writeTrace("SyncSettingsHandler:: SID available => request settings using SID");
    	String response = null;
    	StringBuffer postData = new StringBuffer();
        // The records are joined with keyValueSeparator inside a pair and recordSeparator between
        // pairs. The header from buildHeader sits between the version and the SID.
        postData.append("Version").append(keyValueSeparator).append("3");
        postData.append(buildHeader());
        postData.append(recordSeparator).append("SID").append(keyValueSeparator).append(sid);
        // The rewritten URL is stored back into the ssoManagerUrl field before it is passed on.
        ssoManagerUrl = buildSsoUrl(ssoManagerUrl);
        IntHolder httpResult = new IntHolder();
        response = retrieveSettings(ssoManagerUrl, postData, httpResult);
        EventRecord event = parseResponse(response);

        // A count of 0 means success and that event is returned at once. A count of 1 is reported
        // as a failure with the count and name. Any other count is reported as a failure with the
        // HTTP status and the raw response.
        if(event.count == 0) {
        	context = appContext;
	        if (AnalyticsTracker.instance == null && context != null) {
	            AnalyticsTracker.initialize(context);
	        }
	        AnalyticsTracker.instance.trackAuthSuccess(AnalyticsTracker.AUTH_TYPE_SID);
	        return event;
        } else
        if(event.count == 1) {
        	context = appContext;
	        if (AnalyticsTracker.instance == null && context != null) {
	            AnalyticsTracker.initialize(context);
	        }
	        AnalyticsTracker.instance.trackAuthFailure(AnalyticsTracker.AUTH_TYPE_SID,
	                false, event.count, event.name);
        } else {
        	context = appContext;
	        if (AnalyticsTracker.instance == null && context != null) {
	            AnalyticsTracker.initialize(context);
	        }
	        AnalyticsTracker.instance.trackAuthFailure(AnalyticsTracker.AUTH_TYPE_SID,
	                true, httpResult.value, response);
        }

        // Both failure branches fall through to here, and the result of parsing the same response
        // a second time is what gets returned.
        event = parseResponse(response);
        return event;
    }

    @Override
    protected final String retrieveSettings(String url,
    		StringBuffer postData, IntHolder httpResult) {
        String response = null;
        // The API id is appended to the caller's buffer, so the postData passed in is changed in
        // place.
        postData.append(recordSeparator).append("APIID").append(keyValueSeparator).append("AUTH-SETTINGS-RETRIEVE");
        Context context = appContext;
		if (AnalyticsTracker.instance == null && context != null) {
		    AnalyticsTracker.initialize(context);
		}
		if(AnalyticsTracker.instance != null) {
			context = appContext;
		    if (AnalyticsTracker.instance == null && context != null) {
		        AnalyticsTracker.initialize(context);
		    }
		    // MobileAppID is added only when tracking is enabled and the tracking id is non-empty.
		    if (AnalyticsTracker.instance.enabled && EventTracker.trackingId != null) {
		        if(EventTracker.trackingId != null && EventTracker.trackingId.length() > 0) {
			        postData.append(recordSeparator).append("MobileAppID").append(keyValueSeparator).append(EventTracker.trackingId);
		        }
		    }
		}
		
		// A trailing record separator closes the last record.
		postData.append(recordSeparator);
        if(AppContext.isDebug()) {
        	Logger.writeTrace("SyncSettingsHandler POST data NOT Encoded: " + postData.toString());
        }

		try {
	        // The request is sent with an empty header table. The status is expected to arrive in
	        // httpResult.
	        response = super.postRequest(buildSsoUrl(url),
	                postData, new Hashtable<>(), httpResult);
        } catch (IOException exception) {
        	Logger.writeTrace("HTTP ERROR: message => " + exception.getMessage() + " Exception => " + exception);
        	// SSL failures are also recorded together with the Wi-Fi and roaming state.
        	if(exception instanceof SSLException) {
                // Besides the exception, the failure logger also gets this handler and the
                // connection state fields.
                FailureLogger.getInstance(appContext, this).logFailure((SSLException) exception,
                        wifiConnected, roaming);
        	}
        	if(httpResult.value != -1 && httpResult.value != 200) {
        		context = appContext;
	            if (AnalyticsTracker.instance == null && context != null) {
	                AnalyticsTracker.initialize(context);
	            }
        	}
		} catch (Exception exception) {
	    	// Other exceptions are logged the same way, but they skip the failure logger.
	    	Logger.writeTrace("HTTP ERROR: message => " + exception.getMessage() + " Exception => " + exception);
        	if(httpResult.value != -1 && httpResult.value != 200) {
        		context = appContext;
	            if (AnalyticsTracker.instance == null && context != null) {
	                AnalyticsTracker.initialize(context);
	            }
        	}
		}
		// The response is still null here if posting threw.
		Logger.writeTrace("RETURNING RESPONSE CONTENT: " + response);
		return response;
    }

}
