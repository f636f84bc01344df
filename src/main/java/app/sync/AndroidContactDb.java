/*
 * Connects a sync engine to the Android contacts provider. It lists which contacts to send,
 * serializes them to vCard text, and applies received vCard items as inserts, updates and deletes.
 * Change detection uses the O3SISContactHashes table, keyed by contact id: getAllItems clears it,
 * getChangedItems compares current hashes against it, and addContact, deleteContact, markSynced
 * and processItems keep it current. open must run before any method that uses the hash database or
 * abortMonitor, and close releases that database. Received text is parsed into RequestBatch
 * objects, and the write helpers turn each batch's field lists into ContentProviderOperation
 * inserts, either linked to a new raw contact by back reference or written against an existing raw
 * contact id.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * SyncAdapter for the contacts provider. Fields set in the constructor come from the Default
 * profile and the system's sync adapters; abortMonitor and database stay null until open is
 * called.
 */
public final class AndroidContactDb implements SyncAdapter {

	/**
	 * Taken from SyncMLClient.instance in open. It is checked between rows and items so that long
	 * scans and updates can stop early.
	 */
	private AbortChecker abortMonitor;
	private ContentResolver resolver;
	/**
	 * Hash store that open replaces on every call; every hash query in this class names the
	 * O3SISContactHashes table.
	 */
	private HashDbAdapter database;
	/**
	 * Set once to ContactsContract.Data.CONTENT_URI; the write helpers insert data rows through
	 * it.
	 */
	private Uri dataUri;
	
	private Context context;
	private String encoding;
	/**
	 * Read from the Default profile and passed to VCardSerializer.serializeContact in fillItem,
	 * together with encoding.
	 */
	private Hashtable<String, Integer> fieldMap;

	/**
	 * Account given to each new raw contact. It stays null unless a matching contacts adapter is
	 * found, and then inserts carry null account name and type.
	 */
	private String localAccountName;
	private String localAccountType;
	private SyncAdapterType[] syncAdapterTypes;

	public AndroidContactDb(ContextWrapper cxt) {

		context = cxt;
		resolver = cxt.getContentResolver();
		
		// Relies on ConfigRegistry having a profile named Default; if there is none, value is null
		// and the next call throws NullPointerException.
		ConfigValue value = (ConfigValue) ConfigRegistry
				.getInstance(cxt).profiles.get("Default");
		fieldMap = value.getAccountsList();
		encoding = value.getPhoneAccount();

		dataUri = ContactsContract.Data.CONTENT_URI;
		
		// Every sync adapter type the system reports; the loop below keeps only those for the
		// contacts authority.
		syncAdapterTypes = ContentResolver.getSyncAdapterTypes();

		// use a known local phone account when one of these adapters is present
		localAccountName = null;
		localAccountType = null;
		// There is no break, so the last matching adapter in the array decides the account when
		// both known types are present.
		for (int i=0; i < syncAdapterTypes.length; i++) {
			if (syncAdapterTypes[i].authority.equals(ContactsContract.AUTHORITY)) {
				if (syncAdapterTypes[i].accountType.equals("com.sonyericsson.localcontacts")) {
					localAccountName = "Phone contacts";
					localAccountType = "com.sonyericsson.localcontacts";
				}
				else if (syncAdapterTypes[i].accountType.equals("com.mobileleader.sync")) {
					localAccountName = "LG PC Suite";
					localAccountType = "com.mobileleader.sync";
				}
			}
		}
	}

