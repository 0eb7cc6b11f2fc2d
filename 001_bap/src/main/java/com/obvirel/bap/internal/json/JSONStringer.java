package com.obvirel.bap.internal.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a simple facility to construct a JSON text as a <code>String</code>.
 *
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        // All output accumulates in this StringWriter, which toString returns.
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to
     * <code>endArray</code>).
     * @return The JSON text.
     */
    @Override
    public String toString() {
        // The buffered text is returned only in mode 'd'. Otherwise the result is null, for
        // example when array and endArray calls are unbalanced.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
