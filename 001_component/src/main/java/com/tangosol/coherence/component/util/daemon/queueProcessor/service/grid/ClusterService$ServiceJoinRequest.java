package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Hint: sent by a member to request joining a service.
 */
public class ClusterService$ServiceJoinRequest
        extends RequestMessage {
    private Map __m_MemberConfigMap;
    private int __m_ServiceId;
    private String __m_ServiceVersion;
    private static ListMap __mapChildren;
    
    static {
        // The child class map is built once per class load and shared by all instances through
        // get_ChildClasses.
        __initStatic();
    }
    
    // Default constructor
    public ClusterService$ServiceJoinRequest() {
        this(null, null, true);
    }
    
    // Initializing constructor
    public ClusterService$ServiceJoinRequest(String sName, Component compParent,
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
            // Type 20 identifies a service join request.
            setMessageType(20);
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
    
    /**
     * Static initializer
     */
    private static void __initStatic() {
        __mapChildren = new ListMap();
        {
            // "Poll" is the only registered child class.
            __mapChildren.put("Poll", ClusterService$ServiceJoinRequest$Poll.get_CLASS());
        }
    }
    
    // Accessor for the property "Description"
    /**
     * Getter for property Description.<p>
    * Hint: description of this component
     */
    public String getDescription() {
        return "ServiceId=" + getServiceId() + "\n" +
               "ServiceVersion=" + getServiceVersion() + "\n" + "MemberConfigMap=" +
               getMemberConfigMap();
    }
    
    // Accessor for the property "MemberConfigMap"
    /**
     * Getter for property MemberConfigMap.<p>
    * The user data associated w/the member's
    * service.
     */
    public Map getMemberConfigMap() {
        return __m_MemberConfigMap;
    }
    
    // Accessor for the property "ServiceId"
    /**
     * Getter for property ServiceId.<p>
    * Service Id.
     */
    public int getServiceId() {
        return __m_ServiceId;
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
            clz = Class.forName("com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$ServiceJoinRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    protected Map get_ChildClasses() {
        return __mapChildren;
    }
    
    public static Component get_Instance() {
        return new ClusterService$ServiceJoinRequest();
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
        // For an unknown service id the requester still gets a response, so its request completes,
        // but no member state changes.
        if (info == null) {
            ClusterService$ServiceUpdateResponse msg = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
            msg.respondTo(this);
            service.send(msg);
            return;
        }
    
        Member           member  = getFromMember();
        int              nMember = member.getId();
        String           sVersion= getServiceVersion();
        // The senior's current time is only a starting value; the loop below may raise it.
        long             lJoined = service.getTimestamp();
        Map              mapConfig = getMemberConfigMap();
        ServiceMemberSet setMember = info.getMemberSet();
    
        // ensure that the timestamp is always after the
        // timestamp of all current service members for that specific 
        // service
        for (Iterator iter = setMember.iterator(); iter.hasNext(); )
            {
            long lOld = setMember.getServiceJoined(((Member) iter.next()).getId());
            // The new join time ends up strictly later than that of every current member. For
            // example, a service time of 1000 with members joined at 1000 and 1005 gives 1006.
            if (lJoined <= lOld)
                {
                lJoined = lOld + 1;
                }
            }
    
        // add returns false for a member already in the set; in that case the stored version and
        // join time are kept.
        boolean fNew = setMember.add(member);
        if (fNew) {
            setMember.setServiceVersion(nMember, sVersion);
            setMember.setServiceJoined (nMember, lJoined);
        }
    
        // The service is notified even for a repeated join; fNew tells it whether the member was
        // actually added.
        service.onServiceJoined(info, member, mapConfig, fNew);
    
        // form a list of other members to notify
        MemberSet setOthers = service.getOthersMemberSet();
        // The requester is excluded, so ServiceJoined goes only to the other members.
        setOthers.remove(member);
    
        // notify other members
        ClusterService$ServiceJoined msg = (ClusterService$ServiceJoined) service.instantiateMessage("ServiceJoined");
    
        msg.setMemberId(nMember);
        msg.setServiceId(nService);
        msg.setServiceName(info.getServiceName());
        msg.setServiceType(info.getServiceType());
        msg.setServiceJoined(lJoined);
        msg.setServiceVersion(sVersion);
        msg.setMemberConfigMap(mapConfig);
        msg.setToMemberSet(setOthers);
    
        // The request is kept on the announcement but not serialized (the field is transient), so
        // only this member can link the two.
        msg.setJoinRequest(this);
    
        // register the notification with the service before sending it
        service.registerServiceJoined(msg);
    
        service.send(msg);
    }
    
    public void read(DataInputStream stream)
            throws IOException {
        // The id travels as an unsigned 16-bit value, so it must stay in the range 0 to 65535 to
        // survive writeShort and readUnsignedShort.
        setServiceId(stream.readUnsignedShort());
        setServiceVersion(stream.readUTF());
        // The config map is read with the generic object reader; anything other than a Map or null
        // fails the cast.
        setMemberConfigMap((Map) readObject(stream));
    }
    
    /**
     * Setter for property MemberConfigMap.<p>
    * The user data associated w/the member's
    * service.
     */
    public void setMemberConfigMap(Map map) {
        __m_MemberConfigMap = map;
    }
    
    /**
     * Setter for property ServiceId.<p>
    * Service Id.
     */
    public void setServiceId(int nId) {
        __m_ServiceId = nId;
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
        stream.writeShort(getServiceId());
        // writeUTF throws on a null version, and on one longer than 65535 encoded bytes.
        stream.writeUTF(getServiceVersion());
        writeObject(stream, getMemberConfigMap());
    }
}
