package com.tangosol.run.component;

/**
 * Thrown by an event handler to end the handling of the event quietly.
 */
public class EventDeathException
        extends RuntimeException
    {
    public EventDeathException()
        {
        }

    public EventDeathException(String sMsg)
        {
        super(sMsg);
        }
    }
