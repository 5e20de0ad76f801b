package com.tangosol.coherence.servlet;

import com.tangosol.coherence.servlet.commonj.Work;
import com.tangosol.coherence.servlet.commonj.WorkEvent;
import com.tangosol.coherence.servlet.commonj.WorkException;
import com.tangosol.coherence.servlet.commonj.WorkListener;
import com.tangosol.coherence.servlet.commonj.WorkManager;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;

import java.util.Iterator;

/**
 * Parallelized version of the (standard) ReapTask. This variant schedules
 * work items to do the actual reaping. Each work item handles 1
 * session.<p>
 *
 * The actual work is scheduled at a CommonJ Work Manager.
 */
public class ParallelReapTask
        extends AbstractReapTask
    {
    public ParallelReapTask(SessionHelper sessionHelper, SessionReaperStatistics statistics,
            Iterator iterIds, WorkManager workManager)
        {
        super(sessionHelper, statistics, iterIds);

        mWorkManager = workManager;
        }

    /**
     * Schedules one work item per id and returns without waiting. done() is called later by the
     * listener once every scheduled item has finished.
     */
    protected void reap()
        {
        if (getSessionIdIterator().hasNext())
            {
            CacheFactory.log("Start parallel reaping...", 5);
            ReapWorkListener listener = new ReapWorkListener();

            do
                {
                // Holding the listener lock keeps its callbacks from checking the counts between
                // next() and the increment. Without it, a fast completion after the last id could
                // satisfy the check early and call done() too soon.
                synchronized (listener)
                    {
                    String sessionId = (String) getSessionIdIterator().next();
                    try
                        {
                        mWorkManager.schedule(new ReapWork(sessionId), listener);
                        mWorkScheduled++;
                        }
                    catch (Exception e)
                        {
                        // A failed schedule is not counted, so it cannot keep the cycle from
                        // reaching done().
                        CacheFactory.err("Failed to schedule reap job for session "
                                + sessionId + ".");
                        CacheFactory.err(e);
                        listener.checkAllWorkDone();
                        }
                    }
                }
            while (getSessionIdIterator().hasNext());
            CacheFactory.log("All work scheduled.", 5);
            }
        else
            {
            CacheFactory.log("Nothing to reap.", 5);
            done();
            }
        }

    // ----- inner class: ReapWork -----------------------------------------

    /**
     * Piece of work that checks whether 1 given session can be reaped.
     */
    private class ReapWork
            implements Work
        {
        /**
         * Create new ReapWork
         *
         * @param id of the session this Work has to reap.
         */
        public ReapWork(String id)
            {
            mId = id;
            }

        /**
         * Runs the work's task.
         */
        public void run()
            {
            // Called on a work-manager thread, so several sessions are checked at the same time.
            checkAndInvalidate(mId);
            }

        /**
         * Indicates whether this work item carries out long running work.
         *
         * @return false
         */
        public boolean isDaemon()
            {
            return false;
            }

        // ----- data members ------------------------------------------------

        /**
         * Id of the session to reap.
         */
        private String mId;
        }

    // ----- inner class: ReapWorkListener -------------------------------

    private class ReapWorkListener
            implements WorkListener
        {

        // ----- WorkListener interface ----------------------------------------

        public void workAccepted(WorkEvent workEvent)
                {
                }

        public synchronized void workCompleted(WorkEvent workEvent)
            {
            // Items that ended with an exception still count as completed.
            mWorkCompleted++;
            WorkException we = workEvent.getException();
            if (we != null)
                {
                if (CacheFactory.isLogEnabled(1))
                    {
                    CacheFactory.log("An exception was thrown while reaping a session.\n" + we
                            + '\n' + Base.getStackTrace(we), 1);
                    }
                }
            checkAllWorkDone();
            }

        public synchronized void workRejected(WorkEvent workEvent)
            {
            mWorkRejected++;
            checkAllWorkDone();
            }

        public void workStarted(WorkEvent workEvent)
                {
                }

        // ----- internal ------------------------------------------------

        private void checkAllWorkDone()
            {
            // Done once completed plus rejected items reach the scheduled count and no ids remain.
            // Both counters are updated under this listener's lock.
            if (mWorkScheduled <= mWorkCompleted + mWorkRejected
                    && !getSessionIdIterator().hasNext())
                {
                if (CacheFactory.isLogEnabled(7))
                    {
                    CacheFactory.log("All work completed. Rejected:" + mWorkRejected + " Succeeded:"
                            + mWorkCompleted, 7);
                    }
                done();
                }
            }

        // ----- data members --------------------------------------------------

        private int mWorkRejected  = 0;
        private int mWorkCompleted = 0;
        }

    // ----- data members --------------------------------------------------

    /**
     * The WorkManager this Task should use for scheduling of the ReapWorks.
     */
    private WorkManager mWorkManager;

    /**
     * The number of work items that were scheduled.
     */
    private int mWorkScheduled = 0;
    }
