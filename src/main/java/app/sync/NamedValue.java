/*
 * Immutable pair of a name and a string value, both set once.
 */
package app.sync;

public final class NamedValue {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
