/*
 * Connects the Android calendar provider to the sync engine as a SyncAdapter. It reports events in
 * the selected calendars that start within the last 30 days, exports them as vCalendar text, and
 * applies incoming adds, updates and deletes to events and their reminders. A separate hash table,
 * keyed by event id, holds a hash of each event as last synced. getChangedItems compares those
 * stored hashes with freshly computed ones to classify events, and markSynced, addItem and updates
 * keep the table current. open must run before any method that touches the hash table or the abort
 * checker. clearAll wipes recent events outside com.google accounts and records their titles, so
 * processItems can re-add them to the same calendars.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class AndroidAppointmentDB implements SyncAdapter
{
	/**
	 * Shared by all instances and exposed through getColumns and getContentUri; it supplies the
	 * column names and content URIs used in every query.
	 */
	private static final CalendarContractColumns columns = new CalendarContractColumns();
	private Context context;
	private ContentResolver resolver;

	/**
	 * Set in open from the running client; the scans in getAllItems and getChangedItems poll it
	 * and stop early when it reports an abort.
	 */
	private AbortChecker abortChecker;

	/**
	 * Recreated by each open; close and every abort path close it, so open is needed again before
	 * further use.
	 */
	private HashDbAdapter hashDb;
	/**
	 * Filled by clearAll: event title to calendar id, so a re-added event goes back to the
	 * calendar it was removed from.
	 */
	private Hashtable<String, String> idMap = new Hashtable();
	/**
	 * Calendar ids of com.google accounts seen by clearAll; addItem refuses events bound to them.
	 * It may hold the same id more than once, and it is cleared with idMap at the end of
	 * processItems.
	 */
	private Vector<String> excludedIds = new Vector();
	/**
	 * -1 means no default calendar; addItem can then place only events whose titles idMap maps.
	 */
	private int defaultCalendarId = -1;

	public static CalendarContractColumns getColumns()
	{
		return columns;
	}

	public AndroidAppointmentDB(ContextWrapper contextWrapper)
	{
		this.context = contextWrapper;
		this.resolver = this.context.getContentResolver();
		defaultCalendarId = CalendarSelection.loadDefaultCalendar(contextWrapper);
	}

	@Override
	public final void markSynced(DataItem item)
	{
		// Kind 3 is a delete, so its hash row is dropped instead of stored; kinds 200 and 211 take
		// the same path. Other kinds upsert item.hash, and a hash of 0 makes updateHash recompute
		// it. localId must parse as an int.
		if ((item.kind != 3) && (item.kind != 200) && (item.kind != 211)) {
			updateHash(item.localId, false, item.hash);
		}
		else
			this.hashDb.db.delete("O3SISAppointmentHashes", "conID=?", new String[] { String.valueOf(Integer.parseInt(item.localId)) });
	}

	/**
	 * Inserts the event from item.data into the calendar chosen below, then its reminder, and
	 * records its hash; on success item.localId becomes the new provider row id. Returns false
	 * when the calendar is excluded or unknown, or when any step throws.
	 */
	private boolean addItem(DataItem item)
	{
		ContentValues vals = CalendarExporter.parseEvent(String.valueOf(item.data));
		int calendarId = this.defaultCalendarId;

		// The title lookup applies only after clearAll has recorded events; unknown titles
		// fall back to the default calendar.
		if (idMap.size() > 0)
		{
			String name = vals.getAsString(columns.titleColumn);
			String idStr = null;

			if (name != null)
			{
				idStr = this.idMap.get(name);
			}

			if (idStr == null){
				calendarId = this.defaultCalendarId;
			}else {
				calendarId = Integer.parseInt(idStr);
			}

			// Example: clearAll saw com.google calendar 5 and the default is 5; an event whose
			// title is not in idMap falls to 5 and is refused.
			if (excludedIds.contains(String.valueOf(calendarId)))
			{
				return false;
			}
		}

		//if System's default calendar is not defined, return false
		if (calendarId == -1)
		{
			Logger.writeTrace("User has not selected default calendar nor calendar to sync. Cannot add the new appointment");

			return false;
		}

		boolean reminderSet = false;
		ContentValues reminderVals = null;
		// reminder values go into a separate table, so move them out of the event values
		if ((vals.containsKey(columns.hasAlarmColumn)) && (vals.getAsInteger(columns.hasAlarmColumn).intValue() > 0))
		{
			reminderSet = true;
			reminderVals = new ContentValues();
			reminderVals.put(columns.methodColumn, vals.getAsInteger(columns.methodColumn));
			reminderVals.put(columns.minutesColumn, vals.getAsInteger(columns.minutesColumn));
			vals.remove(columns.methodColumn);
			vals.remove(columns.minutesColumn);
		}

		try
		{
			vals.put(columns.calendarIdColumn, Integer.valueOf(calendarId));

			Uri uri = this.resolver.insert(columns.eventsUri, vals);
			// The new row id is the last path segment of the returned URI; a null URI throws here
			// and the add reports false.
			int id = Integer.parseInt(uri.getLastPathSegment());

			item.localId = String.valueOf(id);

			// The reminder row needs the event id, so it is inserted only after the event.
			if (reminderSet)
			{
				reminderVals.put(columns.eventIdColumn, Integer.valueOf(id));
				this.resolver.insert(columns.remindersUri, reminderVals);
			}

			// add=true inserts a hash row directly, without trying an update.
			updateHash(item.localId, true, item.hash);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			Logger.writeTrace("ADD FAILED: " + e);
		}

		return false;
	}

	/**
	 * Stores value as the hash for eventId, computing it from the provider when value is 0. With
	 * add false it tries an update and inserts only when the update reports no row; with add true
	 * it inserts at once.
	 */
	private void updateHash(String eventId, boolean add, int value)
	{
		if (value == 0) {
			value = CalendarSelection.getHash(eventId, this.resolver);
		}

		if (!add ? !this.hashDb.updateHash(Integer.parseInt(eventId), value, "O3SISAppointmentHashes") : true) {
			this.hashDb.insertHash(Integer.parseInt(eventId), value, "O3SISAppointmentHashes");
		}
	}

	@Override
	public final void close()
	{
		// Closes the database, then its helper; any exception, including one from a hashDb that
		// open never set, is swallowed.
		HashDbAdapter adapter = this.hashDb;
		try
		{
			HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
			adapter.db.close();
			helper.close();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean getAllItems(Vector allItems)
	{
		String baseFilter = null;
		String[] projection = { columns.idColumn, columns.calendarIdColumn, columns.dtStartColumn };
		List<String> syncIds = CalendarSelection.getSyncCalendarIds(this.context, this.resolver);
		String[] filterArgs = null;

		if (syncIds.size() <= 0) {
			// The placeholder keeps the OR group below from being empty, so the SQL stays well
			// formed.
			syncIds.add("-999");
		}

		Logger.writeTrace("getAllItems - AndroidAppointmentDB");

		Logger.writeTrace("deleteAllHashes");
		// Every stored hash is wiped, so after a full listing the table refills only as markSynced
		// or processItems record hashes.
		this.hashDb.db.delete("O3SISAppointmentHashes", null, null);

		// 30 days back
		long baseDate = System.currentTimeMillis() - 2592000000L;

		// The deleted filter is added only when the column set defines one, which shifts the
		// calendar ids one slot right in filterArgs.
		if (columns.deletedColumn == null) {
			filterArgs = new String[syncIds.size() + 1];
		} else {
			filterArgs = new String[syncIds.size() + 2];
		}

		StringBuffer sb = new StringBuffer();

		sb.append(columns.dtStartColumn).append(" > ?");
		filterArgs[0] = String.valueOf(baseDate);

		if (columns.deletedColumn != null)
		{
			sb.append(" AND ").append(columns.deletedColumn).append(" = ?");
			filterArgs[1] = "0";
		}

		sb.append(" AND ( ");

		for (int i = 0; i < syncIds.size() - 1; i++)
		{
			sb.append(columns.calendarIdColumn).append(" = ? OR ");
			// Calendar ids fill the tail of filterArgs. Example: ids [4,7,9] with a deleted column
			// give length 5 and args [date, "0", "4", "7", "9"], matching start > ? AND deleted =
			// ? AND ( cal = ? OR cal = ? OR cal = ? ); without the column the ids start at slot 1.
			filterArgs[(i + filterArgs.length - syncIds.size())] = syncIds.get(i);
		}

		sb.append(columns.calendarIdColumn).append(" = ? )");
		filterArgs[(filterArgs.length - 1)] = syncIds.get(syncIds.size() - 1);

		baseFilter = sb.toString();

		Cursor events = this.resolver.query(columns.eventsUri, projection, baseFilter, filterArgs, null);

		Logger.writeTrace("found " + events.getCount() + " events");

		while (events.moveToNext())
		{
			// An abort closes the hash database and returns false, leaving the items added so far
			// in allItems.
			if (this.abortChecker.isAborted())
			{
				Logger.writeTrace("sync is aborted while processing getAllItems - AndroidAppointmentDB");
				HashDbAdapter adapter = this.hashDb;
				try
				{
					HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
					adapter.db.close();
					helper.close();
				}
				catch (Exception e)
				{
				}

				return false;
			}

			// The id column is looked up by the literal _id; rows without it are skipped.
			int colIdx = events.getColumnIndex("_id");

			if (colIdx >= 0)
			{
				int id = events.getInt(colIdx);
				// Every event is reported as kind 1, an add, and its data stays empty until
				// fillItem is called.
				DataItem item = new DataItem(1, String.valueOf(id), "text/x-vcalendar", 2L, this);

				allItems.add(item);
			}
		}

		events.close();

		Logger.writeTrace("getAllItems DONE!");

		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean getChangedItems(Vector addedUpdatedDeletedItems)
	{
		String baseFilter = null;
		DataItem item = null;
		List<String> syncIds = CalendarSelection.getSyncCalendarIds(this.context, this.resolver);

		if (syncIds.size() <= 0){
			syncIds.add("-999");
		}

		Logger.writeTrace("getChangedItems - AndroidAppointmentDB");

		Hashtable<Integer, Integer> latestAppointmentHash = new Hashtable();

		// 30 days back
		long baseDate = System.currentTimeMillis() - 2592000000L;
		String[] filterArgs = new String[syncIds.size() + 1];

		filterArgs[0] = String.valueOf(baseDate);

		StringBuffer sb = new StringBuffer();

		sb.append(columns.dtStartColumn).append(" > ?");
		sb.append(" AND ( ");

		// There is no deleted filter here, so the date sits at slot 0 and the ids at slots 1 to n.
		// Example: ids [4,7] give [date, "4", "7"]; the loop writes slot 1 and the last id goes to
		// slot 2.
		for (int i = 1; i < syncIds.size(); i++)
		{
			sb.append(columns.calendarIdColumn).append(" = ? OR ");
			filterArgs[i] = syncIds.get(i - 1);
		}

		sb.append(columns.calendarIdColumn).append(" = ? )");
		filterArgs[syncIds.size()] = syncIds.get(syncIds.size() - 1);
		baseFilter = sb.toString();

		Logger.writeTrace("Calculating all current events' hashes");

		// Each matching event is hashed through the provider; this pass has no abort check, so an
		// abort takes effect only in the loops that follow.
		Cursor events = this.resolver.query(columns.eventsUri, null, baseFilter, filterArgs, null);

		while (events.moveToNext())
		{
			int id = events.getInt(events.getColumnIndex(columns.idColumn));
			int hash = CalendarSelection.getHash(String.valueOf(id), this.resolver);

			latestAppointmentHash.put(id, hash);
		}

		events.close();
		Logger.writeTrace("all current events' hashes calculation finished");

		Enumeration<Integer> eventIds = latestAppointmentHash.keys();
		Hashtable<Integer, String> appointmentWillBeSynced = new Hashtable();

		Logger.writeTrace("Finding all updated/added events");

		while (eventIds.hasMoreElements())
		{
			if (this.abortChecker.isAborted())
			{
				HashDbAdapter adapter = this.hashDb;
				try
				{
					HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
					adapter.db.close();
					helper.close();
				}
				catch (Exception e)
				{
				}

				return false;
			}

			Integer id = eventIds.nextElement();
			int latestHash = latestAppointmentHash.get(id).intValue();
			// A stored hash of -1 is taken as no record, which makes the event an add; a current
			// hash of -1 marks it deleted; any other mismatch is an update. Equal hashes leave the
			// event out.
			int oldHash = this.hashDb.getHash(id.intValue(), "O3SISAppointmentHashes");

			//compare current event hash and stored event hash
			if (oldHash != latestHash)
			{
				if (oldHash == -1) {
					appointmentWillBeSynced.put(id, "ADD");
					Logger.writeTrace("event Id = " + id + " is added");
				} else if (latestHash == -1) {
					appointmentWillBeSynced.put(id, "DEL");
					Logger.writeTrace("event Id = " + id + " is marked as deleted");
				} else {
					appointmentWillBeSynced.put(id, "UPD");
					Logger.writeTrace("event Id = " + id + " is updated");
				}
			}
		}

		Logger.writeTrace("Finding all updated/added events has finished");
		Logger.writeTrace("Finding all deleted events");

		// In this second pass, a stored row whose event no longer matches the query is a delete.
		// That includes events moved to an unselected calendar or starting before the 30-day
		// window.
		Cursor deletedEvents = hashDb.queryAll("O3SISAppointmentHashes");
		while (deletedEvents.moveToNext()) {
			if (this.abortChecker.isAborted()) {
				deletedEvents.close();
				HashDbAdapter adapter = this.hashDb;
				try {
					HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
					adapter.db.close();
					helper.close();
				} catch (Exception e) {
				}
				return false;
			}
			int conId = deletedEvents.getInt(deletedEvents.getColumnIndex("conID"));
			if (latestAppointmentHash.get(conId) == null) {
				appointmentWillBeSynced.put(conId, "DEL");
				Logger.writeTrace("event Id = " + conId + " is deleted");
			}


		}
		deletedEvents.close();
		Logger.writeTrace("Finding all deleted events has finished");

		int eventId = 0;

		try {
			// Items come out in Hashtable enumeration order, not by id; the kinds are 3 for DEL, 1
			// for ADD and 2 for UPD, matching processItems.
			Enumeration<Integer> eventToBeSynced = appointmentWillBeSynced.keys();
			while (eventToBeSynced.hasMoreElements()) {
				if (this.abortChecker.isAborted()) {
					HashDbAdapter adapter = this.hashDb;
					try {
						HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
						adapter.db.close();
						helper.close();
					} catch (Exception ignored) {
					}
					return false;
				}
				eventId = eventToBeSynced.nextElement().intValue();
				String eventSyncType = appointmentWillBeSynced.get(eventId);
				if (eventSyncType.equals("DEL")) {
					item = new DataItem(3, String.valueOf(eventId), "text/x-vcalendar", 2L, this);
				} else if (eventSyncType.equals("ADD")) {
					item = new DataItem(1, String.valueOf(eventId), "text/x-vcalendar", 2L, this);
				} else if (eventSyncType.equals("UPD")) {
					item = new DataItem(2, String.valueOf(eventId), "text/x-vcalendar", 2L, this);
				}

				Logger.writeTrace("Appointment ID " + eventId + " WILL BE INCLUDED IN THIS SYNC WITH ACTION " + eventSyncType);

				addedUpdatedDeletedItems.addElement(item);
			}

			Logger.writeTrace("getChangedItems DONE!");
		}
		catch (Exception e)
		{
			// Any exception while building items returns false; items already added stay in the
			// vector.
			return false;
		}
		return true;
	}

	@Override
	public final long getItemSize(DataItem item)
	{
		// The size is in chars, not bytes, and needs item.data set, as fillItem does.
		return item.data.length;
	}

	@Override
	public final void open()
	{
		// Without a running client this throws before the hash database is touched.
		if (SyncMLClient.instance == null) {
			throw new IllegalStateException("SyncMLClient instance not created");
		}

		this.abortChecker = SyncMLClient.instance.abortChecker;

		// A hashDb from an earlier open is closed before it is replaced, so repeated opens do not
		// keep old handles.
		if (this.hashDb != null) {
			HashDbAdapter adapter = this.hashDb;
			try {
				HashDbAdapter.DatabaseHelper helper = adapter.dbHelper;
				adapter.db.close();
				helper.close();
			} catch (Exception e) {
			}
		}

		this.hashDb = new HashDbAdapter(context);
		this.hashDb.open();
	}

	@Override
	public final boolean fillItem(DataItem item)
	{
		String exportedEvent = CalendarExporter.exportCalendarEvents(this.context, item.localId);

		// The hash taken here travels on the item, so markSynced can store it without recomputing.
		item.hash = CalendarSelection.getHash(item.localId, this.resolver);
		item.data = exportedEvent.toCharArray();

		return true;
	}

	@Override
	public final void processItems(Vector entries)
	{
		// Only entries with an item not yet processed are handled; each is marked processed
		// afterwards so a repeat call skips it.
		Enumeration<ConfigEntry> e = entries.elements();

		while (e.hasMoreElements())
		{
			ConfigEntry entry = e.nextElement();
			DataItem item = entry.item;

			if ((entry.hasItem) && (!entry.processed))
			{
				if (item.kind == 1)
				{
					// An add without data is skipped without being marked processed.
					if (item.data == null) {
						continue;
					}

					// applied reports whether addItem inserted the event; a refused add is still
					// marked processed.
					entry.applied = addItem(item);
				}
				else if (item.kind == 2)
				{
					boolean reminderSet = false;
					ContentValues vals = CalendarExporter.parseEvent(String.valueOf(item.data));
					ContentValues reminderVals = null;

					if ((vals.containsKey(columns.hasAlarmColumn)) && (vals.getAsInteger(columns.hasAlarmColumn).intValue() > 0))
					{
						reminderSet = true;
						reminderVals = new ContentValues();
						reminderVals.put(columns.methodColumn, vals.getAsInteger(columns.methodColumn));
						reminderVals.put(columns.minutesColumn, vals.getAsInteger(columns.minutesColumn));
						vals.remove(columns.methodColumn);
						vals.remove(columns.minutesColumn);
					}

					// The event row is addressed by appending localId to the events URI.
					Uri uri = Uri.withAppendedPath(columns.eventsUri, item.localId);

					this.resolver.update(uri, vals, null, null);

					if (reminderSet)
					{
						String whereStr = columns.eventIdColumn + "=?";
						String[] whereValues = { item.localId };

						// An event without a reminder yet gets one, as in addItem.
						if (this.resolver.update(columns.remindersUri, reminderVals, whereStr, whereValues) == 0) {
							reminderVals.put(columns.eventIdColumn, Integer.valueOf(item.localId));
							this.resolver.insert(columns.remindersUri, reminderVals);
						}
					}
					else
					{
						// With no alarm in the incoming data, any reminders already on the event
						// are removed.
						uri = columns.remindersUri;
						this.resolver.delete(uri, columns.eventIdColumn + "=?", new String[] { item.localId });
					}

					// Passing 0 makes updateHash recompute the hash from the updated provider row
					// and upsert it.
					updateHash(item.localId, false, 0);

					entry.applied = true;
				} else if (item.kind == 3)
				{
					Uri uri = ContentUris.withAppendedId(columns.eventsUri, Long.parseLong(item.localId));

					// If nothing was deleted, the entry is marked not applied and the hash row is
					// kept.
					if (this.resolver.delete(uri, null, null) <= 0)
					{
						entry.applied = false;
					} else {
						this.hashDb.db.delete("O3SISAppointmentHashes", "conID=?", new String[] { String.valueOf(Integer.parseInt(item.localId)) });
						entry.applied = true;
					}
				}
				else if (item.kind == 4) {
					// Kind 4 changes nothing locally but counts as applied.
					entry.applied = true;
				} else {
					// Any other kind is marked not applied, yet still processed.
					entry.applied = false;
				}

				// If the client is gone, this throws before the entry is marked processed, which
				// leaves the entry for a repeat call.
				if(SyncMLClient.instance == null)
				{
					throw new IllegalStateException("SyncMLClient instance not created");
				}
				else
				{
					// One progress step for every processed entry.
					SyncMLClient.instance.progressListener.increment();
				}


				entry.processed = true;
			}
			else
			{
				Logger.writeTrace(entry.sourceRef + " not processed or done");
			}
		}
		// The title map and exclusions from clearAll last for one processItems call; later adds go
		// to the default calendar.
		this.idMap.clear();
		this.excludedIds.clear();
	}

	/**
	 * Returns at most chunkSize chars from offset and advances the offset; e.g. length 1000,
	 * offset 800, chunk 500 gives 200 chars and offset 1000.
	 */
	@Override
	public final char[] readChunk(DataItem item, long chunkSize)
	{
		long toBeRead = item.data.length - item.offset;

		if (toBeRead > chunkSize) {
			toBeRead = chunkSize;
		}

		// An offset equal to the data length yields an empty array; a larger one gives a negative
		// size and throws.
		char[] data = new char[(int)toBeRead];

		System.arraycopy(item.data, (int)item.offset, data, 0, (int)toBeRead);

		// chunkSize records the length actually returned, which is smaller than requested on the
		// last chunk.
		item.chunkSize = toBeRead;
		item.offset += toBeRead;

		return data;
	}

	@Override
	public final void clearAll()
	{
		// Clearing first means only this call's scan decides the mapping.
		this.idMap.clear();
		this.excludedIds.clear();

		int deleteCount = 0;

		// 30 days back
		long baseDate = System.currentTimeMillis() - 2592000000L;
		String startedAfterSelection = columns.dtStartColumn + " >?";
		ContentResolver cr = this.context.getContentResolver();
		// There is no calendar filter here, so events from every calendar that start within the
		// window are scanned, not just the selected ones.
		String[] projection = { columns.idColumn, columns.titleColumn, columns.calendarIdColumn, columns.accountTypeColumn, columns.dtStartColumn };
		String[] selectionArgs = { String.valueOf(baseDate) };
		Cursor events = cr.query(columns.eventsUri, projection, startedAfterSelection, selectionArgs, null);

		if (events.getCount() > 0)
		{
			ArrayList<String> deleteList = new ArrayList();

			while (events.moveToNext())
			{
				String eventId = events.getString(0);
				String eventTitle = events.getString(1);

				// Untitled events are neither deleted nor recorded.
				if (eventTitle != null)
				{
					String calendarId = events.getString(2);
					String accountType = events.getString(3);

					// Events in com.google accounts are kept and their calendar is excluded from
					// later adds. The rest are queued for deletion with their title mapped to
					// their calendar, and the last event wins for a repeated title.
					if ("com.google".equalsIgnoreCase(accountType))
					{
						this.excludedIds.add(calendarId);
					}
					else
					{
						deleteList.add(eventId);
						this.idMap.put(eventTitle, calendarId);
					}
				}
			}

			// Deletion runs after the scan, one request per event URI; deleteCount counts requests
			// made, not rows the provider reports removed.
			Iterator<String> i = deleteList.iterator();

			while (i.hasNext())
			{
				String eventId = i.next();
				Uri uri = Uri.withAppendedPath(columns.eventsUri, eventId);

				cr.delete(uri, null, null);
				Logger.writeTrace("Deleting event with Id = " + eventId);
				deleteCount++;
			}
		}
		events.close();
		Logger.writeTrace("Number of deleted events = " + deleteCount);
	}

	public static Uri getContentUri()
	{
		return columns.eventsUri;
	}
}
