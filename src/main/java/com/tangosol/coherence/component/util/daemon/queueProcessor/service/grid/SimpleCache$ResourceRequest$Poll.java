package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * The poll of a request for the resources: closed with no response, the member asked left
 * first, and the next oldest is asked.
 */
public class SimpleCache$ResourceRequest$Poll
        extends Poll
    {
    public SimpleCache$ResourceRequest$Poll()
        {
        this(null, null, true);
        }

    public SimpleCache$ResourceRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return SimpleCache$ResourceRequest$Poll.class;
        }

    protected void onCompletion()
        {
        super.onCompletion();
        if (getRespondedMemberSet().isEmpty())
            {
            ((SimpleCache) getService()).onResourceRequestFailed();
            }
        }
    }
