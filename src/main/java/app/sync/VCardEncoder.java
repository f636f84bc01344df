/*
 * Converts vCard property parameters and values between plain text and QUOTED-PRINTABLE, and
 * builds BASE64 PNG photo entries. decodeParameters drops CHARSET, ENCODING and TYPE from a
 * parameter string and decodes a quoted-printable value in the named charset. encodeParameters
 * checks each value character against safeChars; only if one falls outside it are the parameters
 * rewritten with CHARSET and ENCODING=QUOTED-PRINTABLE and the value encoded. The shared safeChars
 * table is filled by the private constructor, and encodeParameters creates the singleton before
 * its first lookup. Parameter keys are found in lowercased copies, but substrings are cut from the
 * original text.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class VCardEncoder {
	/**
	 * The keys are lowercased because they are searched for in lowercased parameter strings.
	 */
	private static String charsetKey = "CHARSET".toLowerCase();
	private static String encodingKey = "ENCODING".toLowerCase();
	private static String quotedPrintableValue = "ENCODING=QUOTED-PRINTABLE".toLowerCase();
	private static String base64Value = "ENCODING=BASE64".toLowerCase();
	private static String typeKey = "TYPE".toLowerCase();
	/**
	 * Holds the bytes that quoted-printable encoding lets through unescaped. It is filled only by
	 * the constructor, so it stays empty until the singleton exists.
	 */
	private static final BitArray safeChars = new BitArray();
	private static char equalsSign = '=';
	private static char semicolonSign = ';';
	private static byte tabByte = (byte) '\t';
	private static byte spaceByte = (byte) ' ';
	/**
	 * Created lazily by the static methods; its charsetName, UTF-8, serves as both the default
	 * charset and the target charset.
	 */
	private static VCardEncoder instance = null;
	private String charsetName = "UTF-8";
	private String defaultCharsetName = "UTF-8";
	
	/**
	 * Sets codes 33 to 60 and 62 to 126, plus tab and space; this is printable ASCII without '=',
	 * so an equals sign in a value is always escaped as =3D.
	 */
	private VCardEncoder() {
		for (int i = 33; i <= 60; i++) // Exclude U+003d -- equal-sign
			safeChars.set(i);
		
		for (int i = 62; i <= 126; i++) // Exclude U+007f -- DELETE control
			safeChars.set(i);
		
		safeChars.set(tabByte);
		safeChars.set(spaceByte);
	}

	/**
	 * Turns =XY into the byte with hex value XY, skips = followed by CR LF as a soft line break,
	 * and copies every other byte. A non-hex digit, or an = too close to the end, returns the
	 * input array unchanged instead of a partial result. Example: =C3 gives 12*16+3 = 195.
	 */
	private static byte[] decodeQuotedPrintable(byte[] bytes) {
		if (bytes == null)
			return bytes;
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i];
			if (b == equalsSign) {
				if (i + 2 >= bytes.length || bytes[i + 1] != 13 || bytes[i + 2] != 10) {
					try {
						// This codes convert the next two characters --
						// hex encoded -- to the actual byte value.
						char hexDigit = (char) bytes[++i];
						int high = Character.digit(hexDigit, 16);
						hexDigit = (char) bytes[++i];
						int low = Character.digit(hexDigit, 16);
						if (high == -1 || low == -1)
							return bytes;
						
						buffer.write((char) ((high << 4) + low));
						continue;
					} catch (ArrayIndexOutOfBoundsException e) {
						// Malformed Quoted-Printable tag; ignore
						// error and exit with original buffer
						return bytes;
					}
				}
				// Soft line break: skip the CR LF
				i += 2;
			} else {
				// write keeps only the low eight bits, so a negative byte passes through as the
				// same byte.
				buffer.write((char) b);
			}
		}
		return buffer.toByteArray();
	}

	/**
	 * Removes CR, LF, tab and space anywhere in the value, which joins folded BASE64 lines back
	 * together.
	 */
	private static String stripWhitespace(String v) {
		StringBuffer whitespaceStripped = new StringBuffer();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c != '\r' && c != '\n' && c != '\t' && c != ' ')
				whitespaceStripped.append(c);
		}
		return whitespaceStripped.toString();
	}

	/**
	 * The value is taken as US-ASCII bytes, since quoted-printable text is ASCII, and the decoded
	 * bytes are read in the given charset. An unknown charset name returns the value undecoded.
	 */
	private static String decodeWithCharset(String v, String charset) {
		try {
			return new String(decodeQuotedPrintable(v.getBytes("US-ASCII")), charset);
		} catch (UnsupportedEncodingException e) {
			return v;
		}
	}

	/**
	 * parameters[0] is the parameter string and parameters[1] the value. The result holds the
	 * parameter string without CHARSET, ENCODING and, when either of those is present, TYPE; the
	 * value is decoded only for QUOTED-PRINTABLE. Example:
	 * TEL;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE gives csi 4, encIdx 18 and charset UTF-8 from
	 * positions 12 to 17. The rebuild keeps only TEL; and the trailing semicolon is then cut,
	 * leaving TEL.
	 */
	public static final String[] decodeParameters(String[] parameters) {
		String paramStr = parameters[0];
		String valStr = parameters[1];
		if (instance == null) {
			instance = new VCardEncoder();
		}
		String[] returnMe = new String[2];
		StringHolder charset = new StringHolder();
		StringHolder vHolder = new StringHolder();
		BooleanHolder quotedPrintableIndicated = new BooleanHolder();
		vHolder.value = valStr;
		String paramString = paramStr.toLowerCase();
		StringBuffer buffer = new StringBuffer();
		// Get parameters that have to do with QP
		int cs = -1;
		int ce = -1;
		
		if (instance == null) {  
			instance = new VCardEncoder();
		}
		// Defaults to UTF-8 when no CHARSET parameter is given.
		charset.value = instance.charsetName;
		quotedPrintableIndicated.flag = false;
		boolean isBase64 = false;
		int encIdx = paramString.indexOf(encodingKey);
		int ee = -1;
		if (encIdx >= 0) {
			// ee points past the semicolon, so removing the parameter also removes its separator;
			// te below works the same way.
			ee = paramString.indexOf(semicolonSign, encIdx);
			if (ee < 0) {
				ee = paramString.length();
			} else {
				ee++;
			}
			quotedPrintableIndicated.flag = paramString.indexOf(quotedPrintableValue, encIdx) >= 0;
			// A BASE64 value is only stripped of whitespace here, not decoded, and no CHARSET is
			// looked for in that case.
			if (!quotedPrintableIndicated.flag && (paramString.indexOf(base64Value, encIdx) >= 0)) {
				isBase64 = true;
				vHolder.value = stripWhitespace(vHolder.value);
			}
		}
		
		int ti = paramString.indexOf(typeKey);
		int te = -1;
		if (ti >= 0) {
			te = paramString.indexOf(semicolonSign, ti);
			if (te < 0) {
				te = paramString.length();
			} else {
				te++;
			}
		}
		int csi = -1;
		if (!isBase64 && (csi = paramString.indexOf(charsetKey)) >= 0) {
			// Our CHARSET parameter is generally ";CHARSET=UTF-8"
			int csa = paramString.indexOf('=', csi) + 1;	// until AFTER equals sign
			cs = paramString.indexOf(semicolonSign, csi); // end of the charset value
			ce = cs;
			if (ce < 0) {
				cs = paramString.length(); // no semicolon: the value runs to the end
				ce = cs;
			} else {
				ce++; // skip the semicolon as well
			}
			// Cut from the original-case string, so the charset name keeps its case.
			charset.value = paramStr.substring(csa, cs);
		}
		// Rebuild the parameter string without the charset, encoding and type parameters
		
		if (csi >= 0 || encIdx >= 0) {
			for (int i = 0; i < paramStr.length();) {
				if (i == csi) {
					i = ce;
				} else if (i == encIdx) {
					i = ee;
				} else if (i == ti) {
					i = te;
				} else {
					char c = paramStr.charAt(i);
					i++;
					buffer.append(c);
				}
			}
		} else {
			buffer.append(paramStr);
		}
		// Cull trailing semicolon
		if (buffer.charAt(buffer.length() - 1) == semicolonSign) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		
		returnMe[0] = buffer.toString();
		returnMe[1] = vHolder.value;
		if (quotedPrintableIndicated.flag) {
			returnMe[1] = decodeWithCharset(vHolder.value, charset.value);
		} 
			
		return returnMe;
	}

	/**
	 * A null value counts as empty. If every character is in safeChars, param and value come back
	 * unchanged. Otherwise the parameters get CHARSET and ENCODING=QUOTED-PRINTABLE and the value
	 * is encoded; for example, a value containing é, or even =, takes this path.
	 */
	public static final String[] encodeParameters(String param, String v) {
		String paramsEncoded = param;
		if (v == null) {
			v = "";
		}
		String vEncoded = v;
		if (instance == null) {
			instance = new VCardEncoder();
		}
		StringHolder charset = new StringHolder();
		StringHolder vHolder = new StringHolder();
		vHolder.value = v;
		boolean requiresEncoding = false;
		
		int length = v.length();
		for (int i = 0; i < length; i++) {
			char c = v.charAt(i);
			if (!safeChars.get(c)) {
				requiresEncoding = true;
				break;
			}
		}
		
		if (requiresEncoding) {
			// rewriteCharsetParameter also fills charset.value, which encodeWithCharset then uses.
			paramsEncoded = rewriteCharsetParameter(param, vHolder, charset);
			vEncoded = encodeWithCharset(vHolder.value, charset.value);
		} 
		
		String[] returnMe = new String[2];
		returnMe[0] = paramsEncoded;
		returnMe[1] = vEncoded;
		return returnMe;
	}

	/**
	 * Needs SyncMLClient.instance for its base64Encoder and throws IllegalStateException without
	 * it. The result pairs prefix;ENCODING=BASE64;TYPE=PNG with the folded encoded photo.
	 */
	public static final String[] encodePngParameters(String prefix, byte[] photoBytes) {
		String[] returnMe = new String[2];
		String paramsEncoded = prefix + semicolonSign + "ENCODING=BASE64" + semicolonSign + "TYPE" + equalsSign + "PNG";
		if (SyncMLClient.instance == null) {
			throw new IllegalStateException("SyncMLClient instance not created");
		}
		PhotoDecoder encoder = SyncMLClient.instance.base64Encoder;
		String photoStr = encoder.encode(photoBytes);
		returnMe[0] = paramsEncoded;
		returnMe[1] = foldLines(photoStr);
		return returnMe;
	}

	/**
	 * Folds the value into lines of at most 72 characters, each line
	 * starting with CR LF and a space.
	 */
	private static String foldLines(String v) {
		// The output always starts with CR LF and a space, so the first value character begins a
		// continuation line. lineLength counts from 1, so a break follows the 72nd character of
		// each line; a 150-character value gives lines of 72, 72 and 6.
		StringBuffer foldedBuffer = new StringBuffer();
		int lineLength = 1;
		foldedBuffer.append('\r');
		foldedBuffer.append('\n');
		foldedBuffer.append(' ');
		for (int i = 0; i < v.length(); i++) {
			foldedBuffer.append(v.charAt(i));
			if (i > 0 && i < v.length() - 1) {
				// A CR LF inside the value gets a space after the LF so the next line still reads
				// as a continuation; this does not reset lineLength.
				if (v.charAt(i - 1) == '\r' && v.charAt(i) == '\n') {
					foldedBuffer.append(' ');
				}
			}
			if (lineLength >= 72) {
				foldedBuffer.append('\r');
				foldedBuffer.append('\n');
				foldedBuffer.append(' ');
				lineLength = 0;
			}
			lineLength++;
		}
		return foldedBuffer.toString();
	}

	/**
	 * The bytes in the target charset are quoted-printable encoded and the ASCII result is read
	 * back as US-ASCII. An unknown charset returns s unencoded.
	 */
	private static String encodeWithCharset(String s, String charset) {
		try {
			return new String(encodeQuotedPrintable(s.getBytes(charset)), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static byte[] encodeQuotedPrintable(byte[] bytes) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i];
			// Maps the signed byte to 0 to 255, so bytes above 127 are looked up and hex-encoded
			// correctly.
			if (b < 0) {
				b += 256;
			}
			if (safeChars.get(b)) {
				buffer.write((char) b);
			} else {
				// Write the byte as '=' followed by two uppercase hex digits
				buffer.write(equalsSign);
				int high = ((b >> 4) & 0xf); 
				// 48 + n gives '0' to '9' and 87 + n gives 'a' to 'f', which is then upper-cased.
				// For example, byte 233 gives high 14 and low 9, so =E9.
				buffer.write(Character.toUpperCase(high < 16 && high >= 0 ? (high < 10 ? (char) (48 + high) : (char) (87 + high)) : 0));
				int low = (b & 0xf);
				buffer.write(Character.toUpperCase(low < 16 && low >= 0 ? (low < 10 ? (char) (48 + low) : (char) (87 + low)) : 0));
			}
		}
		return buffer.toByteArray();
	}

	/**
	 * Replaces any CHARSET value with instance.charsetName and any ENCODING value with
	 * QUOTED-PRINTABLE; either parameter is appended after a semicolon if absent, and
	 * charset.value is set to that charset. Unlike in decodeParameters, ce and ee stop at the
	 * semicolon, so the separator is kept. Example: TEL gives
	 * TEL;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE, and TEL;CHARSET=ISO-8859-1 gives the same
	 * result.
	 */
	private static String rewriteCharsetParameter(String p, StringHolder v, StringHolder charset) {
		String paramStrLowerCased = p.toLowerCase();
		StringBuffer buffer = new StringBuffer();
		// Get parameters that have to do with charset
		int ce = -1;
		int csi = paramStrLowerCased.indexOf(charsetKey);
		if (instance == null) {
			instance = new VCardEncoder();
		}
		charset.value = instance.charsetName;
		
		if (instance == null) {
			instance = new VCardEncoder();
		}
		String oldCharset = instance.charsetName;
		if (csi >= 0) {
			// Our CHARSET parameter is generally ";CHARSET=UTF-8"
			int csa = paramStrLowerCased.indexOf('=', csi) + 1;
			ce = paramStrLowerCased.indexOf(semicolonSign, csi);
			if (ce < 0) {
				ce = paramStrLowerCased.length();
			}
			oldCharset = p.substring(csa, ce);
		}
		// Rebuild the value in the charset that will be used
		if (!oldCharset.equals(charset.value)) {
			// If the platform does not support the charset, v is left unchanged.
			try {
				byte[] b = v.value.getBytes(charset.value);
				v.value = new String(b, charset.value);
			} catch (UnsupportedEncodingException e) {}
		}
		// Locate the ENCODING parameter
		int encIdx = paramStrLowerCased.indexOf(encodingKey);
		int ee = -1;
		if (encIdx >= 0) {
			ee = paramStrLowerCased.indexOf(semicolonSign, encIdx);
			if (ee < 0) {
				ee = paramStrLowerCased.length();
			}
		}
		// Rebuild the parameter string
		boolean csAdded = false;
		boolean encAdded = false;
		if (csi >= 0 || encIdx >= 0) {
			for (int i = 0; i < p.length();) {
				if (i == csi) {
					buffer.append("CHARSET=");
					buffer.append(charset.value);
					csAdded = true;
					i = ce;
				} else if (i == encIdx) {
					buffer.append("ENCODING=QUOTED-PRINTABLE");
					encAdded = true;
					i = ee;
				} else {
					char c = p.charAt(i);
					i++;
					buffer.append(c);
				}
			}
		} else {
			buffer.append(p);
		}
		if (!csAdded) {
			buffer.append(semicolonSign);
			buffer.append("CHARSET=");
			buffer.append(charset.value);
		}
		if (!encAdded) {
			buffer.append(semicolonSign);
			buffer.append("ENCODING=QUOTED-PRINTABLE");
		}
		return buffer.toString();
	}
}
