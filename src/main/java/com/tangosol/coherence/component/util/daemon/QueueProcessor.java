package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.coherence.component.util.queue.DualQueue;

/**
 * A daemon that processes the items of a queue: adding an item wakes it up.
 */
public abstract class QueueProcessor
        extends Daemon
    {
    private DualQueue __m_Queue;

    public QueueProcessor(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        setQueue(new DualQueue());
        }

    public DualQueue getQueue()
        {
        return __m_Queue;
        }

    protected void setQueue(DualQueue queue)
        {
        __m_Queue = queue;
        }

    /** Add an item to the queue and wake the daemon up. */
    public void enqueue(Object o)
        {
        getQueue().add(o);
        wakeup();
        }

    protected synchronized void onWait()
            throws InterruptedException
        {
        if (getQueue().isEmpty())
            {
            super.onWait();
            }
        }
    }
