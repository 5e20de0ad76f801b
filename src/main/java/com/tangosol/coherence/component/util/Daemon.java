package com.tangosol.coherence.component.util;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;

/**
 * A component that runs on its own thread: onEnter, then onWait/onNotify until it is told to
 * exit, then onExit. onWait waits WaitMillis (0: until notified; negative: not at all) unless
 * {@link #wakeup} was called since the last wait.
 */
public abstract class Daemon
        extends Util
        implements Runnable
    {
    public static final int DAEMON_INITIAL  = 0;
    public static final int DAEMON_STARTING = 1;
    public static final int DAEMON_RUNNING  = 2;
    public static final int DAEMON_EXITING  = 3;
    public static final int DAEMON_EXITED   = 4;

    private volatile int     __m_DaemonState;
    private volatile boolean __m_Exiting;
    private boolean          __m_Notification;
    private int              __m_Priority;
    private volatile Thread  __m_Thread;
    private long             __m_WaitMillis;

    public Daemon(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public int getDaemonState()
        {
        return __m_DaemonState;
        }

    protected synchronized void setDaemonState(int nState)
        {
        __m_DaemonState = nState;
        notifyAll();
        }

    public boolean isExiting()
        {
        return __m_Exiting;
        }

    protected void setExiting(boolean fExiting)
        {
        __m_Exiting = fExiting;
        }

    /** The monitor that guards the daemon's state. */
    public Object getLock()
        {
        return this;
        }

    public int getPriority()
        {
        return __m_Priority;
        }

    public void setPriority(int nPriority)
        {
        __m_Priority = nPriority;
        }

    public Thread getThread()
        {
        return __m_Thread;
        }

    public String getThreadName()
        {
        return getClass().getSimpleName();
        }

    public long getWaitMillis()
        {
        return __m_WaitMillis;
        }

    public void setWaitMillis(long cMillis)
        {
        __m_WaitMillis = cMillis;
        }

    /** True from start() until the daemon thread has exited. */
    public boolean isStarted()
        {
        int nState = getDaemonState();
        return nState > DAEMON_INITIAL && nState < DAEMON_EXITED;
        }

    /** Start the daemon thread and wait until it runs. */
    public synchronized void start()
        {
        if (getDaemonState() == DAEMON_INITIAL)
            {
            Thread thread = new Thread(this, getThreadName());
            thread.setDaemon(true);
            if (getPriority() > 0)
                {
                thread.setPriority(getPriority());
                }
            __m_Thread = thread;
            setDaemonState(DAEMON_STARTING);
            thread.start();
            while (getDaemonState() == DAEMON_STARTING)
                {
                try
                    {
                    wait();
                    }
                catch (InterruptedException e)
                    {
                    Thread.currentThread().interrupt();
                    throw com.tangosol.util.Base.ensureRuntimeException(e);
                    }
                }
            }
        }

    /** Tell the daemon to exit; it does so after its current onNotify. */
    public void stop()
        {
        setExiting(true);
        wakeup();
        }

    /** Make the next (or current) onWait return at once. */
    public synchronized void wakeup()
        {
        __m_Notification = true;
        notifyAll();
        }

    /** Wait until the daemon thread has exited, at most the given time (0: no limit). */
    public synchronized void join(long cMillis)
        {
        long ldtEnd = System.currentTimeMillis() + cMillis;
        while (isStarted() && Thread.currentThread() != getThread())
            {
            long cWait = cMillis == 0 ? 0 : ldtEnd - System.currentTimeMillis();
            if (cMillis != 0 && cWait <= 0)
                {
                return;
                }
            try
                {
                wait(cWait);
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();
                return;
                }
            }
        }

    public void run()
        {
        try
            {
            setDaemonState(DAEMON_RUNNING);
            onEnter();
            while (!isExiting())
                {
                onWait();
                if (!isExiting())
                    {
                    onNotify();
                    }
                }
            }
        catch (Throwable e)
            {
            onException(e);
            }
        finally
            {
            setExiting(true);   // also when an exception ended it: onExit sees a daemon that exits
            setDaemonState(DAEMON_EXITING);
            try
                {
                onExit();
                }
            finally
                {
                setDaemonState(DAEMON_EXITED);
                }
            }
        }

    /** Called on the daemon thread before the first wait. */
    protected void onEnter()
        {
        }

    /** Called on the daemon thread when it ends. */
    protected void onExit()
        {
        }

    /** Wait for a notification or WaitMillis. */
    protected synchronized void onWait()
            throws InterruptedException
        {
        long cMillis = getWaitMillis();
        if (!__m_Notification && cMillis >= 0 && !isExiting())
            {
            wait(cMillis);
            }
        __m_Notification = false;
        }

    /** Called on the daemon thread after each wait. */
    protected void onNotify()
        {
        }

    /** An exception ended the daemon thread. */
    protected void onException(Throwable e)
        {
        if (!isExiting())
            {
            _trace(e, "Terminating " + getThreadName() + " due to an unhandled exception");
            }
        }
    }
