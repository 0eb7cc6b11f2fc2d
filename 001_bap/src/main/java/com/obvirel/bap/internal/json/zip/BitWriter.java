package com.obvirel.bap.internal.json.zip;

import java.io.IOException;

/**
 * An interface to accept bits.
 */
public interface BitWriter {
    
    
    /**
     * Output a one bit.
     * @throws IOException if writer fails (for example during FileWriter)
     */
    public void one() throws IOException;

    /**
     * Pad the remainder of the current byte.
     * @param pad If the pad is zeros, then pad should be 0. If the pad is any one, then pad should be one.
     * @throws IOException if writer fails (for example during FileWriter)
     */
    public void pad(int pad) throws IOException;

    /**
     * Output an arbitrary number of bits.
     * @param bits is right justified.
     * @param width is the number of bits and should be in the range of 0 to 32.
     * @throws IOException if writer fails (for example during FileWriter)
     */
    public void write(int bits, int width) throws IOException;

    /**
     * Output a zero bit.
     * @throws IOException if writer fails (for example during FileWriter)
     */
    public void zero() throws IOException;
}
