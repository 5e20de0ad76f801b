package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Lease;
import com.tangosol.coherence.component.net.message.requestMessage.LeaseRequest;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lease update carrying the resource expiry and the resource itself. On receipt, both the object
 * and Binary forms go to onLeaseUpdateRequest.
 */
public class ReplicatedCache$LeaseUpdateRequest
        extends LeaseRequest {
    // Fields declarations
    private Object __m_Resource;
    private Binary __m_ResourceBinary;
    private long __m_ResourceExpiry;

    // Default constructor
    public ReplicatedCache$LeaseUpdateRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public ReplicatedCache$LeaseUpdateRequest(String sName, Component compParent, boolean fInit) {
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
            setMessageType(10);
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

    // Accessor for the property "Lease"
    public Lease getLease() {
        // Size is recorded only when a Binary form is at hand: ResourceBinary first, else Resource
        // if it is a Binary. Any other resource leaves the size unchanged.
        Lease lease = super.getLease();

        // record the size of the resource, if known as a Binary
        Binary binResource = getResourceBinary();
        if (binResource != null) {
            lease.setResourceSize(binResource.length());
        } else {
            Object oResource = getResource();
            if (oResource instanceof Binary) {
                Binary binValue = (Binary) oResource;
                lease.setResourceSize(binValue.length());
            }
        }
        return lease;
    }

    // Accessor for the property "Resource"
    public Object getResource() {
        return __m_Resource;
    }

    // Accessor for the property "ResourceBinary"
    public Binary getResourceBinary() {
        return __m_ResourceBinary;
    }

    // Accessor for the property "ResourceExpiry"
    public long getResourceExpiry() {
        return __m_ResourceExpiry;
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ReplicatedCache$LeaseUpdateRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Factory default
    public static Component get_Instance() {
        return new ReplicatedCache$LeaseUpdateRequest();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    /**
     * This method does whatever is necessary to process the inbound Message.
     */
    public void onReceived() {
        super.onReceived();

        ReplicatedCache service = (ReplicatedCache) getService();
        service.onLeaseUpdateRequest(this, getResource(),
                getResourceBinary());
    }

    public void read(DataInputStream stream)
            throws IOException {
        super.read(stream);

        setResourceExpiry(ExternalizableHelper.readLong(stream));

        // The resource is the last field, so it takes the rest of the stream. It must also stay
        // last in write.
        Binary binResource = new Binary(Base.read(stream));

        setResourceBinary(binResource);
        // On a received message both properties hold the same Binary, so the resource stays in
        // serialized form.
        setResource(binResource);
    }

    // Accessor for the property "Resource"
    public void setResource(Object oResource) {
        __m_Resource = oResource;
    }

    // Accessor for the property "ResourceBinary"
    public void setResourceBinary(Binary binResource) {
        __m_ResourceBinary = binResource;
    }

    // Accessor for the property "ResourceExpiry"
    public void setResourceExpiry(long cMillis) {
        __m_ResourceExpiry = cMillis;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        super.write(stream);

        ExternalizableHelper.writeLong(stream, getResourceExpiry());

        Binary bin = getResourceBinary();
        if (bin == null) {
            // Serialized with the service's serializer only when no Binary form was supplied.
            bin = ExternalizableHelper.toBinary(getResource(), getService().ensureSerializer());
        }
        bin.writeTo(stream);

        // release the resource references once written
        setResource(null);
        // Both references are cleared once written, so a later write or getLease no longer sees
        // the resource.
        setResourceBinary(null);
    }
}
