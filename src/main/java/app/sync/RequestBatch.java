package app.sync;

import java.util.Vector;

/**
 * One raw contact read from a vCard: its N value, photo and values by kind, the raw contact id
 * its links name, and whether every value linked to it is empty. All fields are public and may be
 * null until assigned.
 */
public final class RequestBatch {
    public String rawContactId;
    public Vector<SisHeader> events;
    public Vector<SisHeader> titles;
    public Vector<SisHeader> urls;
    public String name;
    public Vector<SisHeader> organizations;
    public Vector<SisHeader> notes;
    public Vector<SisHeader> phones;
    public boolean empty;
    public Vector<SisHeader> emails;
    public Vector<SisHeader> ims;
    public Vector<SisHeader> addresses;
    public byte[] photo;
    public Vector<SisHeader> nicknames;
}
