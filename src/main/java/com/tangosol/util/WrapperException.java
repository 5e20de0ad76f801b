package com.tangosol.util;

/**
 * An unchecked exception that carries another (the original) exception.
 */
public class WrapperException
        extends RuntimeException
    {
    public WrapperException(Throwable e)
        {
        this(e, null);
        }

    public WrapperException(Throwable e, String sMsg)
        {
        super(sMsg == null ? String.valueOf(e) : sMsg, e);
        }

    public WrapperException(String sMsg)
        {
        super(sMsg);
        }

    /** The exception that this one carries. */
    public Throwable getOriginalException()
        {
        return getCause();
        }
    }
