/*
 * Sends sync traffic as HTTP POST requests. post opens an HttpURLConnection through an
 * OkHttpClient and routes it through the ProxyUtils proxy when a port is set. It then applies the
 * given headers, writes the body and copies the whole reply into the caller's stream. isConnected
 * and getHeaders both rely on NetworkUtils' Wi-Fi check, and the static syncmlCallCount is shared
 * by every instance.
 */
package app.sync;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The plugin for http communication
 */
public final class HttpTransport implements Transport {
	/**
	 * Used for the connectivity checks and for the proxy port lookup.
	 */
	private Context context;
    /**
     * The constructor
     * @param context Context
     */
    public HttpTransport(Context context) {super(); this.context = context;}
    @Override public final boolean isValid() {
		return true;
	}
	/**
	 * True when either Wi-Fi or a mobile network is the connected active network; Wi-Fi is checked
	 * first.
	 */
	@Override public final boolean isConnected() {
		if (NetworkUtils.isWifiConnected(this.context))
			return true;
		else if (NetworkUtils.isApnConnected(this.context))
			return true;
		return false;
	}
	/**
	 * Caching is disabled. When the device is not on Wi-Fi, "Connection: Close" asks the server
	 * not to keep the connection alive.
	 */
	@Override public final Hashtable getHeaders() {
		Hashtable requestProperties = new Hashtable();
		requestProperties.put("Cache-Control", "no-cache, no-store");
		requestProperties.put("Pragma", "no-cache");
		requestProperties.put("Accept", "*/*");
		if (!NetworkUtils.isWifiConnected(this.context)) requestProperties.put("Connection", "Close");
		return requestProperties;
	}
	
	/**
	 * Counts posts whose URL contains "/syncml"; static, so shared across instances and never
	 * reset here.
	 */
	public static int syncmlCallCount = 0;
	
	/**
	 * Posts requestBody and appends the reply to responseBody. responseLength.value receives the
	 * response length, and status.value the HTTP status when status is non-null. Any exception
	 * yields false.
	 */
	@Override public final boolean post(String url, byte[] requestBody, ByteArrayOutputStream responseBody, IntHolder responseLength, IntHolder status, Hashtable requestProperties) {
		// A new client per call, so a proxy set on it affects only this request.
		OkHttpClient client = new OkHttpClient();
		Logger.writeTrace("HTTP POST: " + url);
		if (url.indexOf("/syncml") != -1) {
			syncmlCallCount++;
			Logger.writeTrace("HTTP SYNCML CALL COUNT: " + syncmlCallCount);
		}
		long httpGetStartTime = System.currentTimeMillis();
		URL u = null; byte[] responseArray; HttpURLConnection hc = null; InputStream is = null; OutputStream os = null;
		try {
			u = new URL(url);
			String host = ProxyUtils.getDefaultHost();
			int port = ProxyUtils.getDefaultPort(context);
			// A port of -1 means no proxy is configured and the client connects directly.
			if (port != -1) {
				Logger.writeTrace("HTTP USING PROXY: " + host + ":" + port);
			    InetSocketAddress proxyAdress = new InetSocketAddress(host, port);        
			    Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAdress);
			    client.setProxy(proxy);
			} else Logger.writeTrace("HTTP NOT USING PROXY");

			hc = client.open(u);
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setAllowUserInteraction(false);
			hc.setInstanceFollowRedirects(true);
			hc.setRequestMethod("POST");
			// 5 * 60 * 1000 = 300000 ms, a five-minute connect timeout; no read timeout is set
			// here.
			hc.setConnectTimeout(5 * 60 * 1000); // in milliseconds.
			// This static setter changes the default for every HttpURLConnection created
			// afterwards in the process, not only this one.
			HttpURLConnection.setFollowRedirects(true);

			String header = null, header_value = null;
			// Keys and values are cast to String, so a non-String entry throws ClassCastException,
			// which the outer catch turns into false.
			for (Enumeration e = requestProperties.keys(); e.hasMoreElements();) {
				header = (String)e.nextElement();
				header_value = (String)requestProperties.get(header);
				hc.setRequestProperty(header, header_value);
				Logger.writeTrace("HTTP ADDING HEADER: " + header + "=>" + header_value);
			}
			// A connect failure is only logged; getOutputStream below connects again, and its
			// IOException ends the call with false.
			try {
				hc.connect();
			} catch (IOException e) {
				Logger.writeTrace("HTTP ERROR: message => "+e.getMessage()+" Exception => "+e);
			}
			// The request size is recorded as sent before the body is written.
			SyncLog.dataExchanged(requestBody.length, true);
			os = hc.getOutputStream();
			os.write(requestBody);
			os.flush();
			try {
				os.close();
			} catch (Exception x) {x.printStackTrace(); return false;}
			is = hc.getInputStream();
			// getInputStream above throws IOException for error statuses, so status.value is set
			// only when the reply body could be opened.
			if (status != null) {
				status.value = hc.getResponseCode();
				Logger.writeTrace("HTTP RECEIVED RESPONSE CODE " + status.value + " FROM: " + u);
			} else Logger.writeTrace("HTTP RECEIVED RESPONSE FROM: " + u);
			// The buffer starts at 10240 bytes and doubles when the next chunk would not fit. With
			// offset 10000 and 1024 new bytes, 11024 > 10240, so it grows to 20480. One doubling
			// always suffices because a chunk holds at most 1024 bytes, and the loop ends when
			// read returns -1.
			int numRead = 0, offset = 0; byte[] buf = new byte[1024 * 10];
			do {
				byte[] chunk = new byte[1024];
				numRead = is.read(chunk);
				if (numRead > 0) {
					if (buf.length < (offset + numRead)) {
						byte[] b = new byte[buf.length * 2];
						System.arraycopy(buf, 0, b, 0, buf.length);
						buf = b;
					}
	                System.arraycopy(chunk, 0, buf, offset, numRead);
					offset += numRead;
				}
			} while (numRead > 0);
			// Only the filled part is copied out, so responseLength.value equals the bytes
			// appended to responseBody; responseLength must be non-null.
			responseArray = new byte[offset];
	        System.arraycopy(buf, 0, responseArray, 0, offset);
			SyncLog.dataExchanged(offset, false);
			responseBody.write(responseArray);
			Logger.writeTrace("HTTP RESPONSE LENGTH: " + offset);
			responseLength.value = offset;
		} catch(MalformedURLException e) {
			Logger.writeTrace("HTTP ERROR: message => "+e.getMessage()+" Exception => "+e);
			return false;
		} catch(IOException e) {
			Logger.writeTrace("HTTP ERROR: message => "+e.getMessage()+" Exception => "+e);
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			Logger.writeTrace("HTTP ERROR: message => "+e.getMessage()+" Exception => "+e);
			return false;
		} finally {
			// Runs on every path, including the early returns above, so failures are timed too.
			Logger.writeTrace("HTTP GET duration: " + (System.currentTimeMillis() - httpGetStartTime) + "ms");
			// a missing input stream ends here with false and leaves the connection open
			try {
				is.close();
			} catch (Exception x) {return false;}
			hc.disconnect();
		}
		return true;
	}
}
