/*
 * A tree node for parsed WBXML. tag and codePage identify the element, children starts empty for
 * every node and holds nested WbxmlNode objects, and text is filled only when the element has
 * content.
 */
package app.sync;

import java.util.Vector;

/**
 * One element of a WBXML document: its tag on its code page, its child elements and its text.
 */
final class WbxmlNode {
    public int tag;
    public int codePage;
    public Vector children = new Vector();
    /**
     * Null when the element has no text.
     */
    public char[] text;
    /**
     * True when the text came as an inline or table string rather than as opaque data.
     */
    public boolean stringInline;

    WbxmlNode(int tag, int codePage) {
        this.tag = tag;
        this.codePage = codePage;
    }
}
