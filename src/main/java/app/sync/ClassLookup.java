/*
 * Maps one fixed class name to ProtectedPreferences and passes every other name to Class.forName,
 * which throws ClassNotFoundException when nothing matches; load makes the same call.
 */
package app.sync;

/**
 * Finds the classes that the code reaches by reflection. The protected preferences are asked for
 * under the name they had in the released build, "o.\u01ad"; in this source tree that class is
 * ProtectedPreferences.
 */
final class ClassLookup {

    static Class forName(String name) throws ClassNotFoundException {
        return name.equals("o.\u01ad") ? ProtectedPreferences.class : Class.forName(name);
    }

    static Class load(String name) throws ClassNotFoundException {
        return forName(name);
    }
}
