package com.obvirel.bap.internal.json.zip;

import java.io.IOException;

/**
 * An interface to accept bits from an input.
 */
public interface BitReader {
    
    /**
     * Get the next bit.
     * @return true if the next bit is a one,
     * @throws IOException if reading operation fails (for example end of input reached)
     */
    public boolean bit() throws IOException;
    
    /**
     * Get a cumulative count of all bits input.
     * @return the total number of bits
     */
    public long nrBits();
    
    /**
     * Pad the remainder of the current byte.
     * @param pad If the pad is zeros, then pad should be 0. If the pad is any one, then pad should be one.
     * @return true if padding byte(s) were actually present
     * @throws IOException if reading operation fails (for example end of input reached)
     */
    public boolean pad(int pad) throws IOException;
    
    
    /**
     * Read an arbitrary number of bits.
     * @param nrBits is the number of bits, from 0 to 32.
     * @return the bits, right justified
     * @throws IOException if reading operation fails (for example end of input reached)
     */
    public int read(int nrBits) throws IOException;
    
}
