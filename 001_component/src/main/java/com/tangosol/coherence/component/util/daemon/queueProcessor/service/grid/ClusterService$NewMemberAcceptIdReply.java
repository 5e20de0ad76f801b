/*
 * Carries a list of cluster members, each paired with a service version string, plus a list of
 * service id, name and type triples, between cluster service instances. The Member and
 * ServiceVersion arrays are parallel by index, as are ServiceId, ServiceName and ServiceType, and
 * each count is the length of the first array of its group. write and read use the same layout: an
 * unsigned-short member count with each externalized member followed by its version, then an
 * unsigned-short service count with each id, name and type. On receipt, every listed member's
 * version must equal the local service version before members and service infos are registered and
 * a NewMemberWelcomeRequest is sent to the other members.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ClusterService$NewMemberAcceptIdReply
        extends Message {

    // Fields declarations
    private Member[] __m_Member;
    private transient int __m_MemberCount;
    private transient int __m_ServiceCount;
    /**
     * Its length defines ServiceCount; ServiceName and ServiceType hold the name and type for the
     * id at the same index, so all three must be at least this long.
     */
    private int[] __m_ServiceId;
    private String[] __m_ServiceName;
    private String[] __m_ServiceType;
    /**
     * Parallel to the Member array: entry i is the version announced for member i, and write and
     * onReceived index it up to the member count.
     */
    private String[] __m_ServiceVersion;

    // Default constructor
    public ClusterService$NewMemberAcceptIdReply() {
        // Passing fInit as true makes this constructor run __init, unlike the initializing
        // constructor when it is called with false.
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$NewMemberAcceptIdReply(
            String sName,
            Component compParent,
            boolean fInit) {
        // The superclass is built with fInit false, so initialization runs only once, here, after
        // this class's state is in place.
        super(sName, compParent, false);

        if (fInit) {
            __init();
        }
    }

    @Override
    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties
        try {
            // Any exception from the setter is rethrown unchecked as WrapperException, so
            // construction fails instead of producing a half-initialized message.
            setMessageType(6);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // private initializer
    @Override
    protected void __initPrivate() {
        // state initialization: private properties
        super.__initPrivate();
    }

    // Getter for virtual constant Description
    public String getDescription() {
        // Produces, for example, "MemberCount=2\nMember/ServiceVersion=[m1/v1,
        // m2/v2]\nServiceCount=1\nServiceId/ServiceName=[3/name]"; service types are not included.
        StringBuffer sb = new StringBuffer();
        int cMembers = this.getMemberCount();
        int cServices = this.getServiceCount();

        sb.append("MemberCount=").append(cMembers)
                .append("\nMember/ServiceVersion=[");
        for (int i = 0; i < cMembers; ++i) {
            // The separator goes only before the second and later entries, so a list with one
            // entry has no comma.
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.getMember(i))
                    .append('/')
                    .append(this.getServiceVersion(i));
        }
        sb.append("]\nServiceCount=").append(cServices)
                .append("\nServiceId/ServiceName=[");
        for (int i = 0; i < cServices; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.getServiceId(i))
                    .append('/')
                    .append(this.getServiceName(i));
        }
        sb.append(']');

        return sb.toString();
    }

    // Accessor for the property "Member"
    public Member[] getMember() {
        return __m_Member;
    }

    // Accessor for the property "Member"
    public Member getMember(int i) {
        return this.getMember()[i];
    }

    // Virtual property MemberCount (int)
    public int getMemberCount() {
        Object[] ao = this.getMember();
        // A null array counts as zero, which is the state left by read when the stream carries no
        // members.
        return ao == null ? 0 : ao.length;
    }

    // Virtual property ServiceCount (int)
    public int getServiceCount() {
        int[] anId = this.getServiceId();
        // ServiceCount comes only from the id array, so name and type arrays shorter than it fail
        // with an index error in write or onReceived.
        return anId == null ? 0 : anId.length;
    }

    // Accessor for the property "ServiceId"
    public int[] getServiceId() {
        return __m_ServiceId;
    }

    // Accessor for the property "ServiceId"
    public int getServiceId(int i) {
        return this.getServiceId()[i];
    }

    // Accessor for the property "ServiceName"
    public String[] getServiceName() {
        return __m_ServiceName;
    }

    // Accessor for the property "ServiceName"
    public String getServiceName(int i) {
        return this.getServiceName()[i];
    }

    // Accessor for the property "ServiceType"
    public String[] getServiceType() {
        return __m_ServiceType;
    }

    // Accessor for the property "ServiceType"
    public String getServiceType(int i) {
        return this.getServiceType()[i];
    }

    // Accessor for the property "ServiceVersion"
    public String[] getServiceVersion() {
        return __m_ServiceVersion;
    }

    // Accessor for the property "ServiceVersion"
    public String getServiceVersion(int i) {
        return this.getServiceVersion()[i];
    }

    public static Class get_CLASS() {
        try {
            // The slash-separated name is turned into a dotted binary name for Class.forName; a
            // missing class is rethrown as NoClassDefFoundError.
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberAcceptIdReply".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            // re-throw as a runtime exception
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new ClusterService$NewMemberAcceptIdReply();
    }

    /**
     * Getter for property _Module.
     */
    private final Component get_Module() {
        return this.get_Parent();
    }

    // Declared at the super level
    public void onReceived() {
        // The superclass handling runs before any member or service information is applied.
        super.onReceived();

        ClusterService          service    = (ClusterService) this.getService();
        service.getClusterMemberSet();
        String                  sVersionThis = service.getServiceVersion();
        String[]                asVersion;
        int                     cMembers;
        int                     cServices;
        
        cMembers = this.getMemberCount();
        if (cMembers > 0)
            {
            Member[] aMember = this.getMember();
            asVersion = this.getServiceVersion();
            for (int i = 0; i < cMembers; ++i)
                {
                Member memberOther = aMember[i];
                String sVersion = asVersion[i];
                // A mismatch at any index aborts the whole reply: the sender, not the listed
                // member, is reported rejected with code -2 and EventDeathException stops
                // processing. Members before that index have already been ensured, while later
                // members and all service infos are not applied and no welcome is sent.
                if (!Base.equals(sVersionThis, sVersion))
                    {
                    service.onMemberRejected(-2, this.getFromMember());
                    throw new EventDeathException("Version mismatch");
                    }
                // The member is registered together with the version it was announced with.
                service.ensureMember(memberOther, sVersion);
                }
            }
        
        cServices = this.getServiceCount();
        if (cServices > 0)
            {
            int[] anServiceId = this.getServiceId();
            String[] asServiceName = this.getServiceName();
            String[] asServiceType = this.getServiceType();
            for (int i = 0; i < cServices; ++i)
                {
                // Each triple is applied by index, so the name and type arrays must line up with
                // the id array.
                service.ensureServiceInfo(anServiceId[i], asServiceName[i], asServiceType[i]);
                }
            }
        
        // acknowledge the accept
        ClusterService$NewMemberWelcomeRequest msg = (ClusterService$NewMemberWelcomeRequest)service.instantiateMessage("NewMemberWelcomeRequest");
        // Reached only when every listed version matched; the welcome goes to the service's others
        // member set rather than back to the sender alone.
        msg.setToMemberSet(service.getOthersMemberSet());
        service.send(msg);
    }

    // Declared at the super level
    public void read(DataInputStream stream)
            throws IOException {
        // read depends on the parent being a ClusterService, because members are instantiated
        // through it before they read their own state.
        ClusterService service = (ClusterService)get_Parent();

        // read the member set
        int cMembers = stream.readUnsignedShort();
        // With a count of zero nothing is assigned, so the arrays keep their previous values,
        // which are null on a fresh message.
        if (cMembers > 0)
            {
            Member[] aMember = new Member[cMembers];
            String[] asVersion = new String[cMembers];
            for (int i = 0; i < cMembers; i++)
                {
                Member member = service.instantiateMember();
                member.readExternal(stream);
                aMember[i] = member;
                // The version uses ExternalizableHelper.readUTF while service names and types use
                // the stream's own readUTF; write makes the same choice for each field, so the two
                // methods must change together.
                asVersion[i] = ExternalizableHelper.readUTF(stream);
                }
            this.setMember(aMember);
            this.setServiceVersion(asVersion);
            }

        // read the service ids
        int cServices = stream.readUnsignedShort();
        if (cServices > 0)
            {
            int[] anServiceId = new int[cServices];
            String[] asServiceName = new String[cServices];
            String[] asServiceType = new String[cServices];
            for (int i = 0; i < cServices; i++)
                {
                // Ids are read unsigned, range 0 to 65535; an id of 40000 written by writeShort as
                // its low 16 bits reads back as 40000.
                anServiceId  [i] = stream.readUnsignedShort();
                asServiceName[i] = stream.readUTF();
                asServiceType[i] = stream.readUTF();
                }
            this.setServiceId(anServiceId);
            this.setServiceName(asServiceName);
            this.setServiceType(asServiceType);
            }
    }

    // Accessor for the property "Member"
    public void setMember(int i, Member member) {
        // The indexed setters write into an existing array, so it must already be sized, for
        // example by setMemberCount, or they fail.
        this.getMember()[i] = (member);
    }

    // Accessor for the property "Member"
    public void setMember(Member[] aMember) {
        __m_Member = aMember;
    }

    // Virtual property MemberCount
    public void setMemberCount(int c) {
        // resize the internal arrays
        Member[] aOldMbr = this.getMember();
        int      cOldMbrs = aOldMbr == null ? 0 : aOldMbr.length;
        // The array is replaced only when its length differs; the first min(c, old) entries are
        // kept. Resizing from 3 to 5 keeps 3 members and adds 2 null slots, while 5 to 2 drops the
        // last 3.
        if (c != cOldMbrs)
            {
            Member[] aNewMbr = new Member[c];
            if (cOldMbrs > 0)
                {
                System.arraycopy(aOldMbr, 0, aNewMbr, 0, Math.min(c, cOldMbrs));
                }
            this.setMember(aNewMbr);
            }
        
        // resize the internal arrays
        String[] asOldVer = this.getServiceVersion();
        int      cOldVers = asOldVer == null ? 0 : asOldVer.length;
        // The version array is resized on its own check, so both arrays end at length c even if
        // their lengths differed before.
        if (c != cOldVers)
            {
            String[] asNewVer = new String[c];
            if (cOldVers > 0)
                {
                System.arraycopy(asOldVer, 0, asNewVer, 0, Math.min(c, cOldVers));
                }
            this.setServiceVersion(asNewVer);
            }
    }

    // Virtual property ServiceCount
    public void setServiceCount(int c) {
        // resize the internal arrays
        int[] anOldId  = this.getServiceId();
        int   cOldIds  = anOldId  == null ? 0 : anOldId.length;
        // New slots in the int array start at 0, and the name and type arrays below are brought to
        // the same length c.
        if (c != cOldIds)
            {
            int[] anNewId  = new int[c];
            if (cOldIds > 0)
                {
                System.arraycopy(anOldId, 0, anNewId, 0, Math.min(c, cOldIds));
                }
            this.setServiceId(anNewId);
            }
        
        // resize the internal arrays
        String[] asOldName  = this.getServiceName();
        int      cOldNames  = asOldName  == null ? 0 : asOldName.length;
        if (c != cOldNames)
            {
            String[] asNewName  = new String[c];
            if (cOldNames > 0)
                {
                System.arraycopy(asOldName, 0, asNewName, 0, Math.min(c, cOldNames));
                }
            this.setServiceName(asNewName);
            }
        
        // resize the internal arrays
        String[] asOldType  = this.getServiceType();
        int      cOldTypes  = asOldType  == null ? 0 : asOldType.length;
        if (c != cOldTypes)
            {
            String[] asNewType  = new String[c];
            if (cOldTypes > 0)
                {
                System.arraycopy(asOldType, 0, asNewType, 0, Math.min(c, cOldTypes));
                }
            this.setServiceType(asNewType);
            }
    }

    // Accessor for the property "ServiceId"
    public void setServiceId(int i, int serviceId) {
        this.getServiceId()[i] = serviceId;
    }

    // Accessor for the property "ServiceId"
    public void setServiceId(int[] anServiceId) {
        __m_ServiceId = anServiceId;
    }

    // Accessor for the property "ServiceName"
    public void setServiceName(int i, String sName) {
        this.getServiceName()[i] = (sName);
    }

    // Accessor for the property "ServiceName"
    public void setServiceName(String[] asName) {
        __m_ServiceName = asName;
    }

    // Accessor for the property "ServiceType"
    public void setServiceType(int i, String sType) {
        this.getServiceType()[i] = (sType);
    }

    // Accessor for the property "ServiceType"
    public void setServiceType(String[] asType) {
        __m_ServiceType = asType;
    }

    // Accessor for the property "ServiceVersion"
    public void setServiceVersion(int i, String sVersion) {
        this.getServiceVersion()[i] = (sVersion);
    }

    // Accessor for the property "ServiceVersion"
    public void setServiceVersion(String[] asVersion) {
        __m_ServiceVersion = asVersion;
    }

    // Declared at the super level
    public void write(DataOutputStream stream)
            throws IOException {
        // write the member set
        int cMembers = this.getMemberCount();
        // Only the low 16 bits are written, so the count must be at most 65535 to match
        // readUnsignedShort in read.
        stream.writeShort(cMembers);
        // When there are no members the body is skipped, so a null version array is then allowed.
        if (cMembers > 0)
            {
            Member[] aMember      = this.getMember();
            String[] asVersion = this.getServiceVersion();
            for (int i = 0; i < cMembers; i++)
                {
                // Each member is followed by its version, so the version array must be non-null
                // and at least as long as the member array.
                aMember[i].writeExternal(stream);
                ExternalizableHelper.writeUTF(stream, asVersion[i]);
                }
            }
        
        // write the service ids
        int cServices = this.getServiceCount();
        stream.writeShort(cServices);
        if (cServices > 0)
            {
            int[] anServiceId   = this.getServiceId();
            String[] asServiceName = this.getServiceName();
            String[] asServiceType = this.getServiceType();
            for (int i = 0; i < cServices; i++)
                {
                // Each id is written in 16 bits, followed by its name and type, the same order
                // read consumes them.
                stream.writeShort(anServiceId[i]);
                stream.writeUTF(asServiceName[i]);
                stream.writeUTF(asServiceType[i]);
                }
            }
    }
}
