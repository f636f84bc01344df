/*
 * SAX handler that fills config as the parser calls startElement, characters and endElement.
 * Settings, Feature and DataType are stored entirely in startElement. String and Default open a
 * pending entry there, collect their text through characters and store it at the next endElement.
 * textTable, textKey and text hold that pending entry, and only one is tracked at a time.
 */
package app.sync;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the settings document (res/raw/settings.xml) into a RemoteConfig:
 * <ul>
 * <li>{@code <Settings documentVersion="n">}, the root;</li>
 * <li>{@code <String key="K">text</String>} into overrides under K;</li>
 * <li>{@code <Default key="K">text</Default>} into defaultValues under K;</li>
 * <li>{@code <Feature name="N" A="v" .../>} into configValues under "N.A" for each attribute A
 * (Enable, DefaultEnable, Value);</li>
 * <li>{@code <DataType name="N" A="v" .../>} into serverValues under "N.A" (Enable, DefaultEnable,
 * ServerDB); N is a name from SyncFlags.</li>
 * </ul>
 * The config and its tables exist from the start, so a document that fails half way still leaves
 * what was read before the error.
 */
public class SettingsXmlHandler extends DefaultHandler {
    public RemoteConfig config = new RemoteConfig();

    private Hashtable textTable;
    private String textKey;
    private StringBuilder text = new StringBuilder();

    public SettingsXmlHandler() {
        config.configValues = new Hashtable();
        config.defaultValues = new Hashtable();
        config.serverValues = new Hashtable();
        config.overrides = new Hashtable();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Uses the local name when the parser is namespace-aware and the qualified name otherwise,
        // so both parser setups match the same tag strings.
        String tag = localName.length() > 0 ? localName : qName;
        if (tag.equals("Settings")) {
            config.documentVersion = attributes.getValue("documentVersion");
        } else if (tag.equals("String") || tag.equals("Default")) {
            // Choosing a table here is what arms characters and endElement; tags not listed in
            // this method leave textTable as it was.
            textTable = tag.equals("String") ? config.overrides : config.defaultValues;
            textKey = attributes.getValue("key");
            // Clears any text left over from the previous String or Default element.
            text.setLength(0);
        } else if (tag.equals("Feature") || tag.equals("DataType")) {
            Hashtable table = tag.equals("Feature") ? config.configValues : config.serverValues;
            String name = attributes.getValue("name");
            for (int i = 0; i < attributes.getLength(); i++) {
                String attribute = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
                if (!attribute.equals("name")) {
                    // Example: <Feature name="AutoSync" Enable="YES"/> stores "AutoSync.Enable"
                    // with the value "YES". With no name attribute, the key starts with "null.". A
                    // repeated key replaces the earlier value.
                    table.put(name + "." + attribute, attributes.getValue(i));
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (textTable != null) {
            // SAX may split one text node across several calls, so the pieces are appended rather
            // than replaced.
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (textTable != null) {
            // The first end tag after a String or Default start stores the trimmed text under
            // textKey. A duplicate key overwrites the earlier value, and a missing key attribute
            // makes Hashtable.put throw NullPointerException.
            textTable.put(textKey, text.toString().trim());
            textTable = null;
        }
    }
}
