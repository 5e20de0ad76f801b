package com.tangosol.coherence.servlet.commonj;

/**
 * Told of the stages of the work scheduled with it.
 */
public interface WorkListener
    {
    void workAccepted(WorkEvent evt);

    void workRejected(WorkEvent evt);

    void workStarted(WorkEvent evt);

    void workCompleted(WorkEvent evt);
    }
