/*
 * Asks the issuer, the oldest active member, who holds a lease; onReceived hands it to
 * ReplicatedCache.onLeaseHolderRequest. A member that is not the issuer answers null, which makes
 * request retry; the issuer counts only an unexpired lease, and getLeaseHolderId turns an answer
 * of 0 into null.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.LeaseRequest;

/**
 * Asks the issuer which member holds the lease of a resource; the answer is the member id
 * (0: none).
 */
public class ReplicatedCache$LeaseHolderRequest
        extends LeaseRequest
    {
    public ReplicatedCache$LeaseHolderRequest()
        {
        this(null, null, true);
        }

    public ReplicatedCache$LeaseHolderRequest(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // Message type 5 identifies this request.
        setMessageType(5);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ReplicatedCache$LeaseHolderRequest.class;
        }

    public void onReceived()
        {
        super.onReceived();
        ((ReplicatedCache) getService()).onLeaseHolderRequest(this);
        }
    }
