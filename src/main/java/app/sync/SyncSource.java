/*
 * Per-source state for one sync: it wraps a SyncItem with its item list, its load and finish flags
 * and a pending chunk item. On creation it points the item's client database at the name the
 * Default profile gives for that data type.
 */
package app.sync;

import android.content.Context;

import java.util.Vector;

public final class SyncSource extends Vector {
	public static int defaultCapacity = 512;

	public SyncItem source;
	public boolean loaded;
	public Vector items;
	public DataItem pendingChunkItem;

	public boolean finished;

	/**
	 * The only way to build a SyncSource. It also changes the given item's client database as a
	 * side effect, so the item passed in is modified.
	 */
	public static SyncSource create(SyncItem item, Context context) {
		return new SyncSource(item, context);
	}

	// Instantiated through create()
	private SyncSource(SyncItem item, Context context) {
		this.source = item;
		this.items = new Vector();
		loaded = false;
		finished = false;

		this.pendingChunkItem = null;

		// Looks up the "Default" profile; a missing entry throws NullPointerException at the first
		// database-name call.
		ConfigRegistry registry = ConfigRegistry.getInstance(context);
		ConfigValue config = (ConfigValue) registry.profiles.get("Default");

		// Only types 1, 2, 4 and 16 get their database name from the profile. Any other type keeps its
		// current name.
		switch (source.getDataType()) {
			case 1:
				source.setClientDb(config.getContactDbName());
				break;
			case 2:
				source.setClientDb(config.getAppointmentDbName());
				return;
			case 4:
				source.setClientDb(config.getTaskDbName());
				return;
			case 16:
				source.setClientDb(config.getEmailDbName());
				return;
		}
	}
}
