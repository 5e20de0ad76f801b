package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.MasterMemberSet;

/**
 * Discovery message (type 15) that carries the sender's senior member and its service version. A
 * running member uses it to add a sender it does not yet know.
 */
public class ClusterService$NewMemberWelcomeAnnounce
        extends com.tangosol.coherence.component.net.message.DiscoveryMessage {
    private com.tangosol.coherence.component.net.Member __m_SeniorMember;
    private String __m_ServiceVersion;

    // Default constructor
    public ClusterService$NewMemberWelcomeAnnounce() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$NewMemberWelcomeAnnounce(String sName,
            com.tangosol.coherence.Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties
        try {
            setMessageType(15);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }

    // Accessor for the property "Description"
    public String getDescription() {
        return "SeniorMember=" + getSeniorMember()
                + "\nServiceVersion=" + getServiceVersion();
    }

    // Accessor for the property "SeniorMember"
    public com.tangosol.coherence.component.net.Member getSeniorMember() {
        return __m_SeniorMember;
    }

    // Accessor for the property "ServiceVersion"
    public String getServiceVersion() {
        return __m_ServiceVersion;
    }

    // Accessor for the class
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberWelcomeAnnounce"
                    .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Accessor for a new instance of the class
    public static com.tangosol.coherence.Component get_Instance() {
        return new ClusterService$NewMemberWelcomeAnnounce();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared at the super level
    public void onReceived() {
        super.onReceived();

        ClusterService service = (ClusterService) getService();

        // dismiss the message if ClusterService has stopped running
        // or the message has been corrupted
        if (!service.isRunning() || isReadError()) {
            return;
        }

        Member memberFrom = getFromMember();

        // Only the announce, joining and joined states act on this message; every other state
        // ignores it.
        switch (service.getState()) {
            case ClusterService.STATE_ANNOUNCE:
            case ClusterService.STATE_JOINING:
            {
                // Before the joined state the sender is compared with the member this service is announcing
                // or requesting as, not with the final local member.
                Member memberThis = service.getState() == ClusterService.STATE_ANNOUNCE ?
                        service.getAnnounceMember() : service.getRequestMember();

                // Any other sender shows that a cluster already exists, so the broadcast counter
                // is reset.
                if (!memberThis.equals(memberFrom)) {
                    // the message comes from a member of an existing cluster
                    service.resetBroadcastCounter("the presence of an existing cluster", this);
                }
                break;
            }

            case ClusterService.STATE_JOINED:
            {
                Member memberThis = service.getThisMember();
                // A member's own broadcast is ignored.
                if (!memberThis.equals(memberFrom)) {
                    // only a sender unknown to this member (by id, by uid and
                    // among the recycled members) is considered
                    int idMember   = memberFrom.getId();
                    com.tangosol.util.UUID uidMember = memberFrom.getUid32();
                    MasterMemberSet setMember = service.getClusterMemberSet();
                    MemberSet setRecycled = setMember.getRecycleSet();
                    Member memberById = setMember.getMember(idMember);
                    Member memberByUid = setMember.getMember(uidMember);
                    Member memberRecycle = setRecycled.getMember(idMember);
                    // A sender already known by id, by uid, or by id among recycled members is
                    // never added again.
                    if (memberById   == null &&
                        memberByUid  == null &&
                        memberRecycle == null) {
                        // accept the sender only if its senior is our senior
                        // (current oldest or recycled)
                        Member memberSenior = getSeniorMember();
                        // The senior is matched either as the current oldest member or as the
                        // recycled member with the same id, so a welcome from another cluster's
                        // senior is not accepted.
                        if (memberSenior.equals(setMember.getOldestMember()) ||
                            memberSenior.equals(setRecycled.getMember(memberSenior.getId()))) {
                            service.ensureMember(memberFrom, getServiceVersion());
                        }
                    }
                }
                break;
            }
        }
    }

    // Declared at the super level
    public void read(java.io.DataInputStream stream)
            throws java.io.IOException {
        // The read order must mirror write: superclass fields, then the senior member, then the
        // version string.
        super.read(stream);

        ClusterService service = (ClusterService) get_Parent();
        // The senior member is instantiated through the parent, so get_Parent must be a
        // ClusterService at read time.
        Member memberSenior = service.instantiateMember();
        memberSenior.readExternal(stream);
        setSeniorMember(memberSenior);
        setServiceVersion(stream.readUTF());
    }

    // Accessor for the property "SeniorMember"
    public void setSeniorMember(com.tangosol.coherence.component.net.Member member) {
        __m_SeniorMember = member;
    }

    // Accessor for the property "ServiceVersion"
    public void setServiceVersion(String sVersion) {
        __m_ServiceVersion = sVersion;
    }

    // Declared at the super level
    public void write(java.io.DataOutputStream stream)
            throws java.io.IOException {
        super.write(stream);
        getSeniorMember().writeExternal(stream);
        stream.writeUTF(getServiceVersion());
    }

    // ---- class: com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$NewMemberWelcomeAnnounce
}
