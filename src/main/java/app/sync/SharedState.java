package app.sync;

/**
 * Holds one string, empty at start; instance is never assigned here.
 */
public final class SharedState {
	public static SharedState instance;

	public String password = "";
}
