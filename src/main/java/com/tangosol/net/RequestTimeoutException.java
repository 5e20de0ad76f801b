package com.tangosol.net;

/**
 * Thrown when a request did not complete in the time allowed.
 */
public class RequestTimeoutException
        extends RuntimeException
    {
    public RequestTimeoutException(String sMsg)
        {
        super(sMsg);
        }
    }
