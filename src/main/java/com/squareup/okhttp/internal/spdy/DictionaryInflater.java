/*
 * An Inflater for a NameValueBlockReader that supplies the Spdy3 preset dictionary when the
 * compressed stream asks for one.
 */
package com.squareup.okhttp.internal.spdy;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class DictionaryInflater extends Inflater {
    private NameValueBlockReader source;

    DictionaryInflater(NameValueBlockReader source) {
        this.source = source;
    }

    @Override
    public final int inflate(byte[] b, int off, int len) throws DataFormatException {
        int ret = super.inflate(b, off, len);
        // A zero result with needsDictionary set means the stream header asked for a preset
        // dictionary before any output could be produced.
        if (ret != 0 || !needsDictionary()) {
            return ret;
        }
        // Supply the preset dictionary and retry
        setDictionary(Spdy3.DICTIONARY);
        return super.inflate(b, off, len);
    }
}
