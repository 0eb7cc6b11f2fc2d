package com.obvirel.bap.internal.json.zip;

/**
 * Coded return values.
 */
public interface None {
    /**
     * Marker value meaning "none".
     */
    public final int none = -1;
}
