/*
 * Holds a replaceable class and builds profiles by reflection through its no-argument constructor.
 */
package app.sync;

/**
 * Names the ConfigValue class that new profiles are made of; SyncProfile until another is
 * registered.
 */
public final class ProfileFactory {
    private static Class profileClass = SyncProfile.class;

    public static void register(Class cls) {
        profileClass = cls;
    }

    /**
     * Same as register.
     */
    public static void bind(Class cls) {
        register(cls);
    }

    public static ConfigValue create() {
        try {
            // Any reflection failure, or a class that is not a ConfigValue, is rethrown unchecked
            // as IllegalStateException.
            return (ConfigValue) profileClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
