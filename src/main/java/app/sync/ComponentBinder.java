/*
 * Static registry of the profile store class; create instantiates the registered class by
 * reflection and names the result, and bind is the same call as register.
 */
package app.sync;

/**
 * Names the KeyValueStore class that keeps the profiles; ProfileSerializer until another is
 * registered.
 */
public final class ComponentBinder {
    private static Class storeClass = ProfileSerializer.class;

    public static void register(Class cls) {
        storeClass = cls;
    }

    public static void bind(Class cls) {
        register(cls);
    }

    /** A new store of the registered class, named name. */
    public static KeyValueStore create(String name) {
        try {
            // newInstance needs an accessible no-argument constructor, and the cast fails unless
            // the class implements KeyValueStore.
            KeyValueStore store = (KeyValueStore) storeClass.newInstance();
            store.setProfileName(name);
            return store;
        } catch (Exception e) {
            // Any reflective or cast failure turns into an unchecked IllegalStateException
            // carrying the cause.
            throw new IllegalStateException(e);
        }
    }
}
