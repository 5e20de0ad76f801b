/*
 * Drives an IncrementalReapTask by hand against a SessionHelper whose reaper daemon only records
 * the times the task schedules and the session counts it estimates. The task iterates 100 ids with
 * checkAndInvalidate emptied, so only its pacing and end-of-cycle bookkeeping are tested.
 */
package com.tangosol.coherence.servlet;

import com.tangosol.coherence.servlet.api25.DefaultFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The incremental reap task times each next chunk one chunk period after the previous chunk
 * began (a start time never advanced would put every chunk after the second at once), and at the
 * end of the cycle estimates the next one by the sessions it checked.
 */
public class IncrementalReapTaskTest
    {
    @Test
    public void testChunksArePaced()
            throws Exception
        {
        // A context that answers null to each call is enough for the helper built below.
        ServletContext ctx = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ServletContext.class}, (p, m, a) -> null);
        final List<Long> listTimes = new ArrayList<>();
        final List<Integer> listEstimates = new ArrayList<>();
        SessionHelper helper = new SessionHelper(new DefaultFactory(), ctx)
            {
            public long getDaemonCycleMillis()
                {
                // The cycle the chunk period is derived from; with it and 100 ids the task
                // computes the 24000 ms asserted below.
                return 600000L;
                }

            public SessionReaperDaemon getSessionReaperDaemon()
                {
                return m_daemon;
                }

            SessionReaperDaemon m_daemon = new SessionReaperDaemon()
                {
                // Records the time instead of scheduling, so the task advances only through the
                // run calls below.
                public void scheduleTask(Runnable task, long ldt)
                    {
                    listTimes.add(ldt);
                    }

                public void setEstimatedReaperSessionCount(int cSessions)
                    {
                    listEstimates.add(cSessions);
                    }
                };
            };
        List<String> listIds = new ArrayList<>();
        for (int i = 0; i < 100; ++i)
            {
            listIds.add("id" + i);
            }
        IncrementalReapTask task = new IncrementalReapTask(helper, new SessionReaperStatistics(),
                listIds.iterator(), 0)
            {
            // Left empty so no session is looked up; only iteration and scheduling are exercised.
            protected void checkAndInvalidate(String sId)
                {
                }
            };
        long cMillisChunk = task.getSessionChunkMillis();
        assertEquals(24000L, cMillisChunk);
        task.run();
        task.run();
        task.run();
        assertEquals(3, listTimes.size());
        // Each scheduled time must be at least one chunk period after the one before, with the
        // time spent in run allowed on top.
        assertTrue(listTimes.toString(), listTimes.get(1) >= listTimes.get(0) + cMillisChunk);
        assertTrue(listTimes.toString(), listTimes.get(2) >= listTimes.get(1) + cMillisChunk);
        while (!task.isDone())
            {
            task.run();
            }
        // Exactly one estimate, made at the cycle's end, equal to the 100 ids the task went
        // through.
        assertEquals(List.of(100), listEstimates);
        }
    }
