package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.LeaseRequest;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lease lock request handed to ReplicatedCache.onLeaseLockRequest on receipt. It carries the wait
 * and lease durations after the LeaseRequest fields.
 */
public class ReplicatedCache$LeaseLockRequest
        extends LeaseRequest {
    // Fields declarations
    private long __m_LeaseMillis;
    private long __m_WaitMillis;
    /**
     * Cached deadline derived from WaitMillis, where 0 means not yet computed. It is transient and
     * never written, so each member derives its own.
     */
    private transient long __m_WaitTimeout;

    // Default constructor
    public ReplicatedCache$LeaseLockRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public ReplicatedCache$LeaseLockRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();
        try {
            setMessageType(4);
        } catch (Exception e) {
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // private initializer
    protected void __initPrivate() {

        // state initialization: private properties
        super.__initPrivate();
    }

    /**
     * Getter for property Description.<p>
     * Returns a textual description of the message.
     */
    public String getDescription() {
        // Calling getWaitTimeout here may compute and cache the timeout as a side effect, which
        // needs the service to be set.
        return new StringBuffer(String.valueOf(super.getDescription()))
                .append("\nWaitTimeout=").append(getWaitTimeout())
                .append(", LeaseDuration=").append(getLeaseMillis())
                .toString();
    }

    // Accessor for the property "LeaseMillis"
    public long getLeaseMillis() {
        return __m_LeaseMillis;
    }

    // Accessor for the property "WaitMillis"
    public long getWaitMillis() {
        return __m_WaitMillis;
    }

    // Accessor for the property "WaitTimeout"
    public long getWaitTimeout() {
        // Computed lazily through the service's adjustWaitTime in cluster time, then cached. If
        // that returns 0, it is recomputed on every call.
        long ldtTimeout = __m_WaitTimeout;
        if (ldtTimeout == 0L) {
            ReplicatedCache service = (ReplicatedCache)
                    getService();
            setWaitTimeout(ldtTimeout =
                    service.adjustWaitTime(getWaitMillis(), Grid.TIME_CLUSTER));
        }
        return ldtTimeout;
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ReplicatedCache$LeaseLockRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Factory default
    public static Component get_Instance() {
        return new ReplicatedCache$LeaseLockRequest();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    // onReceived event
    public void onReceived() {
        super.onReceived();

        ReplicatedCache service = (ReplicatedCache) getService();
        service.onLeaseLockRequest(this);
    }

    public void read(DataInputStream stream)
            throws IOException {
        super.read(stream);

        // Order must mirror write: LeaseRequest fields, then wait, then lease. setWaitMillis also
        // clears the cached timeout, so the timeout is derived from the received value.
        setWaitMillis(ExternalizableHelper.readLong(stream));
        setLeaseMillis(ExternalizableHelper.readLong(stream));
    }

    // Accessor for the property "LeaseMillis"
    public void setLeaseMillis(long pLeaseMillis) {
        __m_LeaseMillis = pLeaseMillis;
    }

    // Accessor for the property "WaitMillis"
    public void setWaitMillis(long cMillis) {
        __m_WaitMillis = cMillis;

        // changing WaitMillis invalidates the WaitTimeout;
        // it will be refreshed on getter
        setWaitTimeout(0L);
    }

    // Accessor for the property "WaitTimeout"
    protected void setWaitTimeout(long ldtTimeout) {
        __m_WaitTimeout = ldtTimeout;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        super.write(stream);

        ExternalizableHelper.writeLong(stream, getWaitMillis());
        ExternalizableHelper.writeLong(stream, getLeaseMillis());
    }
}
