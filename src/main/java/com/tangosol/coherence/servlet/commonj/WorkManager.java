/*
 * Runs work on a ThreadPoolExecutor of daemon threads and reports each stage to a WorkListener.
 * Accepted or rejected is reported on the caller's thread; started and completed are reported on
 * the pool thread. A per-call lock makes the pool thread wait until workAccepted has returned, so
 * workStarted never comes first. A RuntimeException thrown by the work goes to workCompleted
 * instead of being thrown.
 */
package com.tangosol.coherence.servlet.commonj;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs units of work on a pool of daemon threads, telling a listener of each stage; work that
 * the full queue cannot take is rejected.
 */
public class WorkManager
    {
    public WorkManager(String sName, int cMinThreads, int cMaxThreads, int cQueue)
        {
        // Integer.MAX_VALUE selects an unbounded queue. Any other size gives a bounded array
        // queue, which rejects a size below 1 with IllegalArgumentException.
        BlockingQueue queue = cQueue == Integer.MAX_VALUE
                ? new LinkedBlockingQueue() : new ArrayBlockingQueue(cQueue);
        // Both counts are raised to at least 1. With a bounded queue, threads beyond the core
        // count start only once the queue is full, and idle extra threads end after 60 seconds.
        m_pool = new ThreadPoolExecutor(Math.max(1, cMinThreads), Math.max(1, cMaxThreads),
                60L, TimeUnit.SECONDS, queue, r ->
                    {
                    Thread thread = new Thread(r, sName);
                    thread.setDaemon(true);
                    return thread;
                    });
        }

    public void schedule(final Work work, final WorkListener listener)
        {
        final Object oLock = new Object();
        try
            {
            // Held across execute, so the task blocks on this lock until workAccepted below has
            // returned.
            synchronized (oLock)
                {
                m_pool.execute(() ->
                    {
                    // wait until the listener has heard that the work is accepted
                    synchronized (oLock)
                        {
                        }
                    listener.workStarted(new WorkEvent(null));
                    WorkException eWork = null;
                    try
                        {
                        work.run();
                        }
                    catch (RuntimeException e)
                        {
                        // Only RuntimeException is caught; an Error escapes, and workCompleted is
                        // then not called.
                        eWork = new WorkException(e);
                        }
                    listener.workCompleted(new WorkEvent(eWork));
                    });
                listener.workAccepted(new WorkEvent(null));
                }
            }
        catch (RejectedExecutionException e)
            {
            // Thrown when the queue is full and all maximum threads are busy, or after shutdown.
            listener.workRejected(new WorkEvent(new WorkException(e)));
            }
        }

    public void shutdown()
        {
        m_pool.shutdownNow();
        }

    private final ThreadPoolExecutor m_pool;
    }
