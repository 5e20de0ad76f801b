package com.tangosol.coherence.component.net.message.requestMessage;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Lease;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.ListMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A request about the lease of a resource of a replicated cache, sent to the issuer of the
 * leases (the oldest member of the service). A request that the issuer forwards to the other
 * members (Forwarded) keeps the request it answers (OriginRequest, not sent): its poll answers
 * that one when every member has responded.
 */
public class LeaseRequest
        extends RequestMessage
    {
    private static ListMap __mapChildren;

    private Lease                  __m_Lease;
    private boolean                __m_Forwarded;
    private transient LeaseRequest __m_OriginRequest;

    static
        {
        __initStatic();
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", LeaseRequest$Poll.get_CLASS());
        }

    public LeaseRequest()
        {
        this(null, null, true);
        }

    public LeaseRequest(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return LeaseRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public Lease getLease()
        {
        return __m_Lease;
        }

    public void setLease(Lease lease)
        {
        __m_Lease = lease;
        }

    public boolean isForwarded()
        {
        return __m_Forwarded;
        }

    public void setForwarded(boolean fForwarded)
        {
        __m_Forwarded = fForwarded;
        }

    public LeaseRequest getOriginRequest()
        {
        return __m_OriginRequest;
        }

    public void setOriginRequest(LeaseRequest msg)
        {
        __m_OriginRequest = msg;
        }

    public String getDescription()
        {
        return "Lease=" + getLease() + (isForwarded() ? ", Forwarded" : "");
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        Lease lease = new Lease();
        lease.readExternal(stream);
        setLease(lease);
        setForwarded(stream.readBoolean());
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        getLease().writeExternal(stream);
        stream.writeBoolean(isForwarded());
        }
    }
