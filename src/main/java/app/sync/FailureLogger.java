/*
 * Reports HTTPS connection failures as a text record posted to a configured logging URL. A single
 * instance, created on the first getInstance call, prepares a header holding the install id and
 * device and app fields. logFailure copies that header, adds time, certificate, error and
 * connection fields, and posts the record through the uploader. appendField writes every field
 * after the first on its own CRLF-started line.
 */
package app.sync;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLException;

public final class FailureLogger {
	/**
	 * Created once; later getInstance calls ignore their arguments and return this instance.
	 */
	private static FailureLogger sInstance = null;
	private static final byte[] keyBytes = {122, -75, -77, -40, 0};

	private Context context;
	private SsoSettingsHandler uploader;
	private StringBuffer header = null;
	private String logUrl = null;
	
	private FailureLogger(Context context, SsoSettingsHandler uploader) {
		this.context = context;
		// The target URL is the HTTPSFailureLogging value of the Default profile, or empty if it
		// is not set.
		this.logUrl = RemoteConfig.getValue("HTTPSFailureLogging", (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default"), "");
		
		StringBuffer header = new StringBuffer();
		byte separatorSeed = keyBytes[4];
		// The first field has no leading line break; its separator between name and value comes
		// from decodeLiteral, as in appendField.
		header.append("InstID").append(decodeLiteral(separatorSeed, separatorSeed, separatorSeed).intern()).append(AppContext.getInstallId());
		appendField(header, "Man", Build.MANUFACTURER);
		appendField(header, "Mod", Build.MODEL);
		appendField(header, "OSVer", Build.VERSION.RELEASE);
		appendField(header, "ID", "SyncML");
		// AppVer is the app version, a dot and the remote config's document version, or the text
		// "null" when no config is loaded.
		StringBuilder appVersion = new StringBuilder().append(NetworkUtils.getAppVersion(this.context)).append(".");
		RemoteConfig remoteConfig = AccountHolder.getConfig();
		appendField(header, "AppVer", appVersion.append(remoteConfig != null ? remoteConfig.documentVersion : null).toString());
		this.header = header;
		this.uploader = uploader;
	}
	
	public static FailureLogger getInstance(Context context, SsoSettingsHandler uploader) {
		if (sInstance == null) {
			sInstance = new FailureLogger(context, uploader);
		}
		return sInstance;
	}

	/**
	 * Each call builds one record from a fresh copy of the header, so the shared header never
	 * changes. An IOException from the post is printed and dropped, and the caller gets no result.
	 */
	public final void logFailure(SSLException e, boolean wifiConnected, boolean roaming) {
		StringBuffer buf = new StringBuffer().append(this.header);
		Date date = new Date();
		// Day, month and four-digit year, then the 24-hour time after a colon.
		appendField(buf, "Time", new SimpleDateFormat("ddMMyyyy:HH:mm:ss").format(date));
		appendField(buf, "Cert", getCertificates().toString());
		appendField(buf, "ErrMsg", e.getMessage());
		appendField(buf, "WifiCon", wifiConnected ? "YES" : "NO");
		appendField(buf, "RoamingCon", roaming ? "YES" : "NO");
		// Comes from the had_https_conn preference flag, and is NO when the flag was never set.
		appendField(buf, "HTTPSConnWasPossible", this.context.getSharedPreferences("O3SISPrefs", Context.MODE_PRIVATE).getBoolean("had_https_conn", false) ? "YES" : "NO");
		try {
			uploader.postRequest(this.logUrl, buf, new Hashtable(), new IntHolder());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Collects all aliases first, then appends each certificate's text followed by '#'. Any
	 * keystore error is printed and the text built so far is returned, so the result is never
	 * null.
	 */
	private static StringBuffer getCertificates() {
		StringBuffer ret = new StringBuffer();
		try {
			KeyStore ks = KeyStore.getInstance("BKS");
			ks.load(null, null);
			List<String> aliases = new ArrayList();
			Enumeration keys = ks.aliases();
			while (keys.hasMoreElements()) {
				final String alias = (String) keys.nextElement();
				aliases.add(alias);
			}

			for (String alias : aliases) {
				Certificate certificate = ks.getCertificate(alias);
				ret.append(keys + " : " + certificate.toString() + "#");
			}
			return ret;
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (CertificateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Appends CRLF, the name, the separator and the value. A null value is written as "null", and
	 * a CRLF inside a value becomes LF plus a space, so "a\r\nb" becomes "a\n b" and cannot start
	 * a new field line.
	 */
	private static void appendField(StringBuffer buffer, String name, String value) {
		if (buffer == null) {
			buffer = new StringBuffer();
		}
		byte separatorSeed = keyBytes[4];
		buffer.append("\r\n").append(name).append(decodeLiteral(separatorSeed, separatorSeed, separatorSeed).intern()).append(String.valueOf(value).replace("\r\n", "\n "));
	}

	// Decodes an obfuscated string literal from the keyBytes table
	private static String decodeLiteral(int seed, int toggle, short position) {
		// Builds position*3+2 bytes: the first is 58 - toggle*4, and each following byte subtracts
		// 26 plus the next keyBytes entry, starting at index seed*2+4. Each byte then becomes one
		// char with a zero high byte.
		int ctr = 58 - toggle * 4;
		int padding_size = seed * 2 + 4;
		position *= 3;
    	byte[] padding = keyBytes;
		byte[] output = new byte[position + 2];

		int i = 0;
		int e = position + 1;
		while (true) {
			output[i] = (byte) ctr;
			if (i == e) {
				return new String(output, 0);
			}
			ctr -= padding[padding_size] + 26;
			i++;
			padding_size++;
		}
	}
}
