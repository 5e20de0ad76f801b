package com.tangosol.coherence.servlet;

import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reaps a bounded chunk of sessions per run. It reschedules itself with the same iterator until
 * the ids run out. Only then does the normal next cycle get scheduled.
 */
public class IncrementalReapTask
        extends AbstractReapTask
    {
    public IncrementalReapTask(SessionHelper sessionHelper, SessionReaperStatistics statistics, Iterator iterIds,
            int cEstimatedSessions)
        {
        super(sessionHelper, statistics, iterIds);

        final int cMillisWindow   = (int) getSessionHelper().getDaemonCycleMillis();
        final int cMillisPer      = 10;   // (linear) time to process one session
        final int cMillisPause    =  1000;       // pause in between chunks
        final int cMinChunk       =    10;       // minimum size of a chunk
        final int cMaxChunk       =   250;       // maximum size of a chunk

        // Small estimates are raised to 250, so planning never assumes fewer sessions than one
        // full chunk.
        cEstimatedSessions = Math.max(cEstimatedSessions, cMaxChunk);

        // calculate how long it would take to process all sessions
        // using a linear model.

        int cMinPeriodMillis = cMaxChunk * cMillisPer + cMillisPause;
        // One full chunk period is 250 * 10 + 1000 = 3500 ms. Example: 1000 sessions gives 1000 /
        // 250 * 3500 = 14000 ms.
        int cMaxTotalMillis  = (int) ((double) cEstimatedSessions / cMaxChunk * cMinPeriodMillis);

        if (cMaxTotalMillis > cMillisWindow)
            {
            // we're so short on time we'll have to throttle and eat some overtime
            m_cChunkSessions = cMaxChunk;
            // Full chunks every 3500 ms. The total then runs past the cycle window.
            m_cChunkMillis   = cMinPeriodMillis;
            }
        else
            {
            // we can utilize some portion of the time period
            double dflUtilization = (double) cMaxTotalMillis / cMillisWindow;
            // Example: 14000 / 60000 = 0.233 of a 60000 ms window, which gives 58 sessions per
            // chunk.
            m_cChunkSessions = (int) (dflUtilization * cMaxChunk);

            if (m_cChunkSessions < cMinChunk)
                {
                // oops, linear model breaks down, small is too small
                m_cChunkSessions = cMinChunk;

                // we'll put in a larger pause time instead
                int cPeriods   = cEstimatedSessions / cMinChunk;
                // Example: 250 sessions gives 25 periods, so a 600000 ms window yields a 24000 ms
                // pause. The estimate is at least 250, so cPeriods is at least 25 and never zero.
                m_cChunkMillis = cMillisWindow / cPeriods;
                }
            else
                {
                // all right.. we have proper utilization
                m_cChunkMillis = cMinPeriodMillis;
                }
            }
        }

    protected void reap()
        {
        try
            {
            Iterator iter = getSessionIdIterator();
            int      cRemaining   = getSessionChunkCount();

            CacheFactory.log("Start reaping (" + cRemaining + " in this chunk).", 5);

            while (true)
                {
                if (!iter.hasNext())
                    {
                    // all sessions have been checked; this cycle is complete
                    getDaemon().setEstimatedReaperSessionCount(m_cCheckedSessions);
                    // The iterator is exhausted, so this cycle ends and the regular next cycle
                    // gets scheduled.
                    done();
                    return;
                    }

                String sId = (String) iter.next();
                ++m_cCheckedSessions;
                try
                    {
                    checkAndInvalidate(sId);
                    }
                catch (RuntimeException e)
                    {
                    // A failure on one session is logged and does not end the chunk.
                    SessionHelper.logEventException(e, "reap()", true);
                    }

                // for the purpose of this incremental reaping, this task continues with
                // the same iterator for the next chunk.
                if (--cRemaining <= 0)
                    {
                    // The chunk is used up but done() is not called, so scheduleNextCycle
                    // re-queues this same task.
                    break;
                    }
                }
            }
        catch (ConcurrentModificationException e)
            {
            // the iteration is no longer valid;
            // at this point we'll call it quits and wait for the next cycle to restart
            done();
            }
        catch (NoSuchElementException e)
            {
            done();
            }
        catch (RuntimeException e)
            {
            done();
            throw e;
            }
        catch (Error e)
            {
            done();
            throw e;
            }
        }

    protected void scheduleNextCycle()
        {
        // Only a finished task schedules a new start-reaping task. Otherwise this task resumes its
        // iterator.
        if (isDone())
            {
            super.scheduleNextCycle();
            }
        else
            {
            long ldtStop      = Base.getSafeTimeMillis();
            long cMillisChunk = getSessionChunkMillis();
            // The next chunk starts no earlier than one chunk period after mStartTime, and at
            // least 1 second from now.
            long ldtNext      = Math.max(mStartTime + cMillisChunk, ldtStop + 1000L);
            mStartTime = ldtNext;

            getDaemon().scheduleTask(this, ldtNext);
        }
    }

    public int getSessionChunkCount()
        {
        return m_cChunkSessions;
        }

    public int getSessionChunkMillis()
        {
        return m_cChunkMillis;
        }

    // ----- data members --------------------------------------------------

    private int m_cChunkSessions;
    private int m_cChunkMillis;
    private int m_cCheckedSessions;
    }
