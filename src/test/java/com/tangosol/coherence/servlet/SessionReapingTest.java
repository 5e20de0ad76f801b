package com.tangosol.coherence.servlet;

import example.sessions.EventLog;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * With a short expiry and reaper cycle, the reaper daemon invalidates an idle session (its
 * destroyed event is logged) and keeps one in use; with the incremental and the parallel task.
 */
public class SessionReapingTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testIncremental()
            throws Exception
        {
        reap("false");
        }

    @Test
    public void testParallel()
            throws Exception
        {
        reap("true");
        }

    protected void reap(String sParallel)
            throws Exception
        {
        start("traditional", "coherence.session.expire.seconds", "1",
                "coherence.reaperdaemon.cycle.seconds", "1", "coherence.reaperdaemon.parallel", sParallel);
        String sIdle = sessionId(get(null));
        m_sCookie = null;
        String sUsed = sessionId(get(null));
        long ldtEnd = System.currentTimeMillis() + 3500;
        for (int i = 0; System.currentTimeMillis() < ldtEnd; ++i)
            {
            assertEquals(sUsed, sessionId(get("op=set&name=n&value=" + i)));
            Thread.sleep(200);
            }
        assertTrue(EventLog.events().contains("sessionDestroyed " + sIdle));
        assertFalse(EventLog.events().contains("sessionDestroyed " + sUsed));
        }
    }
