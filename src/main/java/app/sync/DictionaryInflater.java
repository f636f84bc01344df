package app.sync;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class DictionaryInflater extends Inflater {
    private StreamSource.StreamSourceBuffer source;

    DictionaryInflater(StreamSource.StreamSourceBuffer source) {
        this.source = source;
    }

    @Override
    public final int inflate(byte[] b, int off, int len) throws DataFormatException {
        int ret = super.inflate(b, off, len);
        // A zero result with needsDictionary means the stream asked for a preset dictionary; any
        // other result is returned as is.
        if (ret != 0 || !needsDictionary()) {
            return ret;
        }
        // Supply the preset dictionary and retry
        setDictionary(StreamSource.dictionary);
        return super.inflate(b, off, len);
    }
}
