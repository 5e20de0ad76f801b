package com.tangosol.net.messaging;

/**
 * A connection (or the end point that makes connections) is closed or broken for good.
 */
public class ConnectionException
        extends RuntimeException
    {
    public ConnectionException(String sMsg, Throwable eCause)
        {
        super(sMsg, eCause);
        }
    }
