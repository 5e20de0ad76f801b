package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message telling members to record a service's id, name and type. A receiver records the info,
 * then answers with a ServiceUpdateResponse.
 */
public class ClusterService$ServiceRegister
        extends RequestMessage {
    // Fields declarations
    private transient ClusterService$ServiceRegisterRequest __m_RegisterRequest;
    private int __m_ServiceId;
    private String __m_ServiceName;
    private String __m_ServiceType;

    // Default constructor
    public ClusterService$ServiceRegister() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$ServiceRegister(String sName, Component compParent, boolean fInit) {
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
            setMessageType(24);
        } catch (Exception e) {
            throw new WrapperException(e);
        }

        // containment initialization: children
        _addChild(new ClusterService$ServiceRegister$Poll("Poll", this, true), "Poll");

        // signal the end of the initialization
        set_Constructed(true);
    }

    // private initializer
    protected void __initPrivate() {

        // state initialization: private properties
        super.__initPrivate();
    }

    // Accessor for the property "Description"
    public String getDescription() {
        return new StringBuffer(("ServiceId=")).append(getServiceId()).append("\nServiceName=").append(getServiceName()).toString();
    }

    // Accessor for the property "RegisterRequest"
    public ClusterService$ServiceRegisterRequest getRegisterRequest() {
        return __m_RegisterRequest;
    }

    // Accessor for the property "ServiceId"
    public int getServiceId() {
        return __m_ServiceId;
    }

    // Accessor for the property "ServiceName"
    public String getServiceName() {
        return __m_ServiceName;
    }

    // Accessor for the property "ServiceType"
    public String getServiceType() {
        return __m_ServiceType;
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceRegister".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Factory default
    public static Component get_Instance() {
        return new ClusterService$ServiceRegister();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    // onReceived event
    public void onReceived() {
        super.onReceived();

        ClusterService                   service = (ClusterService) getService();
        // The info is recorded before the reply is built, so by the time the reply is sent this
        // member already knows the service.
        service.ensureServiceInfo(getServiceId(), getServiceName(), getServiceType());
        ClusterService$ServiceUpdateResponse msg     = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
        msg.respondTo(this);
        service.send(msg);
    }

    public void read(DataInputStream stream)
            throws IOException {
        // Fields are read in the order write puts them out: id, name, type. The id travels as 16
        // bits and is read back unsigned, so only ids 0..65535 survive the trip; for example 70000
        // arrives as 4464.
        setServiceId(stream.readUnsignedShort());
        setServiceName(stream.readUTF());
        setServiceType(stream.readUTF());
    }

    // Setter for property "RegisterRequest"
    public void setRegisterRequest(ClusterService$ServiceRegisterRequest msgRequest) {
        // RegisterRequest is transient and is neither written nor read, so only the member that
        // sets it ever holds it.
        __m_RegisterRequest = msgRequest;
    }

    // Accessor for the property "ServiceId"
    public void setServiceId(int nId) {
        __m_ServiceId = nId;
    }

    // Accessor for the property "ServiceName"
    public void setServiceName(String sName) {
        __m_ServiceName = sName;
    }

    // Accessor for the property "ServiceType"
    public void setServiceType(String sType) {
        __m_ServiceType = sType;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        // writeShort keeps only the low 16 bits of the id; see read for the allowed range.
        stream.writeShort(getServiceId());
        // Name and type must not be null, since writeUTF throws a NullPointerException on null.
        stream.writeUTF(getServiceName());
        stream.writeUTF(getServiceType());
    }
}
