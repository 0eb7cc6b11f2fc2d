package com.obvirel.bap.internal.json;

/**
 * A JSONWriter writes a JSON text to an Appendable. It is org.json's, which this package shades in.
 */
public class JSONWriter extends org.json.JSONWriter {
    public JSONWriter(Appendable w) {
        super(w);
    }
}
