package com.tangosol.coherence.servlet.commonj;

/**
 * The failure of a unit of work.
 */
public class WorkException
        extends Exception
    {
    public WorkException(Throwable e)
        {
        super(e);
        }
    }
