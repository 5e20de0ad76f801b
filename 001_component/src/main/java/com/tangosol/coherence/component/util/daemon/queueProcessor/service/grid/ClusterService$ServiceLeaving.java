package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hint: announces that the sending member is leaving a service.
 */
public class ClusterService$ServiceLeaving
        extends Message {
    /**
     * Unlike the join messages, this is a plain Message, so the receiver sends no response.
     */
    private int __m_ServiceId;
    private long __m_ServiceJoined;
    
    // Default constructor
    public ClusterService$ServiceLeaving() {
        this(null, null, true);
    }
    
    // Initializing constructor
    public ClusterService$ServiceLeaving(String sName, Component compParent,
            boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }
    
    // This is an auto-generated method that initializes the children
    // and the properties of this and all super components
    public void __init() {
        // private initialization
        __initPrivate();
    
        // state initialization: public and protected properties
        try {
            // Type 22 identifies a service leaving announcement.
            setMessageType(22);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new WrapperException(e);
        }
    
        // signal the end of the initialization
        set_Constructed(true);
    }
    
    /**
     * Private initializer
     */
    protected void __initPrivate() {
        
        super.__initPrivate();
    }
    
    // Accessor for the property "Description"
    /**
     * Getter for property Description.<p>
    * Hint: description of this component
     */
    public String getDescription() {
        return "ServiceId=" + getServiceId();
    }
    
    // Accessor for the property "ServiceId"
    /**
     * Getter for property ServiceId.<p>
    * Service Id.
     */
    public int getServiceId() {
        return __m_ServiceId;
    }
    
    // Accessor for the property "ServiceJoined"
    /**
     * Getter for property ServiceJoined.<p>
    * The timestamp of that Member's entry to
    * the Service.
     */
    public long getServiceJoined() {
        return __m_ServiceJoined;
    }
    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$ServiceLeaving".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    public static Component get_Instance() {
        return new ClusterService$ServiceLeaving();
    }
    
    private final Component get_Module() {
        // return the parent component
        return get_Parent();
    }
    
    public void onReceived() {
        super.onReceived();
    
        ClusterService service = (ClusterService) getService();
        int            nService= getServiceId();
    
        ServiceInfo info = service.getServiceInfo(nService);
        // Leaving notices for an unknown service are logged and dropped.
        if (info == null) {
            // unknown service; ignore the message
            _trace("ClusterService$ServiceLeaving: " + "Unknown Service "
                   + nService, 4);
        }
        else {
            Member           member  = getFromMember();
            long             lJoined = getServiceJoined();
            ServiceMemberSet setMember = info.getMemberSet();
    
            if (setMember.contains(member)) {
                // compare joinedTimestamp to ensure that notification
                // corresponds to the current "incarnation"
                _assert(lJoined > 0);
                // The sender's join time must be positive. A notice whose time differs from the
                // stored one belongs to an earlier incarnation and is ignored.
                if (setMember.getServiceJoined(member.getId()) == lJoined) {
                    // Leaving only notifies the service; the member stays in the set until
                    // ServiceLeft removes it.
                    service.onServiceLeaving(info, member);
                }
            }
            else {
                _trace("ClusterService$ServiceLeaving: " + info.getServiceName()
                        + "; " + "Unknown " + member, 4);
            }
        }
    }
    
    public void read(DataInputStream stream)
            throws IOException {
        // The read order must mirror write: a 16-bit service id, then the 64-bit join time.
        setServiceId(stream.readUnsignedShort());
        setServiceJoined(stream.readLong());
    }
    
    /**
     * Setter for property ServiceId.<p>
    * Service Id.
     */
    public void setServiceId(int nId) {
        __m_ServiceId = nId;
    }
    
    /**
     * Setter for property ServiceJoined.<p>
    * The timestamp of that Member's entry to
    * the Service.
     */
    public void setServiceJoined(long ltJoined) {
        __m_ServiceJoined = ltJoined;
    }
    
    public void write(DataOutputStream stream)
            throws IOException {
        stream.writeShort(getServiceId());
        stream.writeLong(getServiceJoined());
    }
}
