package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.MasterMemberSet;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hint: sent by a junior member to the senior-most member to report
 *       a dead (culprit) member. The senior-most member answers with
 *       a "zombie" panic if it already knows the culprit to be dead.
 */
public class ClusterService$SeniorMemberPanic
        extends Message {
    /**
     * The culprit is set by the sender and is always written to the stream, so it must be non-null
     * before the message is sent.
     */
    private Member __m_CulpritMember;
    private boolean __m_Zombie;
    
    // Default constructor
    public ClusterService$SeniorMemberPanic() {
        // Passes true so that __init runs and the message type is set.
        this(null, null, true);
    }
    
    // Initializing constructor
    public ClusterService$SeniorMemberPanic(String sName, Component compParent,
            boolean fInit) {
        // Passes false so the superclass does not initialize itself here; __init below runs the
        // whole __initPrivate chain once, from the subclass.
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
            // Each message in this family has its own type number: 19 here, and 20 to 23 for the
            // service join and leave messages.
            setMessageType(19);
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
     * The "dead" member.
     */
    public Member getCulpritMember() {
        return __m_CulpritMember;
    }
    
    // Accessor for the property "Description"
    /**
     * Getter for property Description.<p>
    * Hint: description of this component
     */
    public String getDescription() {
        // " (zombie)" is appended only when the flag is set; otherwise only the culprit is shown.
        return "CulpritMember=" + getCulpritMember() + (isZombie() ? " (zombie)" : "");
    }
    
    public static Class get_CLASS() {
        Class clz;
        try {
            // The name already uses dots, so the replace leaves it unchanged; a failed lookup
            // surfaces as an Error rather than a checked exception.
            clz = Class.forName("com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$SeniorMemberPanic".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    public static Component get_Instance() {
        return new ClusterService$SeniorMemberPanic();
    }
    
    private final Component get_Module() {
        // return the parent component
        return get_Parent();
    }
    
    public boolean isZombie() {
        return __m_Zombie;
    }
    
    public void onReceived() {
        super.onReceived();
    
        ClusterService service = (ClusterService) getService();
        // Both conditions are needed: a running service that has not finished joining also drops
        // the panic.
        if (!service.isRunning()|| service.getState() != service.STATE_JOINED) {
            // ignore the message unless the service is running and joined
            return;
        }
    
        MasterMemberSet setMember = service.getClusterMemberSet();
        Member          memberThis= service.getThisMember();
        Member          memberFrom= getFromMember();
        Member          memberOldest = setMember.getOldestMember();
        Member          memberCulprit = getCulpritMember();
        // A non-null result means this member already considers the culprit dead; the senior and
        // junior branches below both depend on it.
        Member          memberDead = setMember.findDeadMember(memberCulprit);
        // The oldest member but the culprit: the senior once the culprit is out. A zombie panic
        // from it about the senior itself is the new senior's.
        Member          memberNext = null;
        for (java.util.Iterator iter = setMember.iterator(); iter.hasNext(); ) {
            Member member = (Member) iter.next();
            if (!member.equals(memberCulprit) && (memberNext == null || member.compareTo(memberNext) < 0)) {
                memberNext = member;
            }
        }
    
        // Roles are decided by reference comparison against the oldest member in this member's own
        // view of the cluster.
        if (memberThis == memberOldest) {
            // senior-most member receives the initial Panic
            service.addDynamicBroadcast(memberCulprit);
            if (memberDead == null) {
                // this is a "real" notification from a junior member
                _trace("Received panic from junior member " + memberFrom +
                       " caused by " + memberCulprit, 2);
            }
            else {
                // the culprit is already known to be dead; answer the
                // sender with a "zombie" panic
                ClusterService$SeniorMemberPanic msg = (ClusterService$SeniorMemberPanic) service.instantiateMessage("SeniorMemberPanic");
                msg.setCulpritMember(memberCulprit);
                msg.addToMember(memberFrom);
                // The zombie reply goes only to the reporting member, not to the whole cluster.
                msg.setZombie(true);
                service.send(msg);
            }
        }
        else if (memberFrom == memberOldest
                 || isZombie() && memberCulprit.equals(memberOldest) && memberFrom == memberNext) {
            // junior members receive the follow-up panic from the senior
    
            if (isZombie()) {
                // A junior that does not yet consider the culprit dead marks it dead and queues it
                // for recycling; if it is already dead, nothing changes.
                if (memberDead == null) {
                    memberCulprit.setDead(true);
                    setMember.getRecycleSet().add(memberCulprit);
                }
            }
            else {
                _trace("Received panic from senior " + memberFrom + " caused by "
                    + memberCulprit, 1);
    
                // A non-zombie panic from the senior makes this junior send a kill message
                // straight to the culprit.
                ClusterService$SeniorMemberKill msg = (ClusterService$SeniorMemberKill) service.instantiateMessage("SeniorMemberKill");
                msg.setToMember(memberCulprit);
                service.send(msg);
            }
        }
        else {
            // A panic from a member that is not the senior, received by a member that is not the
            // senior, is only logged and otherwise dropped.
            _trace("Deferring panic notification from " + memberFrom, 4);
        }
    }
    
    public void read(DataInputStream stream)
            throws IOException {
        // The read order must mirror write: the zombie flag first, then the culprit member.
        setZombie(stream.readBoolean());
    
        ClusterService service = (ClusterService) get_Parent();
        Member memberCulprit = service.instantiateMember();
        memberCulprit.readExternal(stream);
        setCulpritMember(memberCulprit);
    }
    
    /**
     * Setter for property CulpritMember.<p>
    * The "dead" member.
     * 
     * @see #getCulpritMember
     */
    public void setCulpritMember(Member member) {
        __m_CulpritMember = member;
    }
    
    public void setZombie(boolean fZombie) {
        __m_Zombie = fZombie;
    }
    
    public void write(DataOutputStream stream)
            throws IOException {
        stream.writeBoolean(isZombie());
        // A null culprit makes this throw NullPointerException, so setCulpritMember must be called
        // before sending.
        getCulpritMember().writeExternal(stream);
    }
}
