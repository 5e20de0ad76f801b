package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The lease of a resource (a key of a cache, or with no key the whole cache) of a replicated
 * cache service: the member and thread that hold it (none: 0) and until when (cluster time).
 */
public class Lease
        extends Net
    {
    private String __m_CacheName;
    private Object __m_ResourceKey;
    private int    __m_HolderId;
    private long   __m_HolderThreadId;
    private long   __m_ExpirationTime = Long.MAX_VALUE;
    private int    __m_ResourceSize = -1;

    public Lease()
        {
        this(null, null, true);
        }

    public Lease(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return Lease.class;
        }

    /** A lease of the resource, held by the member and the calling thread. */
    public static Lease instantiate(String sCache, Object oKey, int nHolder)
        {
        Lease lease = new Lease();
        lease.setCacheName(sCache);
        lease.setResourceKey(oKey);
        lease.setHolderId(nHolder);
        lease.setHolderThreadId(Thread.currentThread().getId());
        return lease;
        }

    public String getCacheName()
        {
        return __m_CacheName;
        }

    public void setCacheName(String sName)
        {
        __m_CacheName = sName;
        }

    public Object getResourceKey()
        {
        return __m_ResourceKey;
        }

    public void setResourceKey(Object oKey)
        {
        __m_ResourceKey = oKey;
        }

    public int getHolderId()
        {
        return __m_HolderId;
        }

    public void setHolderId(int nId)
        {
        __m_HolderId = nId;
        }

    public long getHolderThreadId()
        {
        return __m_HolderThreadId;
        }

    public void setHolderThreadId(long lId)
        {
        __m_HolderThreadId = lId;
        }

    public long getExpirationTime()
        {
        return __m_ExpirationTime;
        }

    public void setExpirationTime(long ldt)
        {
        __m_ExpirationTime = ldt;
        }

    /** The size of the serialized resource, if known; -1 otherwise (not sent). */
    public int getResourceSize()
        {
        return __m_ResourceSize;
        }

    public void setResourceSize(int cb)
        {
        __m_ResourceSize = cb;
        }

    /** True if the other lease is held by the same member and thread as this one. */
    public boolean isSameHolder(Lease that)
        {
        return getHolderId() == that.getHolderId() && getHolderThreadId() == that.getHolderThreadId();
        }

    public void readExternal(DataInput in)
            throws IOException
        {
        setCacheName(ExternalizableHelper.readUTF(in));
        setResourceKey(ExternalizableHelper.readObject(in));
        setHolderId(in.readUnsignedShort());
        setHolderThreadId(in.readLong());
        setExpirationTime(in.readLong());
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeUTF(out, getCacheName());
        ExternalizableHelper.writeObject(out, getResourceKey());
        out.writeShort(getHolderId());
        out.writeLong(getHolderThreadId());
        out.writeLong(getExpirationTime());
        }

    public String toString()
        {
        return "Lease{Cache=" + getCacheName() + ", Key=" + getResourceKey() + ", Holder="
            + getHolderId() + '/' + getHolderThreadId() + ", Expires="
            + (getExpirationTime() == Long.MAX_VALUE ? "never" : String.valueOf(getExpirationTime()))
            + (getResourceSize() < 0 ? "" : ", Size=" + getResourceSize()) + '}';
        }
    }
