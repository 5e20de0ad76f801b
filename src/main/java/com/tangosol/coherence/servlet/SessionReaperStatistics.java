package com.tangosol.coherence.servlet;

/**
 * What the session reaper did in its last cycle, and when it runs next.
 */
public class SessionReaperStatistics
    {
    public void setLastReapTime(long ldt)
        {
        m_ldtLastReap = ldt;
        }

    public void setNextReapTime(long ldt)
        {
        m_ldtNextReap = ldt;
        }

    public void setLastReapDuration(long cMillis)
        {
        m_cMillisLastReap = cMillis;
        }

    public void setReapedSessions(int c)
        {
        m_cReaped = c;
        }

    private volatile long m_ldtLastReap;
    private volatile long m_ldtNextReap;
    private volatile long m_cMillisLastReap;
    private volatile int  m_cReaped;
    }
