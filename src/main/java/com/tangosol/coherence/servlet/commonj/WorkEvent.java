package com.tangosol.coherence.servlet.commonj;

/**
 * Tells a WorkListener how a unit of work went.
 */
public class WorkEvent
    {
    public WorkEvent(Work work, WorkException e)
        {
        m_work = work;
        m_e    = e;
        }

    public Work getWork()
        {
        return m_work;
        }

    /**
     * @return the failure of the work, or null
     */
    public WorkException getException()
        {
        return m_e;
        }

    private final Work          m_work;
    private final WorkException m_e;
    }
