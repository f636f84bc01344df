/*
 * Mutable holder of one record's fields, with no behavior of its own.
 */
package app.sync;

public final class EventRecord {

    public int count;
    public String extra;
    public String address;
    public String label;
    public String name;
    public int type;
    public String summary;
}
