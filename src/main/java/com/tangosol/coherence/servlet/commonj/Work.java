package com.tangosol.coherence.servlet.commonj;

/**
 * A unit of work that a WorkManager runs.
 */
public interface Work
        extends Runnable
    {
    boolean isDaemon();
    }
