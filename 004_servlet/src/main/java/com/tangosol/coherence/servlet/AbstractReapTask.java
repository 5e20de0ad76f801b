/*
 * Base for one reaper pass. It walks an iterator of session ids, invalidates sessions that are
 * expired and unreferenced, and then reschedules itself on the session reaper daemon. run records
 * the start time in the statistics and calls the subclass's reap. The next cycle is booked in a
 * finally block, so a failing pass still leads to another. Subclasses call checkAndInvalidate for
 * each id and done when the pass ends, which publishes the duration and the invalidated count.
 */
package com.tangosol.coherence.servlet;

import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public abstract class AbstractReapTask
        implements Runnable
    {
    public AbstractReapTask(SessionHelper sessionHelper, SessionReaperStatistics statistics, Iterator iterIds)
        {
        mHelper    = sessionHelper;
        mDaemon    = mHelper.getSessionReaperDaemon();
        mIterIds   = iterIds;
        // Captured at construction, not in run; the last reap time, the next cycle's delay and the
        // duration reported by done are all measured from this value.
        mStartTime = SessionHelper.SessionReaperDaemon.getSafeTimeMillis();
        mStatistics = statistics;
        }

    public void run()
        {
        try
            {
            mStatistics.setLastReapTime(mStartTime);
            if (CacheFactory.isLogEnabled(5))
                {
                CacheFactory.log("Checking for expired sessions.", 5);
                }
            reap();
            }
        finally
            {
            // In finally so an exception from reap still books the next cycle before it
            // propagates.
            scheduleNextCycle();
            }
        }

    protected void scheduleNextCycle()
        {
        Runnable task      = mDaemon.instantiateStartReapingTask();
        long     cMillisCycle = mHelper.getDaemonCycleMillis();

        long ldtCur  = Base.getSafeTimeMillis();
        // Waits one full cycle from the start, but at least one second from now: start 10000,
        // cycle 60000, now 15000 gives 70000; if the pass ran until 75000 it gives 76000.
        long ldtNext = Math.max(mStartTime + cMillisCycle, ldtCur + 1000);
        if (CacheFactory.isLogEnabled(5))
            {
            CacheFactory.log("Next reap cycle will start in " + (ldtNext - ldtCur) + "ms.", 5);
            }
        mStatistics.setNextReapTime(ldtNext);
        mDaemon.scheduleTask(task, ldtNext);
        }

    protected void done()
        {
        // Marks the pass finished; subclasses read it through isDone.
        mDone = true;
        long time = Base.getSafeTimeMillis() - mStartTime;
        mStatistics.setLastReapDuration(time);
        // The counter belongs to this task instance, so each pass reports only its own
        // invalidations.
        mStatistics.setReapedSessions(mNrOfInvalidatedSessions);
        if (CacheFactory.isLogEnabled(5))
            {
            CacheFactory.log("Session Reaping done in " + time + "ms. Invalidated " + mNrOfInvalidatedSessions
                    + " sessions.", 5);
            }

        }
    protected abstract void reap();

    protected Iterator getSessionIdIterator()
        {
        return mIterIds;
        }

    protected void checkAndInvalidate(String id)
        {
        // Starts true; any branch that sets it false has the id counted in the finally block,
        // including the case where the model is already gone.
        boolean exists = true;

        try
            {
            AbstractHttpSessionCollection collection = (AbstractHttpSessionCollection) mHelper.getHttpSessionCollection();
            AbstractHttpSessionModel model = collection.getModel(id);

            if (model == null)
                {
                exists = false;
                return;
                }

            // Only sessions expired by the collection's clock and with no outstanding references
            // are touched; others are left alone and not counted.
            if (model.isExpiredInternal(collection.getCurrentTime()) && model.getReferenceCount() == 0)
                {
                exists = false;

                try
                    {
                    // If entry succeeds the session is invalidated through its HttpSession;
                    // otherwise the id counts only if the collection no longer has it.
                    if (collection.enter(id, false))
                        {
                        model = (AbstractHttpSessionModel) collection.get(id);
                        HttpSession session = mHelper.ensureHttpSession(id);
                        session.invalidate();
                        }
                    else
                        {
                        // someone else is in control of this object; check to make sure they haven't
                        // killed it
                        exists = collection.isExistent(id);
                        }
                    }
                catch (ConcurrentModificationException e)
                    {
                    // model was not modifiable, we're done
                    exists = true;

                    // A ConcurrentModificationException leaves the session counted as alive,
                    // releases the entry and returns before the kill step below.
                    try
                        {
                        collection.exit(id);
                        }
                    catch (IllegalStateException ignore)
                        {
                        if (CacheFactory.isLogEnabled(6))
                            {
                            CacheFactory.log(ignore);
                            }
                        }

                    if (!exists)
                        {
                        mHelper.killSession(id);
                        }
                     return;
                    }
                catch (Throwable tException)
                    {
                    // Any other failure releases the entry, kills the session if it was already
                    // judged gone, and rethrows; the outer finally still updates the count.
                    try
                        {

                        collection.exit(id);
                        }
                    catch (IllegalStateException ignore)
                        {
                        if (CacheFactory.isLogEnabled(6))
                            {
                            CacheFactory.log(ignore);
                            }
                        }

                    if (!exists)
                        {
                        mHelper.killSession(id);
                        }

                    throw tException;
                    }


                // release the session entered above
                try
                    {
                    // An IllegalStateException from exit is logged at level 6 and swallowed, so it
                    // can't stop the kill and count steps below.
                    collection.exit(id);
                    }
                catch (IllegalStateException ignore)
                    {
                    if (CacheFactory.isLogEnabled(6))
                        {
                        CacheFactory.log(ignore);
                        }
                    }


                if (!exists)
                    {
                    // Runs only after the entry has been released.
                    mHelper.killSession(id);
                    }
                }
            }
        finally
            {
            if (!exists)
                {
                mNrOfInvalidatedSessions++;
                }
            }
        }

    protected SessionHelper getSessionHelper()
        {
        return mHelper;
        }

    protected SessionHelper.SessionReaperDaemon getDaemon()
        {
        return mDaemon;
        }

    protected boolean isDone()
        {
        return mDone;
        }

    protected int getNrOfInvalidatedSessions()
        {
        return mNrOfInvalidatedSessions;
        }

    // ----- data members --------------------------------------------------

    private final Iterator                mIterIds;
    private final SessionHelper           mHelper;
    private final SessionHelper.SessionReaperDaemon mDaemon;
    /**
     * Protected and non-final so a subclass can move the base that scheduleNextCycle adds the
     * cycle length to.
     */
    protected long                        mStartTime;
    /**
     * Incremented once per id judged gone; read by done and getNrOfInvalidatedSessions.
     */
    private       int                     mNrOfInvalidatedSessions;
    private       boolean                 mDone;
    private SessionReaperStatistics       mStatistics;
    }
