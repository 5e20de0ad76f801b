package com.tangosol.coherence.servlet.commonj;

/**
 * Tells a WorkListener how a unit of work went.
 */
public class WorkEvent
    {
    public WorkEvent(WorkException e)
        {
        m_e = e;
        }

    /**
     * @return the failure of the work, or null
     */
    public WorkException getException()
        {
        return m_e;
        }

    private final WorkException m_e;
    }
