package com.obvirel.bap.internal.json.zip;

/**
 * The PostMortem interface allows a deferred comparison of two objects.
 */
public interface PostMortem {
    /**
     * Test a deferred match.
     * @param pm The PostMortem object to compare against.
     * @return True if it did match.
     */
    public boolean postMortem(PostMortem pm);
}
