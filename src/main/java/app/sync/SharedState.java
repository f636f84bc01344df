package app.sync;

/**
 * Holds one string, empty at start; sInstance is never assigned here.
 */
public final class SharedState {
	public static SharedState sInstance;

	public String value = "";
}
