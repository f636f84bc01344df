/*
 * Converts contacts between the Android contacts provider and vCard 2.1 text, in both directions.
 * serializeContact reads the Data rows of every raw contact that
 * ContactBlacklist.sInstance.rawContacts lists for a contact, ordered by account priority. It
 * writes each distinct value once, with a numbered ";X-O3SIS-<n>" property name, and appends a
 * trailer of X-LINK lines that record which raw contacts supplied each property. deserialize
 * reverses this: it unfolds and splits lines, uses the X-LINK lines to group values by raw contact
 * id, and turns each group into a RequestBatch through buildContact. generateHash condenses a
 * contact's non-empty data columns into one int, and scalePhoto shrinks photos below a configured
 * byte limit before they are embedded.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class VCardSerializer {
	/**
	 * Shared by every buildContact call to turn a non-empty PHOTO value back into bytes.
	 */
	private static PhotoDecoder decoder = new PhotoDecoder();

	/**
	 * Builds one vCard 2.1 for the contact of item from all raw contacts listed for it in the
	 * blacklist's rawContacts map. Every property gets a ";X-O3SIS-<n>" suffix and an
	 * X-LINK-<property> line whose value lists the contributing raw contacts as "rawId@provider^"
	 * entries. Returns an empty buffer with item.kind set to 3 when there is nothing to send, and
	 * null on any exception.
	 */
	public static StringBuffer serializeContact(Context context, DataItem item,
	        Hashtable<String, Integer> accountPriorities, String phoneAccount) {
		// Created on first use so rawContacts can be read below; later calls reuse the same
		// instance and its map.
		if (ContactBlacklist.sInstance == null) {
			ContactBlacklist.sInstance = new ContactBlacklist(context);
		}
		// Maps a contact id to a List of NamedValue pairs whose name is a raw contact id and whose
		// value is that raw contact's provider, as the loop below reads them.
		Map rawContacts = ContactBlacklist.sInstance.rawContacts;
		StringBuffer vCard = new StringBuffer();
		try {
			// Maps each "X-LINK-<property>" key to the concatenated "rawId@provider^" sequences of
			// every raw contact that produced that property; it is written out only after all raw
			// contacts are read.
			Hashtable links = new Hashtable();

			// These name variables live outside the raw contact loop, so a value set while reading
			// one raw contact stays in place for the next until it is overwritten.
			String displayName = null;
			String givenName = null;
			String lastName = null;

			// Each of these tables maps a value to the property name already written for it. A
			// value found again, in the same or in a later raw contact, reuses that name and only
			// gets another link instead of a second line.
			Hashtable nName = new Hashtable();
			Hashtable nPhone = new Hashtable();

			Hashtable telWork = new Hashtable();
			Hashtable telHome = new Hashtable();
			Hashtable telOther = new Hashtable();
			Hashtable telPagerHome = new Hashtable();
			Hashtable telCustom = new Hashtable();

			Hashtable emailHome = new Hashtable();
			Hashtable emailWork = new Hashtable();
			Hashtable emailMobile = new Hashtable();
			Hashtable emailCustom = new Hashtable();
			Hashtable emailOther = new Hashtable();

			Hashtable adrHome = new Hashtable();
			Hashtable adrWork = new Hashtable();
			Hashtable adrOther = new Hashtable();
			Hashtable adrCustom = new Hashtable();

			Hashtable telFaxHome = new Hashtable();
			Hashtable telFaxWork = new Hashtable();
			Hashtable telAssistant = new Hashtable();
			Hashtable telCallback = new Hashtable();
			Hashtable telCar = new Hashtable();
			Hashtable telMain = new Hashtable();
			Hashtable telCompanyMain = new Hashtable();
			Hashtable telMms = new Hashtable();
			Hashtable telCellHome = new Hashtable();
			Hashtable telFaxOther = new Hashtable();
			Hashtable telNote = new Hashtable();
			Hashtable telRadio = new Hashtable();
			Hashtable telTty = new Hashtable();
			Hashtable telTelex = new Hashtable();
			Hashtable telCellWork = new Hashtable();
			Hashtable telPagerWork = new Hashtable();
			Hashtable imAim = new Hashtable();
			Hashtable imTalk = new Hashtable();
			Hashtable urlOther = new Hashtable();
			Hashtable imOther = new Hashtable();
			Hashtable imMisc = new Hashtable();
			Hashtable organization = new Hashtable();
			Hashtable nickname = new Hashtable();
			Hashtable title = new Hashtable();

			int i = 0;

			// per-field counters used for the ";X-O3SIS-<n>" suffixes
			int[] values = new int[44];
			// Starting at 1 makes the first property of each kind carry "X-O3SIS-1". The index for
			// each kind is fixed by the branches below, e.g. 1 for N, 2 for PHOTO, 41 for BDAY and
			// 42 for X-ANNIVERSARY.
			for (i = 0; i < values.length; i++)
				values[i] = 1;

			// Also used for the display name query and parsed with Long.parseLong for the photo
			// URI; a non-numeric id throws there, the photo's catch block takes it, and no PHOTO
			// line is written.
			String contactID = item.localId;
			long startTime = System.currentTimeMillis();
			ContentResolver cResolver = context.getContentResolver();
			// Counts processed raw contacts; together with the three flags it decides at the end
			// whether the card is sent or the item is marked with kind 3.
			int sourceCount = 0;
			boolean bHasData = false;
			boolean bHasName = false;
			boolean bHasPhoto = false;

			StringBuffer accounts = new StringBuffer();
			// A missing or empty list skips all reading and leaves sourceCount at 0, which leads
			// straight to the kind 3 branch.
			List lList = (List) rawContacts.get(contactID);
			if (lList != null && lList.size() > 0) {
				ArrayList rawSourceList = new ArrayList();

				Iterator it = lList.iterator();
				while (it.hasNext()) {
					NamedValue lPair = (NamedValue) it.next();

					String lRawID = lPair.name;
					String lProvider = lPair.value;
					Integer priority;
					// A provider other than phoneAccount is looked up under its own name, while a
					// null provider or phoneAccount itself is looked up under "__PHONE__"; a
					// missing entry or a null map gives 1000. Example with priorities
					// {"__PHONE__":1,"g":5} and phoneAccount "p": 7@p gets 1, 9@g gets 5, 4@x gets
					// 1000.
					if (accountPriorities != null) {
						if (lProvider != null && !lProvider.equals(phoneAccount)) {
							priority = accountPriorities.containsKey(lProvider) ? accountPriorities.get(lProvider) : null;
						} else
							priority = accountPriorities.get("__PHONE__");
					} else {
						priority = null;
					}
					if (priority == null) {
						priority = 1000;
					}
					PriorityEntry entry = new PriorityEntry(priority.intValue(), lRawID + "@" + lProvider);
					rawSourceList.add(entry);
					// accounts keeps map order, not priority order, and becomes the
					// X-O3SIS-CLIENTACCOUNT value of the finished card.
					accounts.append(lRawID + "@" + lProvider + "^");
				}

				// Sorted with PriorityEntry's natural ordering. This order matters because the
				// first raw contact to supply a value claims the property name and its counter
				// number, and later raw contacts with the same value only add a link.
				Collections.sort(rawSourceList);

				vCard.append("BEGIN:VCARD");
				vCard.append("\r\n");
				vCard.append("VERSION:2.1");
				vCard.append("\r\n");

				Iterator entries = rawSourceList.iterator();
				while (entries.hasNext()) {
					PriorityEntry entry = (PriorityEntry) entries.next();
					String[] ids = new String[2];
					// entry.value was built as "rawId@provider", so tmp[0] is the raw contact id
					// used in the Data query below.
					String[] tmp = entry.value.split("@");
					ids[0] = tmp[0];
					ids[1] = tmp[1];
					StringBuffer sb = new StringBuffer();
					sb.append(ids[0]).append("@").append((ids[1] == null) ? "" : ids[1]).append("^");
					// The unit that addLink appends to a link value, e.g. "12@acct^".
					String idSequence = sb.toString();

					// Fetches every Data row of this one raw contact; the mimetype of each row
					// selects the branch that handles it.
					Cursor cursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = ?",
					        new String[] { ids[0] }, null);
					boolean bHasRawName = false;
					if (cursor != null) {
						// Set whenever the query returns a cursor, even one with no rows.
						bHasData = true;

						while (cursor.moveToNext()) {
							String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
							// Event dates lose their dashes, so "1980-05-17" is written as
							// "19800517"; other event types and null dates are skipped.
							if (mimeType.equals("vnd.android.cursor.item/contact_event")) {
								int eType = cursor.getInt(cursor.getColumnIndex("data2"));
								String eDate = cursor.getString(cursor.getColumnIndex("data1"));
								if (eDate != null) {
									String digits = eDate.replaceAll("-", "");
									// 3 = birthday, 1 = anniversary
									if (eType == 3) {
										String[] names = VCardEncoder.encodeParameters("BDAY;X-O3SIS-"
										        + values[41], digits);
										vCard.append(names[0]);
										vCard.append(':');
										vCard.append(names[1]);
										vCard.append("\r\n");
										addLink(links, "X-LINK-BDAY;X-O3SIS-" + values[41], idSequence);
										values[41]++;

									} else if (eType == 1) {
										String[] names = VCardEncoder.encodeParameters(
										        "X-ANNIVERSARY;X-O3SIS-" + values[42], digits);
										vCard.append(names[0]);
										vCard.append(':');
										vCard.append(names[1]);
										vCard.append("\r\n");
										addLink(links, "X-LINK-X-ANNIVERSARY;X-O3SIS-" + values[42], idSequence);
										values[42]++;
									}
								}

							} else if (mimeType.equals("vnd.android.cursor.item/name")) {
								// Structured name columns: data2 holds the given name, data3 the
								// family name, data5 the suffix and data4 the prefix.
								int index_GIVEN_NAME = cursor.getColumnIndex("data2");
								int index_FAMILY_NAME = cursor.getColumnIndex("data3");
								if (index_GIVEN_NAME != -1) {
									givenName = cursor.getString(index_GIVEN_NAME);
								}
								if (index_FAMILY_NAME != -1) {
									lastName = cursor.getString(index_FAMILY_NAME);
								}

								int index_SUFFIX = cursor.getColumnIndex("data5");
								String suffix = null;
								try {
									suffix = cursor.getString(index_SUFFIX);
								} catch (Exception e) {
									e.printStackTrace();
								}

								int index_PREFIX = cursor.getColumnIndex("data4");
								String prefix = null;
								try {
									prefix = cursor.getString(index_PREFIX);
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (givenName == null) {
									givenName = "";
								}
								if (lastName == null) {
									lastName = "";
								}

								if (suffix == null) {
									suffix = "";
								}

								if (prefix == null) {
									prefix = "";
								}

								StringBuffer buf = new StringBuffer();
								// Value layout is "last;given;suffix;prefix". For example, given
								// "Ann" and last "Lee" with no prefix or suffix give "Lee;Ann;;".
								buf.append(lastName).append(";").append(givenName).append(";").append(suffix)
								        .append(";").append(prefix);

								String name = "N;X-O3SIS-" + values[1];
								// A name equal to one already written reuses that N property name
								// and only adds this raw contact to its link.
								if (nName.containsKey(buf.toString())) {
									name = (String) nName.get(buf.toString());
								} else {
									nName.put(buf.toString(), name);
									String[] names = VCardEncoder.encodeParameters(name, buf.toString());

									vCard.append(names[0]).append(':').append(names[1])
									        .append("\r\n");
									values[1]++;
								}
								addLink(links, "X-LINK-" + name, idSequence);

								// ";;;" means all four parts were empty. Such a row still writes
								// an N line, but it does not count as a name, so the display name
								// fallback below runs for this raw contact.
								if (!";;;".equals(buf.toString())) {
									bHasRawName = true;
									bHasName = true;
								}
							} else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
								int index_NUMBER = cursor.getColumnIndex("data1");
								int index_TYPE = cursor.getColumnIndex("data2");
								// The number itself is the dedup key within the chosen table, so
								// one number stored under two types gives two lines.
								String phone = cursor.getString(index_NUMBER);
								String outputName = "";
								Hashtable values2add = null;
								int fieldIndex = 0;
								String customLabel = null;
								// phone types as in ContactsContract.CommonDataKinds.Phone
								switch (cursor.getInt(index_TYPE)) {
								case 1:
									outputName = "TEL;HOME";
									values2add = telHome;
									fieldIndex = 4;
									break;
								case 3:
									outputName = "TEL;WORK";
									values2add = telWork;
									fieldIndex = 3;
									break;
								case 5:
									outputName = "TEL;FAX;HOME";
									values2add = telFaxHome;
									fieldIndex = 17;
									break;
								case 4:
									outputName = "TEL;FAX;WORK";
									values2add = telFaxWork;
									fieldIndex = 18;
									break;
								case 6:
									outputName = "TEL;PAGER;HOME";
									values2add = telPagerHome;
									fieldIndex = 6;
									break;
								case 19:
									outputName = "TEL;ASSISTANT";
									values2add = telAssistant;
									fieldIndex = 19;
									break;
								case 8:
									outputName = "TEL;CALLBACK";
									values2add = telCallback;
									fieldIndex = 20;
									break;
								case 9:
									outputName = "TEL;CAR";
									values2add = telCar;
									fieldIndex = 21;
									break;
								case 10:
									outputName = "TEL;COMPANYMAIN";
									values2add = telCompanyMain;
									fieldIndex = 23;
									break;
								case 12:
								case 11:
									outputName = "TEL;MAIN";
									values2add = telMain;
									fieldIndex = 22;
									break;
								case 20:
									outputName = "TEL;MMS";
									values2add = telMms;
									fieldIndex = 25;
									break;
								case 2:
									outputName = "TEL;CELL;HOME";
									values2add = telCellHome;
									fieldIndex = 26;
									break;
								case 13:
									outputName = "TEL;FAX;OTHER";
									values2add = telFaxOther;
									fieldIndex = 27;
									break;
								case 14:
									outputName = "TEL;RADIO";
									values2add = telRadio;
									fieldIndex = 29;
									break;
								case 15:
									outputName = "TEL;TELEX";
									values2add = telTelex;
									fieldIndex = 31;
									break;
								case 16:
									outputName = "TEL;TTY";
									values2add = telTty;
									fieldIndex = 30;
									break;
								case 17:
									outputName = "TEL;CELL;WORK";
									values2add = telCellWork;
									fieldIndex = 32;
									break;
								case 18:
									outputName = "TEL;PAGER;WORK";
									values2add = telPagerWork;
									fieldIndex = 33;
									break;
								case 0:
									int index_LABEL = cursor.getColumnIndex("data3");
									customLabel = cursor.getString(index_LABEL);
									outputName = "TEL;CUSTOM";
									values2add = telCustom;
									fieldIndex = 7;
									break;
								case 7:
								default:
									outputName = "TEL;OTHER";
									values2add = telOther;
									fieldIndex = 5;
								}
								String finalName;
								// Example: raw contacts 5@p and 7@q both hold home number "555".
								// The first writes "TEL;HOME;X-O3SIS-1:555", the second finds it
								// in telHome, and the link value becomes "5@p^7@q^".
								if (values2add.containsKey(phone)) {
									finalName = (String) values2add.get(phone);
								} else {
									finalName = outputName + ";X-O3SIS-" + values[fieldIndex];
									values2add.put(phone, finalName);
									String[] names = VCardEncoder.encodeParameters(finalName, phone);
									vCard.append(names[0]).append(':').append(names[1])
									        .append("\r\n");
									// The label line uses the counter value before the increment,
									// so it carries the same suffix as its TEL;CUSTOM line, e.g.
									// "X-ABLabel;TEL;CUSTOM;X-O3SIS-1:<label>". buildContact pairs
									// the two lines through that suffix.
									if (outputName.indexOf("TEL;CUSTOM") != -1) {
										vCard.append("X-ABLabel").append(";").append("TEL;CUSTOM")
										        .append(";X-O3SIS-" + values[fieldIndex]).append(':')
										        .append(customLabel).append("\r\n");
									}
									// The counter moves only when a new line is written, so the
									// suffixes of one kind are consecutive.
									values[fieldIndex]++;
								}
								addLink(links, "X-LINK-" + finalName, idSequence);

							} else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
								// data1 is the address and data2 the type; type 3 and every
								// unknown type both go to EMAIL;OTHER and its table.
								String email = cursor.getString(cursor.getColumnIndex("data1"));
								int emailType = cursor.getInt(cursor.getColumnIndex("data2"));
								String outputName = "";
								Hashtable values2add = null;
								int fieldIndex = 0;
								String customLabel = null;
								switch (emailType) {
								case 1:
									outputName = "EMAIL;HOME";
									values2add = emailHome;
									fieldIndex = 8;
									break;
								case 2:
									outputName = "EMAIL;WORK";
									values2add = emailWork;
									fieldIndex = 9;
									break;
								case 3:
									outputName = "EMAIL;OTHER";
									values2add = emailOther;
									fieldIndex = 12;
									break;
								case 0:
									int index_LABEL = cursor.getColumnIndex("data3");
									customLabel = cursor.getString(index_LABEL);
									outputName = "EMAIL;CUSTOM";
									values2add = emailCustom;
									fieldIndex = 11;
									break;
								case 4:
									outputName = "EMAIL;MOBILE";
									values2add = emailMobile;
									fieldIndex = 10;
									break;
								default:
									outputName = "EMAIL;OTHER";
									values2add = emailOther;
									fieldIndex = 12;
								}
								String finalName;
								if (values2add.containsKey(email)) {
									finalName = (String) values2add.get(email);
								} else {
									finalName = outputName + ";X-O3SIS-" + values[fieldIndex];
									values2add.put(email, finalName);
									// The address is appended as it is, not passed through
									// VCardEncoder.encodeParameters as the other kinds are.
									vCard.append(finalName).append(':').append(email)
									        .append("\r\n");
									if (outputName.indexOf("EMAIL;CUSTOM") != -1) {
										vCard.append("X-ABLabel").append(";").append("EMAIL;CUSTOM")
										        .append(";X-O3SIS-" + values[fieldIndex]).append(':')
										        .append(customLabel).append("\r\n");
									}

									values[fieldIndex]++;
								}
								addLink(links, "X-LINK-" + finalName, idSequence);
							} else if (mimeType.equals("vnd.android.cursor.item/note")) {
								// A note with null text is skipped entirely and gets no link.
								int index_DETAILS = cursor.getColumnIndex("data1");
								String details = cursor.getString(index_DETAILS);
								if (details != null) {
									String finalName;
									if (telNote.containsKey(details)) {
										finalName = (String) telNote.get(details);
									} else {
										finalName = "NOTE;X-O3SIS-" + values[28];
										String[] names = VCardEncoder.encodeParameters(finalName, details);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");

										telNote.put(details, finalName);
										values[28]++;
									}
									addLink(links, "X-LINK-" + finalName, idSequence);
								}

							} else if (mimeType.equals("vnd.android.cursor.item/website")) {
								int index_URL = cursor.getColumnIndex("data1");
								String url = cursor.getString(index_URL);
								if (url != null) {

									String finalName;
									if (urlOther.containsKey(url)) {
										finalName = (String) urlOther.get(url);
									} else {
										finalName = "URL" + ";X-O3SIS-" + values[36];
										String[] names = VCardEncoder.encodeParameters(finalName, url);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");

										urlOther.put(url, finalName);
										values[36]++;
									}
									addLink(links, "X-LINK-" + finalName, idSequence);
								}

							} else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
								StringBuffer address;

								// Postal columns: data5 is the PO box, data4 the street, data6 the
								// neighborhood, data7 the city, data8 the region, data9 the
								// postcode and data10 the country.
								String pobox = cursor
								        .getString(cursor.getColumnIndex("data5"));

								String street = cursor
								        .getString(cursor.getColumnIndex("data4"));

								String neighborhood = cursor.getString(cursor
								        .getColumnIndex("data6"));

								String city = cursor
								        .getString(cursor.getColumnIndex("data7"));

								String region = cursor.getString(cursor.getColumnIndex("data8"));
								String postcode = cursor.getString(cursor
								        .getColumnIndex("data9"));

								String country = cursor.getString(cursor
								        .getColumnIndex("data10"));

								int addressType = cursor.getInt(cursor
								        .getColumnIndex("data2"));
								String outputName = "";
								Hashtable values2add = null;
								int fieldIndex = 0;
								String customLabel = null;
								switch (addressType) {
								case 1:
									outputName = "ADR;HOME";
									values2add = adrHome;
									fieldIndex = 13;
									break;
								case 2:
									outputName = "ADR;WORK";
									values2add = adrWork;
									fieldIndex = 14;
									break;
								case 3:
									outputName = "ADR;OTHER";
									values2add = adrOther;
									fieldIndex = 15;
									break;
								case 0:
									int index_LABEL = cursor.getColumnIndex("data3");
									customLabel = cursor.getString(index_LABEL);
									outputName = "ADR;CUSTOM";
									values2add = adrCustom;
									fieldIndex = 16;
									break;
								default:
									outputName = "ADR;OTHER";
									values2add = adrOther;
									fieldIndex = 15;
								}
								// The value is built as
								// neighborhood;street;city;region;postcode;country;pobox, and null
								// parts become empty fields. For example, street "1 Main" and city
								// "Town" alone give ";1 Main;Town;;;;".
								address = new StringBuffer();

								if (neighborhood != null) {
									address.append(neighborhood);
								}
								address.append(";");
								if (street != null) {
									address.append(street);
								}
								address.append(";");
								if (city != null) {
									address.append(city);
								}
								address.append(";");
								if (region != null) {
									address.append(region);
								}
								address.append(";");
								if (postcode != null) {
									address.append(postcode);
								}
								address.append(";");
								if (country != null) {
									address.append(country);
								}
								address.append(";");
								if (pobox != null) {
									address.append(pobox);
								}

								// The name and the encoding are computed before the dedup check;
								// when the address is already known, both are discarded and the
								// stored name is linked.
								String finalName = outputName + ";X-O3SIS-" + values[fieldIndex];
								String key = address.toString();
								String[] names = VCardEncoder.encodeParameters(finalName, key);
								if (values2add.containsKey(key)) {
									finalName = (String) values2add.get(key);
								} else {
									// An extra ";" goes in front of the encoded value, so the
									// written value starts with an empty field, e.g. ";;1
									// Main;Town;;;;".
									vCard.append(names[0]).append(':').append(";" + names[1])
									        .append("\r\n");

									if (outputName.indexOf("ADR;CUSTOM") != -1) {
										vCard.append("X-ABLabel").append(";").append("ADR;CUSTOM")
										        .append(";X-O3SIS-" + values[fieldIndex]).append(':')
										        .append(customLabel).append("\r\n");
									}
									values2add.put(key, finalName);
									values[fieldIndex]++;
								}
								addLink(links, "X-LINK-" + finalName, idSequence);

							} else if (mimeType.equals("vnd.android.cursor.item/im")) {
								String customLabel = null;
								int index_DATA1 = cursor.getColumnIndex("data1");
								String protocolID = cursor.getString(index_DATA1);
								if (protocolID != null) {
									// Leading ";" characters are removed but at least one
									// character is kept: ";;abc" becomes "abc", and ";" stays ";".
									while (protocolID.startsWith(";") && protocolID.length() > 1)
										protocolID = protocolID.replaceFirst(";", "");

									int index_PROTOCOL = cursor.getColumnIndex("data5");
									String finalName = "";
									Hashtable values2add = null;
									int fieldIndex = 0;
									// data5 is the protocol: -1 is custom, 0 to 8 are named
									// protocols, and anything else is IM;OTHER. MSN, Yahoo, Skype,
									// QQ, ICQ, Jabber and NetMeeting share imMisc and counter 38,
									// so their numbers run on across protocols, e.g.
									// IM;MSN;X-O3SIS-1 and then IM;SKYPE;X-O3SIS-2, and one handle
									// is written only once even under two protocols.
									switch (cursor.getInt(index_PROTOCOL)) {
									case -1:
										customLabel = cursor.getString(cursor.getColumnIndex("data3"));
										finalName = "IM;CUSTOM";
										values2add = imMisc;
										fieldIndex = 37;
										break;
									case 0:
										finalName = "IM;AIM";
										values2add = imAim;
										fieldIndex = 34;
										break;
									case 1:
										finalName = "IM;MSN";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 2:
										finalName = "IM;YAHOO";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 3:
										finalName = "IM;SKYPE";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 4:
										finalName = "IM;QQ";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 5:
										finalName = "IM;TALK";
										values2add = imTalk;
										fieldIndex = 35;
										break;
									case 6:
										finalName = "IM;ICQ";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 7:
										finalName = "IM;JABBER";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									case 8:
										finalName = "IM;NETMEETING";
										values2add = imMisc;
										fieldIndex = 38;
										break;
									default:
										finalName = "IM;OTHER";
										values2add = imOther;
										fieldIndex = 37;
									}
									String finalValue = finalName + ";X-O3SIS-" + values[fieldIndex];
									String[] names = VCardEncoder.encodeParameters(finalValue, protocolID);
									// On a duplicate, the name stored for the handle replaces the
									// one just computed, and the encoding is dropped.
									if (values2add.containsKey(protocolID)) {
										finalValue = (String) values2add.get(protocolID);
									} else {
										values2add.put(protocolID, finalValue);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");
										if (finalName.indexOf("IM;CUSTOM") != -1) {
											vCard.append("X-ABLabel").append(";").append("IM;CUSTOM")
											        .append(";X-O3SIS-" + values[fieldIndex]).append(':')
											        .append(customLabel).append("\r\n");
										}

										values[fieldIndex]++;
									}
									addLink(links, "X-LINK-" + finalValue, idSequence);
								}

							} else if (mimeType.equals("vnd.android.cursor.item/organization")) {
								int index_ORGANIZATION = cursor.getColumnIndex("data1");
								String organizationString = cursor.getString(index_ORGANIZATION);

								int index_TITLE = cursor.getColumnIndex("data4");
								String titleStr = cursor.getString(index_TITLE);

								// ORG and TITLE from one organization row take the same number
								// from values[39], which moves once per organization row even when
								// both columns are null. For example, the first row writes
								// ORG;X-O3SIS-1 and TITLE;X-O3SIS-1.
								if (organizationString != null) {
									String finalOrganization;
									if (organization.containsKey(organizationString)) {
										finalOrganization = (String) organization.get(organizationString);
									} else {
										finalOrganization = "ORG;X-O3SIS-"
										        + values[39];
										String[] names = VCardEncoder.encodeParameters(finalOrganization,
										        organizationString);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");
										organization.put(organizationString, finalOrganization);
									}
									addLink(links, "X-LINK-" + finalOrganization, idSequence);
								}

								if (titleStr != null) {
									String finalTitle;
									if (title.containsKey(titleStr)) {
										finalTitle = (String) title.get(titleStr);
									} else {
										finalTitle = "TITLE;X-O3SIS-"
										        + values[39];
										String[] names = VCardEncoder.encodeParameters(
										        finalTitle, titleStr);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");
										title.put(titleStr, finalTitle);
									}
									addLink(links, "X-LINK-" + finalTitle, idSequence);
								}
								values[39]++;
							} else if (mimeType.equals("vnd.android.cursor.item/nickname")) {
								// data1 holds the nickname; a null nickname writes nothing and
								// adds no link.
								int index_NICKNAME = cursor.getColumnIndex("data1");
								String nicknameStr = cursor.getString(index_NICKNAME);

								if (nicknameStr != null) {
									String finalNickname;
									if (nickname.containsKey(nicknameStr)) {
										finalNickname = (String) nickname.get(nicknameStr);
									} else {
										finalNickname = "NICKNAME;X-O3SIS-"
										        + values[40];
										String[] names = VCardEncoder.encodeParameters(finalNickname,
										        nicknameStr);
										vCard.append(names[0]).append(':').append(names[1])
										        .append("\r\n");
										values[40]++;
									}

									addLink(links, "X-LINK-" + finalNickname, idSequence);
								}
							}
						}
						cursor.close();
					} else {
						// With no cursor, no rows are read for this raw contact, but the name
						// fallback and the photo below still run.
						StringBuffer message = new StringBuffer();
						message.append("VCardFormat->DATA CURSOR IS NULL for RAW ID").append(ids[0]);
						Logger.writeTrace(message.toString());
					}

					// no structured name for this raw contact: derive one from the display name
					if (!bHasRawName) {
						// Reads display_name of the aggregate contact, not of the raw contact, so
						// every raw contact without a name row derives the same N value.
						String displayName_String = null;
						Cursor cur = null;
						try {
							cur = cResolver
							        .query(
							                Uri.withAppendedPath(
							                        ContactsContract.Contacts.CONTENT_URI,
							                        contactID),
							                new String[] { "display_name" },
							                null, null, null);
							if (cur != null) {
								cur.moveToFirst();
								displayName_String = cur.getString(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cur != null) {
								cur.close();
							}
						}

						// The display name is split at its last space. For example, "Mary Ann
						// Smith" gives the value "Mary Ann;Smith;;", "Cher" gives ";Cher;;", and
						// an empty or missing name gives ";;;", which leaves bHasName unchanged.
						displayName = displayName_String != null ? displayName_String.trim() : "";
						// Clearing both names keeps values from an earlier raw contact's name row
						// out of the derived name.
						lastName = givenName = null;

						int index = displayName.lastIndexOf(" ");

						if (index != -1) {
							lastName = displayName.substring(0, index);
							givenName = displayName.substring(index + 1, displayName
							        .length());
						}
						if (givenName == null) {
							givenName = displayName;
							lastName = "";
						}
						if (lastName.equals("") && givenName.equals(""))
							givenName = "";

						StringBuffer buf = new StringBuffer();
						buf.append(lastName).append(";").append(givenName).append(";").append("").append(";")
						        .append("");
						String name = "N;X-O3SIS-" + values[1];
						if (nName.containsKey(buf.toString())) {
							name = (String) nName.get(buf.toString());
						} else {
							nName.put(buf.toString(), name);
							String[] names = VCardEncoder.encodeParameters(name, buf.toString());

							vCard.append(names[0]).append(':').append(names[1]).append("\r\n");
							values[1]++;
						}
						addLink(links, "X-LINK-" + name, idSequence);

						if (!";;;".equals(buf.toString())) {
							bHasName = true;
						}
					}

					// The photo belongs to the aggregate contact. It is read and written for every
					// raw contact in the loop, each time as a new PHOTO line with the next counter
					// value.
					long getPhotoStart = System.currentTimeMillis();
					try {
						Uri contact_photo_uri = ContentUris.withAppendedId(
						        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID));
						InputStream input = ContactsContract.Contacts
						        .openContactPhotoInputStream(cResolver, contact_photo_uri);
						// scalePhoto returns null when the photo cannot be decoded or does not
						// reach the size limit, and then no PHOTO line is written.
						if ((input = scalePhoto(context, input)) != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							int c;
							byte[] b = new byte[256];
							// Copies the re-encoded JPEG into one byte array, 256 bytes at a time,
							// before it is encoded into the card.
							while ((c = input.read(b)) >= 0) {
								bos.write(b, 0, c);
							}
							input.close();
							b = bos.toByteArray();
							bos.close();
							String[] names = VCardEncoder.encodePngParameters("PHOTO;X-O3SIS-" + values[2], b);
							vCard.append(names[0]).append(':').append(names[1]).append("\r\n");
							addLink(links, "X-LINK-PHOTO;X-O3SIS-" + values[2], idSequence);
							values[2]++;
							bHasPhoto = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					long getPhotoStop = System.currentTimeMillis();
					StringBuffer sbPhoto = new StringBuffer();
					sbPhoto.append("VCardFormat->getPhoto->").append(getPhotoStop - getPhotoStart).append("ms");
					Logger.writeTrace(sbPhoto.toString());
					++sourceCount;
				}

			}

			// The item is marked with kind 3 and an empty buffer is returned when there were no
			// raw contacts or none of them produced data, a name or a photo; everything already
			// appended is discarded.
			if (!(sourceCount > 0 && (bHasData || bHasName || bHasPhoto))) {
				item.kind = 3;
				vCard = new StringBuffer();
				StringBuffer message = new StringBuffer();
				message.append("Set Contact with id ").append(item.localId).append(
				        " for deletion, because there are no accepted raw contacts for it");
				Logger.writeTrace(message.toString());

			} else {
				// The trailer is the account list, then every link line in Hashtable iteration
				// order, which is unspecified, so link lines can appear in any order.
				String[] components = VCardEncoder.encodeParameters("X-O3SIS-CLIENTACCOUNT",
				        accounts.toString());
				vCard.append(components[0]).append(':').append(components[1]).append("\r\n");
				Iterator keys = links.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String[] names = VCardEncoder.encodeParameters(key, (String) links.get(key));
					vCard.append(names[0]).append(':').append(names[1]).append("\r\n");
				}

				vCard.append("END:VCARD");
				vCard.append("\r\n");

			}

			StringBuffer message;
			long endTime = System.currentTimeMillis();
			message = new StringBuffer();
			message.append("Contact serialization for ID: ").append(item.localId).append(" took: ")
			        .append(endTime - startTime).append("ms");
			Logger.writeTrace(message.toString());
			return vCard;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the photo and shrinks it until rowBytes times height is at most the configured
	 * limit, then re-encodes it as JPEG at quality 100. It returns null when nothing decodes or
	 * when ten rounds pass without reaching the limit.
	 */
	private static ByteArrayInputStream scalePhoto(Context context, InputStream input) {
		long maxBitmapSize;

		ConfigRegistry.getInstance(context).profiles.get("Default");
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		if (bitmap == null) {
			return null;
		}

		int byteCount = bitmap.getRowBytes() * bitmap.getHeight();

		// The limit comes from the "ContactPictureResizing" setting, default "51200" bytes; a
		// non-numeric setting throws, and the caller's photo catch block skips the photo.
		maxBitmapSize = Integer.valueOf(RemoteConfig.getLocalizedString("ContactPictureResizing", "51200")).intValue();

		int i = 0;

		if (byteCount > maxBitmapSize) {
			while (i < 10 && (byteCount > maxBitmapSize)) {

				int xBmpHeight = bitmap.getHeight();
				int xBmpWidth = bitmap.getWidth();
				// Byte count grows with width times height, so dividing both sides by the square
				// root of the excess aims at the limit. Example with 4 bytes per pixel: 200x200 is
				// 160000 bytes, the factor is sqrt(160000/51200) ≈ 1.768, the result is 113x113 =
				// 452*113 = 51076 bytes, and the loop breaks.
				double scalefactor = Math.sqrt((double) byteCount / maxBitmapSize);

				if (scalefactor != 1.0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (xBmpWidth / scalefactor), ((int) (xBmpHeight / scalefactor)), true);

				}

				// Truncating the new size to int can leave the count just above the limit; then
				// the bitmap makes a JPEG round trip at quality 75 and the loop tries again.
				byteCount = bitmap.getRowBytes() * bitmap.getHeight();
				if (byteCount <= maxBitmapSize) {
					break;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos)) {
					bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
					byteCount = bitmap.getRowBytes() * bitmap.getHeight();
				}

				i++;
			}
		}
		// i reaches 10 only when all ten rounds ran without the break, and then null is returned
		// even if the last round met the limit.
		if (i < 10 && bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return new ByteArrayInputStream(baos.toByteArray());
		} else {
			return null;
		}
	}

	/**
	 * Appends to an existing entry instead of replacing it. "X-LINK-N;X-O3SIS-1" first holds
	 * "5@p^" and then "5@p^7@q^"; no duplicate check is made, so a raw contact that links the same
	 * property twice appears twice.
	 */
	private static void addLink(Hashtable<String, String> linksContainer, String key, String idSequence) {
		if (linksContainer.containsKey(key))
			linksContainer.put(key, linksContainer.get(key) + idSequence);
		else
			linksContainer.put(key, idSequence);

	}

	/*
	 * Builds a hash over the non-empty data columns of all raw contacts
	 * that belong to the given contact.
	 */
	public static int generateHash(String contactID, ContentResolver cResolver) {
		String[] selectionArgs = new String[] { contactID };

		// Finds the ids of all raw contacts joined into this contact; each one's Data rows are
		// then read in turn.
		Cursor cursor = cResolver.query(
		        ContactsContract.RawContacts.CONTENT_URI, new String[] {
		                "_id" },
		        "contact_id=?", selectionArgs, null);
		long getHashStart = System.currentTimeMillis();
		StringBuffer stringBuffer = new StringBuffer();
		try {
			/*
			 * see each raw contact in part, and append its values
			 */
			if (cursor != null) {
				while (cursor.moveToNext()) {

					String rawContactId = cursor.getString(0);

					Cursor contactData = cResolver.query(
					        ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=" + rawContactId,
					        null, null);
					try {
						if (contactData != null) {
							while (contactData.moveToNext()) {
								String data;
								int columnIndex;
								String[] columnNames = contactData.getColumnNames();
								for (int j = 0; j < columnNames.length; j++) {
									// getString can throw on a blob column, and the fallback turns
									// the blob bytes into a String with the platform charset. Only
									// non-empty values of columns whose names start with "data"
									// are added.
									try {
										columnIndex = contactData.getColumnIndex(columnNames[j]);
										data = contactData.getString(columnIndex);
									} catch (Exception e) {
										columnIndex = contactData.getColumnIndex(columnNames[j]);
										data = new String(contactData.getBlob(columnIndex));
									}
									if (columnNames[j].startsWith("data") && (data != null) && !data.equals("")) {
										stringBuffer.append(data);
									}
								}

							}
						}
					} catch (Exception e) {
						// An error in one raw contact is logged, and its partial values stay in
						// the buffer while the other raw contacts are still read.
						Logger.writeTrace("VCardFormat20.getHash:Exception while getting hash: " + e.toString());
					} finally {
						if (contactData != null) {
							contactData.close();
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		long getHashStop = System.currentTimeMillis();
		StringBuffer message = new StringBuffer();
		message.append("VCardFormat->generateHash ").append(getHashStop - getHashStart).append("ms");
		Logger.writeTrace(message.toString());

		// Values are joined with no separator, so "ab" followed by "c" hashes like "a" followed by
		// "bc", and the hash depends on the order the provider returns rows and columns in.
		return stringBuffer.toString().hashCode();
	}

	/**
	 * Parses vCard text into one contact per linked raw contact id, or a
	 * single contact when the text has no links.
	 * 
	 * @param inputVCard
	 *            : The VCARD data
	 * @return the deserialized contacts, or null for null input
	 */
	public static ArrayList deserialize(String inputVCard) {
		// Maps a full property name, parameters included, to its value; a repeated property keeps
		// the last value read.
		Hashtable tableOfValues = new Hashtable();

		// Maps each raw contact id to its own table of property name to value, filled from the
		// X-LINK lines.
		Hashtable linkedContactsTable = new Hashtable();
		StringBuffer currentKey = new StringBuffer();
		String[] currentKeyValue;
		if (inputVCard == null) {
			return null;
		}

		// Stopping two characters before the end means a final line ended by CRLF is never stored,
		// e.g. the closing "END:VCARD".
		for (int i = 0; i < inputVCard.length() - 2; i++) {
			char currentChar = inputVCard.charAt(i);
			if (currentChar == '\r' && inputVCard.charAt(i + 1) == '\n') {
				// a line break not followed by whitespace ends the current line
				if (i < inputVCard.length() - 3 && inputVCard.charAt(i + 2) != ' ' && inputVCard.charAt(i + 2) != '\t') {
					String tmpKey = currentKey.toString();

					currentKey = new StringBuffer();
					// Moves past the LF; the loop increment then lands on the first character of
					// the next line.
					i++;

					// Splits the line at ':' into property and value; a line that does not give
					// two parts ends parsing, and only what was gathered so far is kept.
					currentKeyValue = StringHelper.split(tmpKey, ':', 2);

					if (currentKeyValue.length != 2)
						break;

					int j = 0;

					currentKeyValue = VCardEncoder.decodeParameters(currentKeyValue);

					String property = currentKeyValue[0];
					// A link copies the value its property has at that moment, so X-LINK lines
					// must follow the lines they name, as serializeContact's trailer does. A link
					// value without "@" is stored as an ordinary property.
					if (property.startsWith("X-LINK-") && currentKeyValue[1].contains("@")) {

						ArrayList rawIds = parseRawIds(currentKeyValue[1]);

						for (j = 0; j < rawIds.size(); j++) {
							String rawID = (String) rawIds.get(j);
							Hashtable linkedFields = (Hashtable) linkedContactsTable.get(rawID);
							if (linkedFields == null) {
								linkedFields = new Hashtable();
								linkedContactsTable.put(rawID, linkedFields);
							}
							// Example: "X-LINK-TEL;HOME;X-O3SIS-1:5@p^7@q^" gives raw ids 5 and 7,
							// and each gets "TEL;HOME;X-O3SIS-1" mapped to that phone number.
							String linkedProperty = property.substring("X-LINK-".length());
							// For a property not read earlier, tableOfValues.get returns null, and
							// Hashtable.put rejects a null value with a NullPointerException.
							linkedFields.put(linkedProperty, tableOfValues.get(linkedProperty));
						}

					} else {
						tableOfValues.put(currentKeyValue[0], currentKeyValue[1]);
					}

				} else {
					i += 2;
					if (currentChar != '\n' && currentChar != '\r') {
						currentKey.append(currentChar);
					}
				}
			} else {
				if (currentChar != '\n' && currentChar != '\r') {
					currentKey.append(currentChar);
				}
			}
		}

		ArrayList result = new ArrayList();
		// Without any link lines, all values form one contact whose rawContactId and empty flag
		// are not set here.
		if (linkedContactsTable.keySet().size() == 0) {
			RequestBatch contact = buildContact(tableOfValues);
			result.add(contact);
		} else {
			Iterator it = linkedContactsTable.keySet().iterator();
			boolean bUsed = false;
			while (it.hasNext()) {
				String linkedRawID = (String) it.next();
				Hashtable linkedFields = (Hashtable) linkedContactsTable.get(linkedRawID);
				boolean bNoData = true;
				Iterator itLinks = linkedFields.values().iterator();

				while (itLinks.hasNext()) {
					String linkedField = (String) itLinks.next();
					if (!StringHelper.isVCardFieldEmpty(linkedField)) {
						bNoData = false;
						break;
					}
				}

				// the unlinked values go to the first contact only
				if (!bUsed) {
					// The first contact in Hashtable iteration order also receives every line that
					// no raw id links, such as BEGIN, VERSION, X-O3SIS-CLIENTACCOUNT and the
					// X-ABLabel lines. The other contacts get only their linked values and no
					// custom labels.
					Hashtable unlinked = new Hashtable(tableOfValues);
					// The unlinked values are all values minus every property that any raw id
					// links to.
					Iterator allLinked = linkedContactsTable.values().iterator();
					while (allLinked.hasNext()) {
						unlinked.keySet().removeAll(((Hashtable) allLinked.next()).keySet());
					}
					linkedFields.putAll(unlinked);
					bUsed = true;
				}

				RequestBatch contact = buildContact(linkedFields);
				// Identifies which raw contact on the device this parsed group belongs to.
				contact.rawContactId = linkedRawID;
				// empty was computed from the linked values alone, before the merge above. It is
				// true when every value linked to this raw id is empty.
				contact.empty = bNoData;

				result.add(contact);
			}
		}

		System.out.println("============ The deserialized contacts:");
		Iterator resultContactsIt = result.iterator();
		while (resultContactsIt.hasNext()) {
			RequestBatch sisContact = (RequestBatch) resultContactsIt.next();
			System.out.println(">>>> New Contact:");
			System.out.println("Name: " + sisContact.name);
			System.out.println("\nRawId : " + sisContact.rawContactId);
			System.out.println("\nDeleted : " + sisContact.empty);
		}

		return result;
	}

	/**
	 * Turns a link value into its raw ids: "5@p^7@q^" splits on "^" into "5@p" and "7@q", giving
	 * "5" and "7". Entries with an empty id are skipped, and String.split drops the trailing empty
	 * piece after the last "^".
	 */
	private static ArrayList<String> parseRawIds(String localLinkedField) {
		String[] rawIds = localLinkedField.split("\\^");
		int i = 0;
		ArrayList result = new ArrayList();
		for (i = 0; i < rawIds.length; i++) {
			String[] link = rawIds[i].split("@");
			if (link[0] != null && !link[0].equals("")) {
				result.add(link[0]);
			}
		}
		return result;
	}

	/**
	 * Turns one property table into a RequestBatch. Each property, stripped of its suffix, is
	 * matched by substring with the first match winning and mapped to a SisHeader with the same
	 * type codes that serializeContact switches on, e.g. TEL;HOME to 1. Keys that match nothing,
	 * such as BEGIN, VERSION and X-O3SIS-CLIENTACCOUNT, are ignored.
	 */
	private static RequestBatch buildContact(Hashtable<String, String> hashtableOfValues) {
		String deserializedDisplayName = null;
		byte[] deserializedDisplayImage = null;

		Vector deserializedPhones = new Vector();
		Vector deserializedNotes = new Vector();
		Vector deserializedOrg = new Vector();
		Vector deserializedTitle = new Vector();

		Vector deserializedUrls = new Vector();
		Vector deserializedNicks = new Vector();
		Vector deserializedEmails = new Vector();
		Vector deserializedAddresses = new Vector();
		Vector deserializedBirthdays = new Vector();
		Vector deserializedIMs = new Vector();

		Hashtable labels = new Hashtable();
		Hashtable headersWithLabels = new Hashtable();

		Enumeration vCardProperties = hashtableOfValues.keys();
		StringBuffer sb = new StringBuffer();
		// These prefixes match the label lines serializeContact writes after each custom email,
		// address, IM or phone value.
		String LABEL_EMAIL_HEADER = sb.append("X-ABLabel;EMAIL;CUSTOM;X-O3SIS").toString();
		sb.delete(0, sb.length());
		String LABEL_ADR_HEADER = sb.append("X-ABLabel;ADR;CUSTOM;X-O3SIS").toString();
		sb.delete(0, sb.length());
		String LABEL_IM_HEADER = sb.append("X-ABLabel;IM;CUSTOM;X-O3SIS").toString();
		sb.delete(0, sb.length());
		String LABEL_TEL_HEADER = sb.append("X-ABLabel;TEL;CUSTOM;X-O3SIS").toString();
		while (vCardProperties.hasMoreElements()) {
			String currentVCardProperty = (String) vCardProperties.nextElement();
			String value = (String) hashtableOfValues.get(currentVCardProperty);
			String fullVCardProperty = currentVCardProperty;

			if (currentVCardProperty.startsWith(LABEL_EMAIL_HEADER) || currentVCardProperty.startsWith(LABEL_ADR_HEADER)
			        || currentVCardProperty.startsWith(LABEL_IM_HEADER) || currentVCardProperty.startsWith(LABEL_TEL_HEADER)) {
				// keyed by the labelled property, without the "X-ABLabel;" prefix
				labels.put(currentVCardProperty.substring("X-ABLabel;".length()), value);

				continue;

			}

			// Strips the numbering so one branch covers every copy: "TEL;HOME;X-O3SIS-3" becomes
			// "TEL;HOME", while fullVCardProperty keeps the suffix for label pairing.
			int index = currentVCardProperty.indexOf(";X-O3SIS-");
			if (index != -1)
				currentVCardProperty = currentVCardProperty.substring(0, index);

			// The N value is kept whole as "last;given;suffix;prefix"; with several N properties,
			// the last one enumerated wins.
			if (currentVCardProperty.equals("N")) {
				deserializedDisplayName = value;
			} else if (currentVCardProperty.indexOf("BDAY") != -1) {
				SisHeader current = new SisHeader(3, value);
				deserializedBirthdays.add(current);
			} else if (currentVCardProperty.indexOf("X-ANNIVERSARY") != -1) {
				SisHeader current = new SisHeader(1, value);
				deserializedBirthdays.add(current);
			} else if (currentVCardProperty.indexOf("EMAIL;HOME") != -1) {
				SisHeader current = new SisHeader(1, value);

				deserializedEmails.add(current);
			} else if (currentVCardProperty.indexOf("EMAIL;WORK") != -1) {

				SisHeader current = new SisHeader(2, value);

				deserializedEmails.add(current);
			} else if (currentVCardProperty.indexOf("EMAIL;OTHER") != -1) {

				SisHeader current = new SisHeader(3, value);

				deserializedEmails.add(current);
			} else if (currentVCardProperty.indexOf("EMAIL;CUSTOM") != -1) {

				SisHeader current = new SisHeader(0, value);

				deserializedEmails.add(current);
				headersWithLabels.put(fullVCardProperty, current);

			} else if (currentVCardProperty.indexOf("EMAIL;MOBILE") != -1) {

				SisHeader current = new SisHeader(4, value);

				deserializedEmails.add(current);

			} else if (currentVCardProperty.indexOf("TEL;HOME") != -1) {

				SisHeader current = new SisHeader(1, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;CAR") != -1) {

				SisHeader current = new SisHeader(9, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;CALLBACK") != -1) {

				SisHeader current = new SisHeader(8, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;COMPANYMAIN") != -1) {

				SisHeader current = new SisHeader(10, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;ISDN") != -1) {

				SisHeader current = new SisHeader(11, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;PAGER;WORK") != -1) {

				SisHeader current = new SisHeader(18, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;CELL;WORK") != -1) {

				SisHeader current = new SisHeader(17, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;ASSISTANT") != -1) {

				SisHeader current = new SisHeader(19, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;MMS") != -1) {

				SisHeader current = new SisHeader(20, value);
				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;FAX;OTHER") != -1) {

				SisHeader current = new SisHeader(13, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;TTY") != -1) {

				SisHeader current = new SisHeader(16, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;RADIO") != -1) {

				SisHeader current = new SisHeader(14, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;TELEX") != -1) {

				SisHeader current = new SisHeader(15, value);

				deserializedPhones.add(current);

			} else if (currentVCardProperty.indexOf("TEL;WORK") != -1) {
				SisHeader current = new SisHeader(3, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;CELL;HOME") != -1) {
				SisHeader current = new SisHeader(2, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;OTHER") != -1) {
				SisHeader current = new SisHeader(7, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;PAGER;HOME") != -1) {
				SisHeader current = new SisHeader(6, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;CUSTOM") != -1) {

				SisHeader current = new SisHeader(0, value);

				deserializedPhones.add(current);
				headersWithLabels.put(fullVCardProperty, current);

			} else if (currentVCardProperty.indexOf("TEL;FAX;HOME") != -1) {
				SisHeader current = new SisHeader(5, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;FAX;WORK") != -1) {
				SisHeader current = new SisHeader(4, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("TEL;MAIN") != -1) {
				SisHeader current = new SisHeader(12, value);
				deserializedPhones.add(current);
			} else if (currentVCardProperty.indexOf("ADR;HOME") != -1) {

				SisHeader current = new SisHeader(1, value);

				deserializedAddresses.add(current);

			} else if (currentVCardProperty.indexOf("ADR;WORK") != -1) {

				SisHeader current = new SisHeader(2, value);

				deserializedAddresses.add(current);

			} else if (currentVCardProperty.indexOf("ADR;OTHER") != -1) {

				SisHeader current = new SisHeader(3, value);
				deserializedAddresses.add(current);

			} else if (currentVCardProperty.indexOf("ADR;CUSTOM") != -1) {

				SisHeader current = new SisHeader(0, value);

				deserializedAddresses.add(current);

				headersWithLabels.put(fullVCardProperty, current);

			}

			else if (currentVCardProperty.indexOf("IM;AIM") != -1) {

				SisHeader current = new SisHeader(0, value);

				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;ICQ") != -1) {

				SisHeader current = new SisHeader(6, value);

				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;TALK") != -1) {

				SisHeader current = new SisHeader(5, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;JABBER") != -1) {

				SisHeader current = new SisHeader(7, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;MSN") != -1) {

				SisHeader current = new SisHeader(1, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;NETMEETING") != -1) {

				SisHeader current = new SisHeader(8, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;QQ") != -1) {

				SisHeader current = new SisHeader(4, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;SKYPE") != -1) {

				SisHeader current = new SisHeader(3, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;YAHOO") != -1) {
				SisHeader current = new SisHeader(2, value);
				deserializedIMs.add(current);

			} else if (currentVCardProperty.indexOf("IM;CUSTOM") != -1) {
				SisHeader current = new SisHeader(-1, value);
				deserializedIMs.add(current);
				headersWithLabels.put(fullVCardProperty, current);
			} else if (currentVCardProperty.indexOf("IM;OTHER") != -1) {
				SisHeader current = new SisHeader(-1, value);
				deserializedIMs.add(current);
			} else if (currentVCardProperty.indexOf("URL") != -1) {
				SisHeader current = new SisHeader(1, value);

				deserializedUrls.add(current);
			} else if (currentVCardProperty.indexOf("NICKNAME") != -1) {
				SisHeader current = new SisHeader(1, value);

				deserializedNicks.add(current);
			} else if (currentVCardProperty.indexOf("ORG") != -1) {

				// An organization value such as "Acme;" becomes "Acme" with type 1, a bare ";" is
				// dropped, and any other value is kept as it is with type 2.
				if (value.length() > 1 && value.charAt(value.length() - 1) == ';') {
					SisHeader current = new SisHeader(1, value.substring(0, value.length() - 1),
					        currentVCardProperty);

					deserializedOrg.add(current);
				} else if (value.equals(";") || value == null) {
				} else {
					SisHeader current = new SisHeader(2, value, currentVCardProperty);

					deserializedOrg.add(current);
				}
			} else if (currentVCardProperty.indexOf("NOTE") != -1) {
				// Empty notes, and empty titles below, are dropped; the other values keep type 0.
				if (!value.equals("")) {
					SisHeader current = new SisHeader(0, value);

					deserializedNotes.add(current);
				}
			} else if (currentVCardProperty.indexOf("TITLE") != -1) {
				if (!value.equals("")) {
					SisHeader current = new SisHeader(0, value, currentVCardProperty);

					deserializedTitle.add(current);
				}
			} else if (currentVCardProperty.indexOf("PHOTO") != -1) {
				// An empty PHOTO value clears the image, and any other value is decoded by the
				// shared decoder; with several PHOTO keys, the last one enumerated wins.
				deserializedDisplayImage = value.equals("") ? null : VCardSerializer.decoder.decode(value);
			}

		}

		// Each custom header gets the label stored under its full property key, or null when no
		// label line came with it; headers whose label lines were read for another contact get
		// null too.
		Iterator headersWithLabelsIt = headersWithLabels.keySet().iterator();
		while (headersWithLabelsIt.hasNext()) {
			String hwl = (String) headersWithLabelsIt.next();
			String label = (String) labels.get(hwl);
			SisHeader tmp = (SisHeader) headersWithLabels.get(hwl);
			tmp.label = label;
		}

		headersWithLabels.clear();

		// Only the collected lists, the name and the photo are filled here; deserialize sets
		// rawContactId and empty on the returned batch.
		RequestBatch batch = new RequestBatch();

		batch.phones = deserializedPhones;
		batch.addresses = deserializedAddresses;
		batch.ims = deserializedIMs;
		batch.urls = deserializedUrls;
		batch.emails = deserializedEmails;
		batch.notes = deserializedNotes;
		batch.nicknames = deserializedNicks;
		batch.titles = deserializedTitle;
		batch.events = deserializedBirthdays;
		batch.organizations = deserializedOrg;

		batch.name = deserializedDisplayName;

		batch.photo = deserializedDisplayImage;

		return batch;
	}
}
