package app.sync;

import android.content.Context;

import java.util.Vector;

public final class ThemedIconList extends Vector {
	public static int defaultCapacity = 512;

	public SyncProfile2 source;
	public boolean loaded;
	public Vector items;
	public SyncItem selected;

	public boolean dirty;

	public static ThemedIconList create(SyncProfile2 profile, Context context) {
		return new ThemedIconList(profile, context);
	}

	// Instantiated through create()
	private ThemedIconList(SyncProfile2 profile, Context context) {
		this.source = profile;
		this.items = new Vector();
		loaded = false;
		dirty = false;

		this.selected = null;

		// Looks up the "Default" profile; a missing entry throws NullPointerException at the first
		// policy call.
		ConfigRegistry registry = ConfigRegistry.getInstance(context);
		ConfigValue config = (ConfigValue) registry.profiles.get("Default");

		// Only types 1, 2, 4 and 16 get a policy from the defaults. Any other type keeps its
		// current policy.
		switch (source.getProfileType()) {
			case 1:
				source.setConflictPolicy(config.getPolicyForType1());
				break;
			case 2:
				source.setConflictPolicy(config.getPolicyForType2());
				return;
			case 4:
				source.setConflictPolicy(config.getPolicyForType4());
				return;
			case 16:
				source.setConflictPolicy(config.getPolicyForType16());
				return;
		}
	}
}
