package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Request asking the receiver to look up or assign the id of a named service. The answer is a
 * ServiceRegister carrying the id and the type in force for that name.
 */
public class ClusterService$ServiceRegisterRequest
        extends RequestMessage {
    // Fields declarations
    private String __m_ServiceName;
    private String __m_ServiceType;

    // Default constructor
    public ClusterService$ServiceRegisterRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$ServiceRegisterRequest(String sName, Component compParent, boolean fInit) {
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
            setMessageType(25);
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

    // Static initialization of the child classes
    private static void __initStatic() {
        // children initialization
        __mapChildren = new ListMap();
        {
            ListMap children = __mapChildren;
            children.put("Poll", ClusterService$ServiceRegisterRequest$Poll.get_CLASS());
        }
    }

    // Accessor for the property "Description"
    public String getDescription() {
        return new StringBuffer(("ServiceName=")).append(getServiceName()).toString();
    }

    // Accessor for the property "ServiceName"
    public String getServiceName() {
        return __m_ServiceName;
    }

    // Accessor for the property "ServiceType"
    public String getServiceType() {
        return __m_ServiceType;
    }

    // Static initializer
    static {
        __initStatic();
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceRegisterRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Accessor for the property "ChildClasses"
    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    // Factory default
    public static Component get_Instance() {
        return new ClusterService$ServiceRegisterRequest();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    // onReceived event
    public void onReceived() {
        super.onReceived();

        ClusterService             service = (ClusterService) getService();
        String                     sName   = getServiceName();
        String                     sType   = getServiceType();
        ClusterService$ServiceRegister msg     = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
        msg.setServiceName(sName);

        // A negative index means the name is unknown here. The new id is then the current info
        // count, so with 3 infos the new service gets id 3.
        int nId = service.indexOfService(sName);
        if (nId < 0) {
            // there is no such service registered; register one
            nId = service.getServiceInfoCount();

            // create and register a ServiceInfo on this member right away
            service.ensureServiceInfo(nId, sName, sType);

            // A new service takes the requested type. An existing one keeps its registered type,
            // whatever the requester asked for.
            msg.setServiceType(sType);

            // send the registration to all other members except the requestor
            MemberSet setOthers = service.getOthersMemberSet();
            // The requester is left out of the broadcast; it is the member this request came from.
            setOthers.remove(getFromMember());
            // With other members present, no reply goes to the requester here. The outgoing
            // message carries this request through setRegisterRequest, and the method returns
            // early. With no others, control falls through to the direct reply below.
            if (!setOthers.isEmpty()) {
                msg.setToMemberSet(setOthers);
                msg.setServiceId(nId);
                msg.setRegisterRequest(this);
                service.send(msg);
                return;
            }
        } else {
            // service is already registered; use the registered service type
            msg.setServiceType(service.getServiceInfo(nId).getServiceType());
        }

        // Reached for an already registered service, or when the requester is the only other
        // member. The id is set before the message is sent.
        msg.respondTo(this);
        msg.setServiceId(nId);
        service.send(msg);
    }

    public void read(DataInputStream stream)
            throws IOException {
        // Order matches write: name, then type. Both go through writeUTF, so neither may be null
        // when sent.
        setServiceName(stream.readUTF());
        setServiceType(stream.readUTF());
    }

    // Accessor for the property "ServiceName"
    public void setServiceName(String sName) {
        __m_ServiceName = sName;
    }

    public void setServiceType(String pServiceType) {
        __m_ServiceType = pServiceType;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(getServiceName());
        stream.writeUTF(getServiceType());
    }

    /**
     * Property ChildClasses
     *
     */
    private static com.tangosol.util.ListMap __mapChildren;
}