	/**
	 * Inserts every contact in the item's vCard text, one provider batch per RequestBatch, then
	 * stores the new aggregate contact id and its hash. It returns false at the first batch whose
	 * insert throws, and batches that were already applied stay in place. With several batches,
	 * item.localId ends up as the contact id of the last one.
	 */
	private boolean addContact(DataItem item) {

		ArrayList<RequestBatch> batches = VCardSerializer.deserialize(String
				.valueOf(item.data));

		for (RequestBatch batch : batches) {

			String newContactRawId;
			try {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

				// Operation 0 creates the raw contact. Every later insert in this list uses
				// withValueBackReference to index 0, so it receives the new raw id when the batch
				// is applied.
				operations.add(ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, localAccountType)
						.withValue(RawContacts.ACCOUNT_NAME, localAccountName)
						.build());
				
				// name parts: family;given;middle;prefix with escaped separators
				String[] detailsSplitted = batch.name.split("(?<!\\\\);");
				String familyName = null;
				String givenName = null;
				String middleName = null;
				String prefixName = null;

				// The split skips semicolons that follow a backslash, and replaceAll then drops
				// single backslashes. For example, a\;b;c gives familyName a;b and givenName c.
				if (detailsSplitted.length > 0) {
					familyName = detailsSplitted[0].replaceAll("(?<!\\\\)\\\\",
							"");
				}
				if (detailsSplitted.length > 1) {
					givenName = detailsSplitted[1].replaceAll("(?<!\\\\)\\\\", "");
					if (givenName == null) {
						givenName = "";
					}
				}
				if (detailsSplitted.length > 2) {
					middleName = detailsSplitted[2].replaceAll("(?<!\\\\)\\\\",
							"");
					if (middleName == null) {
						middleName = "";
					}
				}
				if (detailsSplitted.length > 3) {
					prefixName = detailsSplitted[3].replaceAll("(?<!\\\\)\\\\",
							"");
					if (prefixName == null) {
						prefixName = "";
					}
				}

				// Only familyName gets an empty default here. Given, middle and prefix names stay
				// null when the name has fewer parts; a name of just a leaves all three null.
				if (familyName == null) {
					familyName = "";
				}
				operations
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(Data.RAW_CONTACT_ID, 0)
								.withValue(Data.MIMETYPE,
										StructuredName.CONTENT_ITEM_TYPE)
								.withValue(StructuredName.GIVEN_NAME, givenName)
								.withValue(StructuredName.MIDDLE_NAME,
										middleName)
								.withValue(StructuredName.PREFIX, prefixName)
								.withValue(StructuredName.FAMILY_NAME,
										familyName).build());

				// A null rawContactId makes each helper skip deleting old rows and link its
				// inserts to operation 0.
				writePhones(batch.phones, operations, null);
				writeEvents(batch.events, operations, null);
				writeEmails(batch.emails, operations, null);
				writePostalAddresses(batch.addresses, operations, null);
				writeIms(batch.ims, operations, null);
				writeNotes(batch.notes, operations, null);
				writeWebsites(batch.urls, operations, null);
				writeNicknames(batch.nicknames, operations, null);
				writeOrganizations(batch.organizations,
						batch.titles, operations, null);

				// All operations run in one applyBatch call. results[0] belongs to the raw contact
				// insert, so the last segment of its URI is the new raw id.
				ContentProviderResult[] results = resolver.applyBatch(
						ContactsContract.AUTHORITY, operations);
				newContactRawId = results[0].uri.getLastPathSegment();

				Logger.writeTrace("ADDED NEW CONTACT WITH ID: " + newContactRawId);

				// The photo is written after the batch because writePhoto needs the numeric raw id
				// to find or insert the photo row.
				if (!(batch.photo == null)) {
					writePhoto(batch.photo, Long.parseLong(newContactRawId));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.writeTrace("ADD FAILED: " + e);
				return false;
			}
			

			// The provider assigns the aggregate contact id, so it is read back from the new raw
			// contact. contactId stays empty if the query returns no row.
			String[] projectionContacts = { RawContacts.CONTACT_ID };
			Uri uriContacts = ContactsContract.RawContacts.CONTENT_URI;
			Cursor cursorContacts = resolver.query(uriContacts,
					projectionContacts, RawContacts._ID + "='" + newContactRawId + "'",
					null, null);
			String contactId = "";
			if (cursorContacts != null) {
				if (cursorContacts.moveToFirst()) {
					contactId = String.valueOf(cursorContacts.getInt(0));
				}
				cursorContacts.close();
			}
			
			item.localId = contactId;
			// isNew true inserts a hash row straight away, without first trying an update.
			updateHash(item.localId, true, item.hash);
		}
		return true;
	}

	/**
	 * Stores the hash for a contact id. A hash of 0 means none was supplied, so one is computed
	 * from the provider's current data. For an existing item it tries database.updateHash first
	 * and inserts only when that returns false, so a missing row is created instead of lost.
	 */
	private void updateHash(String contactId, boolean isNew, int hash) {
		int hashNew = hash;
	    if (hash == 0) hashNew = VCardSerializer.generateHash(contactId, resolver);
		if (!isNew) {
			if (!(database.updateHash(Integer.parseInt(contactId), hashNew,
					"O3SISContactHashes")))
				database.insertHash(Integer.parseInt(contactId), hashNew,
						"O3SISContactHashes");
		} else
			database.insertHash(Integer.parseInt(contactId), hashNew,
					"O3SISContactHashes");
	}

	/**
	 * Removes every raw contact whose aggregate id is item.localId, then drops that id's stored
	 * hash so the next change scan does not report it as DEL.
	 */
	private boolean deleteContact(DataItem item) {
		Uri uriContacts = ContactsContract.RawContacts.CONTENT_URI;
		try {
			int count = resolver.delete(uriContacts,
					RawContacts.CONTACT_ID + "=?",
					new String[] { String.valueOf(item.localId) });

			Logger.writeTrace("DELETING CONTACTs for ID: " + item.localId + " counted : " + count);

			// Integer.parseInt throws on a non-numeric id. The catch turns that into false, even
			// though the provider rows were already deleted.
			database.db.delete("O3SISContactHashes", "conID=?",
					new String[] { String.valueOf(Integer.parseInt(item.localId)) });

			return true;
		} catch (Exception e) {
			Logger.writeTrace("error deleting item..." + e + e.getMessage());
			return false;
		}
	}

	/**
	 * Deletes one raw contact, then asks the provider, through an aggregation exception, to keep
	 * it together with the raw contacts still under contactId.
	 */
	private boolean deleteRawContact(String rawId, String contactId) {
		Uri uriContacts = ContactsContract.RawContacts.CONTENT_URI;
		try {

			Logger.writeTrace("DELETING CONTACT with RAW_ID: " + rawId);

			resolver.delete(uriContacts,
					ContactsContract.RawContacts._ID + "=?",
					new String[] { String.valueOf(rawId) });

			Logger.writeTrace("CONTACT with RAW_ID: " + rawId + " DELETED");

			// A single builder collects every value. RAW_CONTACT_ID1 is the raw id that was just
			// deleted.
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
			builder.withValue(
					ContactsContract.AggregationExceptions.TYPE,
					ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
			builder.withValue(
					ContactsContract.AggregationExceptions.RAW_CONTACT_ID1,
					rawId);
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

			try {
				Cursor cursor = resolver.query(
						ContactsContract.RawContacts.CONTENT_URI, new String[] {
								ContactsContract.RawContacts.CONTACT_ID,
								ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) }, null);

				int rawNo = 0;
				// Each row overwrites RAW_CONTACT_ID2, so only the last raw contact returned
				// reaches the operation. For example, remaining raw ids 5 and 9 leave 9.
				while (cursor.moveToNext()) {

					String rawContactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.RawContacts._ID));
					rawNo += 1;
					builder.withValue(
							ContactsContract.AggregationExceptions.RAW_CONTACT_ID2,
							rawContactId);

				}

				cursor.close();

				// With no raw contacts left under contactId no exception is written, and the
				// method still reports success.
				if (rawNo > 0) {
					operationList.add(builder.build());
					resolver.applyBatch(ContactsContract.AUTHORITY,
							operationList);

				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} catch (Exception e) {
			Logger.writeTrace("error deleting item..." + e + e.getMessage());
			return false;
		}
	}

	@Override
	public void markSynced(DataItem item) {
		// Kinds 3, 200 and 211 remove the stored hash row. Every other kind updates or inserts
		// item.hash through updateHash.
		if (item.kind == 3 || item.kind == 200 || item.kind == 211) {
			database.db.delete("O3SISContactHashes", "conID=?",
					new String[] { String.valueOf(Integer.parseInt(item.localId)) });
			return;
		}

		updateHash(item.localId, false, item.hash);
	}

	@Override
	public final void close() {
		// Closes the database handle and then its helper. All exceptions are swallowed, so calling
		// close before open or calling it twice has no visible effect.
		try {
			HashDbAdapter.DatabaseHelper helper = database.dbHelper;
			database.db.close();
			helper.close();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean getAllItems(Vector items) {
		Logger.writeTrace("getAllItems - AndroidContactDB20");

		Logger.writeTrace("deleteAllHashes");
		database.db.delete("O3SISContactHashes", null, null);

		// ContactBlacklist.sInstance is created on first use and shared. rawContacts is cleared so
		// that loadRawContacts rebuilds it during this pass.
		if (ContactBlacklist.sInstance == null) {
			ContactBlacklist.sInstance = new ContactBlacklist(context);
		}
		ContactBlacklist blacklist = ContactBlacklist.sInstance;
		blacklist.rawContacts.clear();

		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Contacts._ID };
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		String contactId = "";

		Cursor cursor = resolver.query(uri, projection, selection,
				selectionArgs, sortOrder);
		Logger.writeTrace("Retrieved " + cursor.getCount()
				+ " contacts from database.");
		while (cursor.moveToNext()) {
			DataItem item;

			if (abortMonitor.isAborted()) {
				try {
					HashDbAdapter.DatabaseHelper helper = database.dbHelper;
					database.db.close();
					helper.close();
				} catch (Exception er) {
				}

				if (cursor != null) {
					cursor.close();
				}
				return false;
			}

			contactId = cursor.getString(0);

			if (blacklist.loadRawContacts(contactId)) {

				Logger.writeTrace("Contact ID " + contactId
						+ " WILL BE INCLUDED IN THIS SYNC - as ADD");
				// Kind 1 is add. The item carries only the contact id, and fillItem builds the
				// vCard from that id.
				item = new DataItem(1, contactId, "text/x-vcard", 1, this);
				items.add(item);
			}
		}
		cursor.close();
		Logger.writeTrace("getAllItems DONE!");

		return true;
	}

	@Override
	public boolean getChangedItems(Vector items) {

		Logger.writeTrace("getChangedItems - AndroidContactDB20");
		Hashtable<Integer, Integer> currentHashes = PreparationProgress
				.restartHashing(context);
		if (ContactBlacklist.sInstance == null) {
			ContactBlacklist.sInstance = new ContactBlacklist(context);
		}
		ContactBlacklist blacklist = ContactBlacklist.sInstance;
		blacklist.rawContacts.clear();

		if (abortMonitor.isAborted() || (currentHashes == null)) {
			try {
				HashDbAdapter.DatabaseHelper helper = database.dbHelper;
				database.db.close();
				helper.close();
			} catch (Exception er) {
			}
			return false;
		}

		Enumeration<Integer> e = currentHashes.keys();

		Hashtable<Integer, String> actions = new Hashtable<>();

		if (ContactBlacklist.sInstance == null) {
			ContactBlacklist.sInstance = new ContactBlacklist(context);
		}
		// When the blacklist is marked updated, every contact with a stored hash becomes UPD, even
		// if its hash is unchanged.
		boolean blacklistUpdated = ContactBlacklist.sInstance.updated;

		// compare the current contact hashes with the stored ones
		while (e.hasMoreElements()) {

			if (abortMonitor.isAborted()) {
				try {
					HashDbAdapter.DatabaseHelper helper = database.dbHelper;
					database.db.close();
					helper.close();
				} catch (Exception er) {
				}

				return false;
			}

			Integer key = e.nextElement();
			int value = currentHashes.get(key);

			// A stored value of -1 is treated as no row and gives ADD. For example, stored 10 and
			// current 12 gives UPD, while stored 10 and current 10 gives no action unless
			// blacklistUpdated is set.
			int storedHash = database.getHash(key,
					"O3SISContactHashes");

			if (storedHash == -1) {
				actions.put(key, "ADD");
			} else if ((storedHash != value) || blacklistUpdated) {
				actions.put(key, "UPD");
			}
		}

		// stored hashes without a current contact were deleted
		Cursor cursor = database
				.queryAll("O3SISContactHashes");

		while (cursor.moveToNext()) {

			if (abortMonitor.isAborted()) {
				if (cursor != null) {
					cursor.close();
				}

				try {
					HashDbAdapter.DatabaseHelper helper = database.dbHelper;
					database.db.close();
					helper.close();
				} catch (Exception er) {
				}

				return false;

			}

			int key = cursor.getInt(cursor
					.getColumnIndex("conID"));
			// A contact id that has a hash row but is missing from currentHashes is reported as
			// DEL.
			if (currentHashes.get(key) == null) {
				actions.put(key, "DEL");
			}

		}
		cursor.close();

		String contactId;
		try {
			e = actions.keys();
			while (e.hasMoreElements()) {
				if (abortMonitor.isAborted()) {
					try {
						HashDbAdapter.DatabaseHelper helper = database.dbHelper;
						database.db.close();
						helper.close();
					} catch (Exception er) {
					}
					return false;
				}

				Integer key = e.nextElement();
				contactId = String.valueOf(key);
				String action = actions.get(key);
				DataItem item = null;

				// The kinds match processItems: 3 is delete, 1 is add and 2 is update.
				if (action.equals("DEL")) {
					item = new DataItem(3, contactId, "text/x-vcard", 1, this);
				}

				else if (action.equals("ADD")) {
					item = new DataItem(1, contactId, "text/x-vcard", 1, this);
				}

				else if (action.equals("UPD")) {
					item = new DataItem(2, contactId, "text/x-vcard", 1, this);
				}
				
				// loadRawContacts runs for every action, but only an ADD is skipped when it
				// returns false. DEL and UPD items are always added.
				boolean contains = blacklist.loadRawContacts(contactId);
				
				if (action.equals("ADD") && !contains)
					continue;
				else {
					Logger.writeTrace("Contact ID " + contactId
							+ " WILL BE INCLUDED IN THIS SYNC WITH ACTION "
							+ action);
					items.addElement(item);
				}
			}
			Logger.writeTrace("getChangedItems DONE!");

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public long getItemSize(DataItem item) {
		// Length in chars of item.data, so the item must already hold its serialized text.
		return item.data.length;
	}

	@Override
	public final void open() {

		if (SyncMLClient.instance == null) {
			throw new IllegalStateException(
					"SyncMLClient instance not created");
		}
		abortMonitor = SyncMLClient.instance.abortChecker;

		if (database != null) {
			try {
				HashDbAdapter.DatabaseHelper helper = database.dbHelper;
				database.db.close();
				helper.close();
			} catch (Exception er) {
			}
		}

		database = new HashDbAdapter(context);
		database.open();
	}

	@Override
	public boolean fillItem(DataItem item) {
		String vCard = VCardSerializer.serializeContact(context, item,
				fieldMap, encoding).toString();

		item.hash = VCardSerializer.generateHash(item.localId, resolver);
		item.data = vCard.toCharArray();

		return true;
	}

	/**
	 * Only entries with an item not yet processed are handled. Each is marked processed afterwards
	 * so a later pass skips it, and applied carries the result.
	 */
	@Override
	public void processItems(Vector entries) {
		for (Enumeration<ConfigEntry> e = entries.elements(); e.hasMoreElements();) {
			ConfigEntry entry = e.nextElement();

			DataItem item = entry.item;
			
			if (!entry.hasItem || entry.processed)
				continue;

			int itemType = item.kind;
			
			// 1 = add, 2 = update, 3 = delete, 4 = nothing to do
			if (itemType == 1) {
				if (item == null || item.data == null)
					continue;

				// An add sets applied, marks the entry processed and reports progress itself, then
				// skips the shared tail below.
				boolean result = addContact(item);

				entry.applied = result;
				entry.processed = true;
				if (SyncMLClient.instance == null)
					throw new IllegalStateException(
							"SyncMLClient instance not created");
				SyncMLClient.instance.progressListener.increment();
				continue;
			}
			boolean result = false;
			if (itemType == 2) {
				// An abort during an update closes the database. result stays false, so the entry
				// is recorded as not applied.
				if (abortMonitor.isAborted()) {
					close();
				} else {

					Iterator iterator = VCardSerializer.deserialize(String
							.valueOf(item.data)).iterator();
					// Walks the item's batches. Reaching the end without a failure refreshes the
					// stored hash with 0, so updateHash recomputes it, and sets result true. A
					// failed batch breaks out with false and leaves the stored hash unchanged.
					do {

						if (!iterator.hasNext()) {
							updateHash(item.localId, false, 0);
							result = true;
							break;
						}

						RequestBatch batch = (RequestBatch) iterator.next();
						// An empty batch removes the raw contact named by rawContactId; any other batch
						// updates it.
						if (batch.empty) {
							result = deleteRawContact(batch.rawContactId,
									item.localId);
							if (!result)
								break;
						} else {
							// A batch without a raw id falls back to the first raw contact found
							// under the aggregate contact item.localId.
							if (batch.rawContactId == null) {
								Logger.writeTrace("UPDATING RAW CONTACT with NO ID - use m_ClientID as contactID " + item.localId);
								// look up the raw contact of this contact
								String rawId = "";
								String[] projection = { Data._ID };
								Uri uri = ContactsContract.RawContacts.CONTENT_URI;
								Cursor cursor = resolver.query(
										uri,
										projection,
										Data.CONTACT_ID + "=?",
										new String[] { String.valueOf(item.localId) }, null);
								if (cursor != null) {
									if (cursor.moveToFirst()) {
										rawId = String.valueOf(cursor
												.getInt(cursor
														.getColumnIndex(Data._ID)));
									}
									cursor.close();
								}
								// rawId is "" when the contact has no raw contact, which ends the
								// update with false.
								batch.rawContactId = rawId;

								if (batch.rawContactId == null || batch.rawContactId.equals("")) {
									Logger.writeTrace("!!! CANNOT UPDATE ITEM -> no existing rawID for contactID "+ item.localId);
									result = false;
									break;
								}
							}

							result = updateRawContact(batch);
							if (!result)
								break;
						}
					} while (true);
				}

				entry.applied = result;
			} else if (itemType == 3) {
				result = deleteContact(item);
				entry.applied = result;
			} else if (itemType == 4) {
				entry.applied = true;
			} else {
				// Unknown kinds are recorded as not applied, but they are still counted in
				// progress and marked processed.
				entry.applied = false;
			}
			if (SyncMLClient.instance == null)
				throw new IllegalStateException(
						"SyncMLClient instance not created");
			SyncMLClient.instance.progressListener.increment();

			entry.processed = true;
		}
	}

	@Override
	public char[] readChunk(DataItem item, long chunkSize) {
		long size = item.data.length - item.offset;
		if (size > chunkSize) {
			size = chunkSize;
		}

		char[] chunk = new char[(int) size];
		System.arraycopy(item.data, (int) item.offset, chunk, 0,
				(int) size);
		item.chunkSize = size;
		item.offset += size;

		return chunk;
	}

	@Override
	public void clearAll() {
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String id = cursor
						.getString(cursor.getColumnIndex(Data.CONTACT_ID));
				if (id != null) {
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI, id);
					resolver.delete(uri, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Updates the raw contact batch.rawContactId. The name parts are written as split.
	 */
	private boolean updateRawContact(RequestBatch batch) {
		String rawContactId = batch.rawContactId;

		Logger.writeTrace("UPDATING RAW CONTACT with ID: " + rawContactId);
		boolean result = false;

		// A null name fails the whole update before anything is deleted.
		if (batch.name == null) {
			return false;
		}

		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<>();

			// name parts: family;given;middle;prefix
			String[] detailsSplitted = batch.name.split("(?<!\\\\);");
			String familyName = null;
			String givenName = null;
			String middleName = null;
			String prefixName = null;
			if (detailsSplitted.length > 0) {
				familyName = detailsSplitted[0].replaceAll("(?<!\\\\)\\\\", "");
			}
			if (detailsSplitted.length > 1) {
				givenName = detailsSplitted[1].replaceAll("(?<!\\\\)\\\\", "");
			}
			if (detailsSplitted.length > 2) {
				middleName = detailsSplitted[2].replaceAll("(?<!\\\\)\\\\", "");
				if (middleName == null) {
					middleName = "";
				}
			}
			if (detailsSplitted.length > 3) {
				prefixName = detailsSplitted[3].replaceAll("(?<!\\\\)\\\\", "");
				if (prefixName == null) {
					prefixName = "";
				}
			}

			// Unlike addContact, both given and family names default to empty here, while middle
			// and prefix names stay null when they are missing.
			if (givenName == null) {
				givenName = "";
			}

			if (familyName == null) {
				familyName = "";
			}

			StringBuffer where = new StringBuffer();
			where.append(Data.RAW_CONTACT_ID + "=");
			where.append("?");
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append("='");
			where.append(StructuredName.CONTENT_ITEM_TYPE);
			where.append("'");
			String whereS = where.toString();

			// This delete runs at once rather than inside ops, as do the deletes in each write
			// helper below, so they stand even if applyBatch later throws.
			resolver.delete(dataUri, whereS, new String[] { rawContactId });

			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, givenName)
					.withValue(StructuredName.FAMILY_NAME, familyName)
					.withValue(StructuredName.MIDDLE_NAME, middleName)
					.withValue(StructuredName.PREFIX, prefixName)
					.withValue(Data.IS_SUPER_PRIMARY, 1)
					.withValue(Data.IS_PRIMARY, 1).build());

			writePhones(batch.phones, ops, rawContactId);
			writeEvents(batch.events, ops, rawContactId);
			writeEmails(batch.emails, ops, rawContactId);
			writePostalAddresses(batch.addresses, ops, rawContactId);
			writeIms(batch.ims, ops, rawContactId);
			writeNotes(batch.notes, ops, rawContactId);
			writeWebsites(batch.urls, ops, rawContactId);
			writeNicknames(batch.nicknames, ops, rawContactId);
			writeOrganizations(batch.organizations, batch.titles,
					ops, rawContactId);

			resolver.applyBatch(ContactsContract.AUTHORITY, ops);

			// writePhoto takes the raw contact id here, the same kind of id addContact passes.
			if (!(batch.photo == null))
				writePhoto(batch.photo, Long.parseLong(rawContactId));

			result = true;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * All write helpers share this pattern. With a raw id, they immediately delete that raw
	 * contact's rows of their MIME type, then queue one insert per non-empty entry using that id.
	 * With null, they delete nothing and their inserts refer back to operation 0.
	 */
	private void writeWebsites(Vector<SisHeader> websites,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Website.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = websites.elements(); en
				.hasMoreElements();) {
			SisHeader website = en.nextElement();

			// Null or empty text is skipped. On an update, a list holding only blank entries
			// therefore leaves the raw contact with no rows of this kind.
			if (website.text == null
					|| (website.text == null || website.text.equals(""))) {
				continue;
			}

			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Website.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.Data.DATA2, website.code)
						.withValue(ContactsContract.Data.DATA1, website.text).build());
			} else {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Website.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.Data.DATA2, website.code)
						.withValue(ContactsContract.Data.DATA1, website.text).build());

			}
		}
	}

	/**
	 * Same delete-then-insert shape as writeWebsites; the entry code goes to Nickname.TYPE and the
	 * text to Nickname.NAME.
	 */
	private void writeNicknames(Vector<SisHeader> nicknames,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Nickname.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = nicknames.elements(); en
				.hasMoreElements();) {
			SisHeader nickname = en.nextElement();

			if (nickname.text == null
					|| (nickname.text == null || nickname.text.equals(""))) {
				continue;
			}

			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Nickname.CONTENT_ITEM_TYPE)
						.withValue(Nickname.TYPE, nickname.code)
						.withValue(Nickname.NAME, nickname.text).build());

			} else {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Nickname.CONTENT_ITEM_TYPE)
						.withValue(Nickname.TYPE, nickname.code)
						.withValue(Nickname.NAME, nickname.text).build());

			}
		}
	}

	/**
	 * Builds Organization rows from the company and title lists by matching sisCode, because each
	 * row holds one company and one title together.
	 */
	private void writeOrganizations(Vector<SisHeader> orgs,
			Vector<SisHeader> titles,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Organization.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		// pair each company with the title of the same group; matched titles are marked -2
		for (Enumeration<SisHeader> en = orgs.elements(); en.hasMoreElements();) {
			SisHeader org = en.nextElement();

			SisHeader title = null;
			for (int i = 0; i < titles.size(); i++) {
				SisHeader head = titles.elementAt(i);
				if (head != null && head.sisCode == org.sisCode) {
					title = head;
					// Setting sisCode to -2 lets the second loop skip this title, and it changes
					// the caller's SisHeader. For example, an org with sisCode 1 and titles with
					// sisCode 1 and 2 give one row pairing the org with title 1, and title 2 is
					// then written alone.
					titles.elementAt(i).sisCode = -2;
					break;
				}
			}

			// A company with null text is still passed on when a title matched it;
			// writeOrganizationPair then writes a title-only row.
			if (org.text != null || title != null) {
				writeOrganizationPair(org, title, operations, rawContactId);
			}
		}

		// titles that were not paired above
		for (int j = 0; j < titles.size(); j++) {
			SisHeader title = titles.elementAt(j);
			SisHeader org = null;
			if ((title == null) || title.sisCode == -2) {
				continue;
			}

			// An unpaired title can still find a company here. With two titles of sisCode 1 and
			// one org of sisCode 1, the first loop pairs the first title, and this loop writes a
			// second row pairing the same company with the second title.
			for (int i = 0; i < orgs.size(); i++) {
				SisHeader head = orgs.elementAt(i);
				if (head != null && title.sisCode == head.sisCode) {
					org = head;
					break;
				}
			}

			if (title.text != null) {
				writeOrganizationPair(org, title, operations, rawContactId);
			}
		}
	}

	/**
	 * Queues one of three row shapes: company plus title, company only, or title only. A
	 * title-only row takes its TYPE from title.code, and the other two take it from org.code.
	 */
	private void writeOrganizationPair(SisHeader org, SisHeader title,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (title == null && org == null)
			return;

		// a lone separator, or no text, means there is no company
		if (org != null && (org.text == null || org.text.equals(";"))) {
			org = null;
		}

		if (title != null && title.text != null && org != null && org.text != null) {
			// company and title
			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, org.code)
						.withValue(Organization.COMPANY, org.text)
						.withValue(Organization.TITLE, title.text).build());

			} else {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, org.code)
						.withValue(Organization.COMPANY, org.text)
						.withValue(Organization.TITLE, title.text).build());
			}
			return;
		}

		// This branch needs title itself to be null. A title object with null text next to a
		// company matches no branch, so nothing is queued.
		if (title == null && org != null && org.text != null) {
			// company only
			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, org.code)
						.withValue(Organization.COMPANY, org.text).build());
			} else
				operations.add(ContentProviderOperation.newInsert(dataUri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, org.code)
						.withValue(Organization.COMPANY, org.text).build());
			return;
		}

		if (title != null && title.text != null && org == null) {
			// title only
			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, title.code)
						.withValue(Organization.TITLE, title.text).build());
			} else
				operations.add(ContentProviderOperation.newInsert(dataUri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TYPE, title.code)
						.withValue(Organization.TITLE, title.text).build());
		}
	}

	/**
	 * Only entries with non-null text reach writeIm, which also rejects empty text.
	 */
	private void writeIms(Vector<SisHeader> ims,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Im.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = ims.elements(); en
				.hasMoreElements();) {
			SisHeader im = en.nextElement();

			if (im.text != null) {
				writeIm(im, operations, rawContactId);
			}
		}
	}

	private void writeIm(SisHeader im,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (!(im.text == null) && !(im.text.equals(""))) {

			// strip leading separators
			while (im.text.startsWith(";") && im.text.length() > 1) {
				// The loop keeps at least one character: ;;x becomes x, while a lone ; stays as it
				// is. It rewrites im.text on the caller's object.
				im.text = im.text.replaceFirst(";", "");
			}

			ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(dataUri)
					.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
					.withValue(Im.PROTOCOL, im.code)
					.withValue(Im.DATA, im.text);
			
			if (rawContactId == null)
				op.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else 
				op.withValue(Data.RAW_CONTACT_ID, rawContactId);
			
			// A code of 0 also stores im.label.
			if (im.code == 0)
				op.withValue(Im.LABEL, im.label);

			operations.add(op.build());
		}
	}

	private void writePostalAddresses(Vector<SisHeader> addresses,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(StructuredPostal.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = addresses.elements(); en
				.hasMoreElements();) {
			SisHeader address = en.nextElement();

			// six characters are only the separators of an empty address
			if (address.text == null
					|| (address.text == null || address.text.equals(""))
					|| address.text.length() == 6) {
				continue;
			}

			// members[0] is never stored. Index 1 goes to NEIGHBORHOOD, 2 to STREET, 3 to CITY, 4
			// to REGION, 5 to POSTCODE and 6 to COUNTRY, and text giving fewer than seven members
			// is skipped.
			String[] members = StringHelper.split(address.text, ';', -1);

			if (members.length < 7)
				continue;

			ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(dataUri)
					.withValue(ContactsContract.Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, address.code)
					.withValue(StructuredPostal.COUNTRY, members[6])
					.withValue(StructuredPostal.POSTCODE, members[5])
					.withValue(StructuredPostal.REGION, members[4])
					.withValue(StructuredPostal.CITY, members[3])
					.withValue(StructuredPostal.NEIGHBORHOOD, members[1])
					.withValue(StructuredPostal.STREET, members[2]);
			
			if (rawContactId == null)
				op.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else 
				op.withValue(Data.RAW_CONTACT_ID, rawContactId);
			
			// LABEL is stored only for TYPE_CUSTOM, where the type code alone does not name the
			// kind of address.
			if (address.code == StructuredPostal.TYPE_CUSTOM)
				op.withValue(StructuredPostal.LABEL, address.label);

			operations.add(op.build());
		}
	}

	/**
	 * The filter uses StructuredPostal.RAW_CONTACT_ID, which is the same raw_contact_id column as
	 * Data.RAW_CONTACT_ID, so the delete still targets this raw contact's notes.
	 */
	private void writeNotes(Vector<SisHeader> notes,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(StructuredPostal.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Note.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = notes.elements(); en.hasMoreElements();) {
			SisHeader note = en.nextElement();

			if (note.text == null
					|| (note.text == null || note.text.equals(""))) {
				continue;
			}

			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, note.text).build());
			} else

				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, note.text).build());

		}
	}

	private void writeEmails(Vector<SisHeader> mails,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(StructuredPostal.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Email.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = mails.elements(); en.hasMoreElements();) {
			SisHeader mail = en.nextElement();

			if (mail.text == null
					|| (mail.text == null || mail.text.equals(""))) {
				continue;
			}

			ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(dataUri)
					.withValue(ContactsContract.Data.MIMETYPE,
							Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, mail.text)
					.withValue(Email.TYPE, mail.code);
			
			if (rawContactId == null)
				op.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else 
				op.withValue(Data.RAW_CONTACT_ID, rawContactId);
			
			// Email.LABEL is written only for TYPE_CUSTOM; other type codes carry no label.
			if (mail.code == Email.TYPE_CUSTOM)
				op.withValue(Email.LABEL, mail.label);

			operations.add(op.build());
		}
	}

	private void writePhones(Vector<SisHeader> phones,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Phone.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = phones.elements(); en
				.hasMoreElements();) {
			SisHeader phone = en.nextElement();

			if (phone.text == null
					|| (phone.text == null || phone.text.equals(""))) {
				continue;
			}

			ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(dataUri)
					.withValue(ContactsContract.Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, phone.code)
					.withValue(Phone.NUMBER, phone.text);

			if (rawContactId == null)
				op.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else 
				op.withValue(Data.RAW_CONTACT_ID, rawContactId);
			
			// Phone.LABEL is written only for TYPE_CUSTOM, so a custom-typed number keeps its
			// label text.
			if (phone.code == Phone.TYPE_CUSTOM)
				op.withValue(Phone.LABEL, phone.label);

			operations.add(op.build());
		}
	}

	private void writeEvents(Vector<SisHeader> events,
			ArrayList<ContentProviderOperation> operations, String rawContactId) {
		if (rawContactId != null) {
			StringBuilder where = new StringBuilder();
			where.append(Data.RAW_CONTACT_ID);
			where.append('=');
			where.append('?');
			where.append(" AND ");
			where.append(Data.MIMETYPE);
			where.append('=');
			where.append("'");
			where.append(Event.CONTENT_ITEM_TYPE);
			where.append("'");

			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where.toString(), new String[] { rawContactId });
		}

		for (Enumeration<SisHeader> en = events.elements(); en.hasMoreElements();) {
			SisHeader event = en.nextElement();
			if (event.text == null
					|| (event.text == null || event.text.equals(""))) {
				continue;
			}

			// Dates are normalized before they are queued, which also rewrites event.text on the
			// caller's object.
			event.text = formatDate(event.text);

			if (rawContactId == null) {
				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Event.CONTENT_ITEM_TYPE)
						.withValue(Event.TYPE, event.code)
						.withValue(Event.START_DATE, event.text).build());

			} else {

				operations.add(ContentProviderOperation
						.newInsert(dataUri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								Event.CONTENT_ITEM_TYPE)
						.withValue(Event.TYPE, event.code)
						.withValue(Event.START_DATE, event.text).build());

			}
		}
	}

	// turns yyyyMMdd into yyyy-MM-dd
	private static String formatDate(String value) {
		// Only 8-character values without a hyphen are rewritten. 19991231 becomes 1999-12-31,
		// while 1999-12-31 or a 6-character value is returned unchanged.
		if (value.length() == 8 && value.indexOf('-') == -1) {
			char[] chars = value.toCharArray();
			String buffer = "";
			try {
				buffer = "" + chars[0] + chars[1] + chars[2]
						+ chars[3] + "-" + chars[4] + chars[5] + "-"
						+ chars[6] + chars[7];
			} catch (Exception ex) {
			}

			return buffer;
		}
		return value;
	}

	/**
	 * Updates the raw contact's existing photo row when one is found and inserts a new row
	 * otherwise. A null or empty array writes nothing.
	 */
	private void writePhoto(byte[] data, long rawContactId) {
		if (data == null || data.length == 0) {
			return;
		}

		final String where = StructuredName.RAW_CONTACT_ID + " = "
				+ rawContactId + " AND " + StructuredName.MIMETYPE + "=='"
				+ Photo.CONTENT_ITEM_TYPE + "'";
		final ContentValues values = new ContentValues();

		int photoRow = -1;
		final Cursor cursor = resolver.query(Data.CONTENT_URI, null, where,
				null, null);
		// The projection is null, so all columns come back and getColumnIndexOrThrow finds _id.
		final int idIdx = cursor.getColumnIndexOrThrow(Data._ID);
		// If several photo rows match, only the first one's id is kept and updated.
		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);
		}
		cursor.close();

		values.put(Data.RAW_CONTACT_ID, rawContactId);
		// IS_SUPER_PRIMARY 1 makes this photo the default one for the aggregate contact.
		values.put(Photo.IS_SUPER_PRIMARY, 1);
		values.put(Photo.PHOTO, data);
		values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);

		if (photoRow >= 0) {
			resolver.update(Data.CONTENT_URI, values, Data._ID + " = "
					+ photoRow, null);
		} else {
			resolver.insert(Data.CONTENT_URI, values);
		}
	}
}
