package com.tangosol.coherence.servlet;

/**
 * Generates the ids of new sessions.
 */
public interface HttpSessionIdGenerator
    {
    }
