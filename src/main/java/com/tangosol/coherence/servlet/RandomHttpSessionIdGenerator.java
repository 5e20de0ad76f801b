package com.tangosol.coherence.servlet;

/**
 * The default session id generator (named by the configuration's default): ids of random
 * letters and digits, as the session collection generates them.
 */
public class RandomHttpSessionIdGenerator
        implements HttpSessionIdGenerator
    {
    }
