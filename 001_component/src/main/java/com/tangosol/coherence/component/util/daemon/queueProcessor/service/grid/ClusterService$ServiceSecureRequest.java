/*
 * Defines a cluster-service request (message type 28) that carries an opaque request-info object
 * and is answered with a ServiceUpdateResponse. On receipt, the handler compares whether security
 * is enabled on this node with what the sender sent. From that it accepts, rejects with a
 * SecurityException, echoes back a read failure, or passes the payload to
 * Security.processSecureRequest. read() never throws on a bad payload: it stores the caught
 * Throwable as the request info, and onReceived then treats that Throwable as a rejection. write()
 * and read() both carry only the request info, through writeObject/readObject.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Security;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class ClusterService$ServiceSecureRequest
        extends RequestMessage {
    // Fields declarations
    private Object __m_RequestInfo;

    // Default constructor
    public ClusterService$ServiceSecureRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$ServiceSecureRequest(String sName, Component compParent, boolean fInit) {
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
            setMessageType(28);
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
            // The child map is built once, in the static initializer, and every instance shares it
            // through get_ChildClasses.
            ListMap children = __mapChildren;
            children.put("Poll", ClusterService$ServiceSecureRequest$Poll.get_CLASS());
        }
    }

    // Accessor for the property "RequestInfo"
    public Object getRequestInfo() {
        return __m_RequestInfo;
    }

    // Static initializer
    static {
        __initStatic();
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceSecureRequest".replace('/', '.'));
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
        return new ClusterService$ServiceSecureRequest();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    // onReceived event
    public void onReceived() {
        super.onReceived();

        ClusterService                     service     = (ClusterService) getService();
        ClusterService$ServiceUpdateResponse msgResponse = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
        Security                    security    = Security.getInstance();
        Member                      memberFrom  = getFromMember();
        Object                      oRequest    = getRequestInfo();
        Object oResponse;
        // Outcomes by case: security off and no request info gives Boolean.TRUE; security off with
        // request info gives a SecurityException; security on and no request info gives a
        // SecurityException; security on with a Throwable echoes that Throwable; otherwise the
        // result of processSecureRequest is used.
        if (security == null) {
            // security is disabled at this node
            if (oRequest == null) {
                // accept; security is disabled at the sender as well
                oResponse = Boolean.TRUE;
            } else {
                // reject
                _trace("Rejecting a secure request from " + memberFrom
                        + " due to disabled security at this node", 2);
                oResponse = new SecurityException("Request is rejected"
                        + " due to disabled security at " + service.getThisMember());
            }
        } else {
            // security is enabled at this node
            if (oRequest == null) {
                // reject
                _trace("Security is disabled at " + memberFrom, 2);
                oResponse = new SecurityException("Request is rejected"
                        + " due to enabled security at " + service.getThisMember());
            } else if (oRequest instanceof Throwable) {
                // reject
                _trace("Received an incompatible SecureRequest from "
                        + memberFrom + "; reason=" + oRequest, 2);
                // A Throwable here can only come from read() failing to deserialize the payload,
                // so the sender gets that failure back as the response value.
                oResponse = oRequest;
            } else {
                // process
                oResponse = security.processSecureRequest(service, memberFrom, oRequest);
            }
        }

        // Every branch above sets oResponse, so exactly one response goes back, tied to this
        // request by respondTo.
        msgResponse.setValue(oResponse);
        msgResponse.respondTo(this);
        service.send(msgResponse);
    }

    public void read(DataInputStream stream)
            throws IOException {
        try {
            // Catching Throwable, not just IOException, means a payload that cannot be
            // deserialized or loaded still leaves the message usable, and onReceived turns it into
            // a rejection.
            setRequestInfo(readObject(stream));
        } catch (Throwable e) {
            // report any deserialization problem as the request info
            setRequestInfo(e);
        }
    }

    // Accessor for the property "RequestInfo"
    public void setRequestInfo(Object oInfo) {
        __m_RequestInfo = oInfo;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        // A null request info is written as is, and the receiver reads the resulting null as a
        // sign that security is disabled at the sender.
        writeObject(stream, getRequestInfo());
    }

    /**
     * Property ChildClasses
     *
     */
    private static com.tangosol.util.ListMap __mapChildren;
}
