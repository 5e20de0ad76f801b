package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Hint: used by the senior service instance to announce the entry
 *       of a member into the service.
 */
public class ClusterService$ServiceJoined
        extends RequestMessage {
    /**
     * Transient and excluded from write, so on a receiving member this is always null.
     */
    private transient ClusterService$ServiceJoinRequest __m_JoinRequest;
    private Map __m_MemberConfigMap;
    private int __m_MemberId;
    private int __m_ServiceId;
    private long __m_ServiceJoined;
    private String __m_ServiceName;
    private String __m_ServiceType;
    private String __m_ServiceVersion;
    
    // Default constructor
    public ClusterService$ServiceJoined() {
        this(null, null, true);
    }
    
    // Initializing constructor
    public ClusterService$ServiceJoined(String sName, Component compParent,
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
            // Type 21 identifies a service join announcement.
            setMessageType(21);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new WrapperException(e);
        }
    
        // containment initialization: children
        _addChild(new ClusterService$ServiceJoined$Poll("Poll", this, true),
                "Poll");
    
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
        return "MemberId=" + getMemberId() + "\n" + "ServiceId=" + getServiceId() +
               "\n" + "ServiceName=" + getServiceName() + "\n" +
               "ServiceVersion=" + getServiceVersion() + "\n" + "ServiceJoined=" +
               getServiceJoined() + "\n" + "MemberConfigMap=" + getMemberConfigMap();
    }
    
    // Accessor for the property "JoinRequest"
    /**
     * Getter for property JoinRequest.<p>
    * The corresponding join request that requested ServiceJoined Info
     */
    public ClusterService$ServiceJoinRequest getJoinRequest() {
        return __m_JoinRequest;
    }
    
    // Accessor for the property "MemberConfigMap"
    /**
     * Getter for property MemberConfigMap.<p>
    * The user data associated w/the Member's
    * service.
     */
    public Map getMemberConfigMap() {
        return __m_MemberConfigMap;
    }
    
    // Accessor for the property "MemberId"
    /**
     * Getter for property MemberId.<p>
    * Member Id.
     */
    public int getMemberId() {
        return __m_MemberId;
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
    
    // Accessor for the property "ServiceName"
    /**
     * Getter for property ServiceName.<p>
    * The name of the service.
     */
    public String getServiceName() {
        return __m_ServiceName;
    }
    
    // Accessor for the property "ServiceType"
    /**
     * Getter for property ServiceType.<p>
    * The type of the service.
     */
    public String getServiceType() {
        return __m_ServiceType;
    }
    
    // Accessor for the property "ServiceVersion"
    /**
     * Getter for property ServiceVersion.<p>
    * The version of the service.
     */
    public String getServiceVersion() {
        return __m_ServiceVersion;
    }
    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$ServiceJoined".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    public static Component get_Instance() {
        return new ClusterService$ServiceJoined();
    }
    
    private final Component get_Module() {
        // return the parent component
        return get_Parent();
    }
    
    public void onReceived() {
        super.onReceived();
    
        ClusterService service = (ClusterService) getService();
        int            nMember= getMemberId();
    
        // An unknown member id skips every update, but the response below is still sent, so the
        // sender's request always completes.
        Member member = service.getClusterMemberSet().getMember(nMember);
        if (member == null) {
            // the member is not known to the cluster; ignore the message
            _trace("ClusterService$ServiceJoined: " + getServiceName()
                    + "; Unknown Member " + nMember, 4);
        }
        else {
            // Unlike the leave handlers, this path can register a service it has not seen before,
            // using the name and type carried in the message.
            ServiceInfo info = service.ensureServiceInfo(
                    getServiceId(), getServiceName(), getServiceType());
    
            ServiceMemberSet setMember = info.getMemberSet();
            long             lJoined   = getServiceJoined();
            boolean          fNew      = true;
    
            if (setMember.contains(member)) {
                // a different join timestamp means a newer incarnation of the
                // member's service; remove the old one and notify the service
                long lJoinedOld = setMember.getServiceJoined(member.getId());
                // An equal timestamp means a repeated announcement of the same incarnation: the
                // set is left as is, and the service is told the member is not new.
                if (lJoined == lJoinedOld) {
                    fNew = false;
                }
                else {
                    // A differing timestamp must be newer. The senior guarantees this by making
                    // every join time larger than all existing ones.
                    _assert(lJoined > lJoinedOld);
    
                    // The old incarnation is removed, and reported as left with its old timestamp,
                    // before the new one is added.
                    setMember.remove(member);
                    service.onServiceLeft(info, member, lJoinedOld);
                }
            }
            if (fNew) {
                setMember.add(member);
                // Version and join time are recorded only after add, and only for a new
                // incarnation.
                setMember.setServiceVersion(nMember, getServiceVersion());
                setMember.setServiceJoined (nMember, lJoined);
            }
    
            // The service is notified on every accepted announcement, including duplicates, with
            // fNew telling them apart.
            service.onServiceJoined(info, member, getMemberConfigMap(), fNew);
        }
    
        // Reached on every path, including an unknown member, so a response is always sent.
        ClusterService$ServiceUpdateResponse msg = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
        msg.respondTo(this);
        service.send(msg);
    }
    
    public void read(DataInputStream stream)
            throws IOException {
        // The read order must mirror write exactly. Member and service ids are unsigned 16-bit
        // values, from 0 to 65535.
        setMemberId (stream.readUnsignedShort());
        setServiceId(stream.readUnsignedShort());
        setServiceName(stream.readUTF());
        setServiceType(stream.readUTF());
        setServiceVersion(stream.readUTF());
        setServiceJoined(stream.readLong());
        setMemberConfigMap((Map) readObject(stream));
    }
    
    /**
     * Setter for property JoinRequest.<p>
    * The corresponding join request that requested ServiceJoined Info
     */
    public void setJoinRequest(ClusterService$ServiceJoinRequest pJoinRequest) {
        __m_JoinRequest = pJoinRequest;
    }
    
    /**
     * Setter for property MemberConfigMap.<p>
    * The user data associated w/the Member's
    * service.
     */
    public void setMemberConfigMap(Map map) {
        __m_MemberConfigMap = map;
    }
    
    /**
     * Setter for property MemberId.<p>
    * Member Id.
     */
    public void setMemberId(int pMemberId) {
        __m_MemberId = pMemberId;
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
    public void setServiceJoined(long lMillis) {
        __m_ServiceJoined = lMillis;
    }
    
    /**
     * Setter for property ServiceName.<p>
    * The name of the service.
     */
    public void setServiceName(String sName) {
        __m_ServiceName = sName;
    }
    
    /**
     * Setter for property ServiceType.<p>
    * The type of the service.
     */
    public void setServiceType(String pServiceType) {
        __m_ServiceType = pServiceType;
    }
    
    /**
     * Setter for property ServiceVersion.<p>
    * The version of the service.
     */
    public void setServiceVersion(String sVersion) {
        __m_ServiceVersion = sVersion;
    }
    
    public void write(DataOutputStream stream)
            throws IOException {
        // writeShort keeps only the low 16 bits, so ids above 65535 would not read back as the
        // same value.
        stream.writeShort(getMemberId());
        stream.writeShort(getServiceId());
        stream.writeUTF(getServiceName());
        stream.writeUTF(getServiceType());
        stream.writeUTF(getServiceVersion());
        stream.writeLong(getServiceJoined());
        writeObject(stream, getMemberConfigMap());
    }
}
