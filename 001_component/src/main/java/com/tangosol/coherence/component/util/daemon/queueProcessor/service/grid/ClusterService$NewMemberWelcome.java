package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;

/**
 * Welcome message (type 14) that carries the sender's uid and a list of services as six parallel
 * arrays indexed alike. On receipt, the sender is registered with each listed service. All six
 * arrays must have the same length, since the count is taken from ServiceId alone.
 */
public class ClusterService$NewMemberWelcome
        extends com.tangosol.coherence.component.net.Message {
    private com.tangosol.util.UUID __m_FromMemberUid;
    private java.util.Map __m_MemberConfigMap;
    private int __m_ServiceCount;
    private int[] __m_ServiceId;
    private long[] __m_ServiceJoined;
    private boolean[] __m_ServiceLeaving;
    private String[] __m_ServiceName;
    private String[] __m_ServiceType;
    private String[] __m_ServiceVersion;

    // Default constructor
    public ClusterService$NewMemberWelcome() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$NewMemberWelcome(String sName,
            com.tangosol.coherence.Component compParent, boolean fInit) {
        // The superclass is passed false so that it does not initialize; this class runs __init
        // itself when fInit is true, which avoids initializing twice.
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
            setMessageType(14);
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
        StringBuffer sb = new StringBuffer();
        int cServices = getServiceCount();
        sb.append("FromMemberUid=").append(getFromMemberUid()).
                append(", ServiceCount=").append(cServices).
                append("\nServiceId/ServiceName/ServiceVersion/ServiceLeaving=[");
        // ServiceJoined is epoch milliseconds and is rendered here as a Date.
        for (int i = 0; i < cServices; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(getServiceId(i)).
                    append('/').append(getServiceName(i)).
                    append('/').append(getServiceVersion(i)).
                    append('/').append(new java.util.Date(getServiceJoined(i))).
                    append('/').append(isServiceLeaving(i));
        }
        sb.append(']');
        return sb.toString();
    }

    // Accessor for the property "FromMemberUid"
    public com.tangosol.util.UUID getFromMemberUid() {
        return __m_FromMemberUid;
    }

    /** The sender's configuration map (for instance, where its TCP ring listens). */
    public java.util.Map getMemberConfigMap() {
        return __m_MemberConfigMap;
    }

    // Accessor for the property "ServiceCount"
    public int getServiceCount() {
        int[] anId = getServiceId();
        // The count is derived from ServiceId only: a null array gives 0, and a three-element
        // array gives 3 no matter what the other arrays hold.
        return anId == null ? 0 : anId.length;
    }

    // Accessor for the property "ServiceId"
    public int[] getServiceId() {
        return __m_ServiceId;
    }

    // Accessor for the property "ServiceId" (element)
    public int getServiceId(int i) {
        return getServiceId()[i];
    }

    // Accessor for the property "ServiceJoined"
    public long[] getServiceJoined() {
        return __m_ServiceJoined;
    }

    // Accessor for the property "ServiceJoined" (element)
    public long getServiceJoined(int i) {
        return getServiceJoined()[i];
    }

    // Accessor for the property "ServiceName"
    public String[] getServiceName() {
        return __m_ServiceName;
    }

    // Accessor for the property "ServiceName" (element)
    public String getServiceName(int i) {
        return getServiceName()[i];
    }

    // Accessor for the property "ServiceType"
    public String[] getServiceType() {
        return __m_ServiceType;
    }

    // Accessor for the property "ServiceType" (element)
    public String getServiceType(int i) {
        return getServiceType()[i];
    }

    // Accessor for the property "ServiceVersion"
    public String[] getServiceVersion() {
        return __m_ServiceVersion;
    }

    // Accessor for the property "ServiceVersion" (element)
    public String getServiceVersion(int i) {
        return getServiceVersion()[i];
    }

    // Accessor for the class
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberWelcome"
                    .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Accessor for a new instance of the class
    public static com.tangosol.coherence.Component get_Instance() {
        return new ClusterService$NewMemberWelcome();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Accessor for the property "ServiceLeaving"
    public boolean[] isServiceLeaving() {
        return __m_ServiceLeaving;
    }

    // Accessor for the property "ServiceLeaving" (element)
    public boolean isServiceLeaving(int i) {
        return isServiceLeaving()[i];
    }

    // Declared at the super level
    public void onReceived() {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        // The sender is looked up by id in the cluster member set; if it is not a known cluster
        // member, the whole message is ignored.
        Member member = service.getClusterMemberSet().
                getMember(getFromMember().getId());
        if (member != null)
        {
            // internal sanity check
            Component._assert(getFromMemberUid().equals(member.getUid32()));
            service.getServiceMemberSet().setMemberConfigMap(member.getId(), getMemberConfigMap());

            int cServices = getServiceCount();
            if (cServices > 0) {
                // register the sender with each of the listed services
                int[] anServiceId = getServiceId();
                String[] asServiceName = getServiceName();
                String[] asServiceType = getServiceType();
                String[] asServiceVersion = getServiceVersion();
                long[] alServiceJoined = getServiceJoined();
                boolean[] afServiceLeaving = isServiceLeaving();
                // An entry stays null when the sender was already in that service's member set, so
                // only new registrations are notified in the second loop.
                ServiceInfo[] ainfoJoined = new ServiceInfo[cServices];
                for (int i = 0; i < cServices; ++i) {
                    // Service info is ensured for every listed service, even one where the sender
                    // turns out to be a member already.
                    ServiceInfo info = service.ensureServiceInfo(
                            anServiceId[i], asServiceName[i], asServiceType[i]);
                    ServiceMemberSet setServiceMember = info.getMemberSet();
                    // Version, join time and leaving flag are recorded only when add reports a new
                    // member, so a repeated welcome does not overwrite them.
                    if (setServiceMember.add(member)) {
                        int nId = member.getId();
                        setServiceMember.setServiceVersion(nId, asServiceVersion[i]);
                        setServiceMember.setServiceJoined(nId, alServiceJoined[i]);

                        // The leaving flag is only ever set here, never cleared.
                        if (afServiceLeaving[i]) {
                            setServiceMember.setServiceLeaving(nId, true);
                        }

                        ainfoJoined[i] = info;
                    }
                }

                // notify about the joined services only after all the
                // service member sets have been updated
                for (int i = 0; i < cServices; ++i) {
                    ServiceInfo info = ainfoJoined[i];
                    if (info != null) {
                        service.onServiceJoined(info, member, null, true);
                    }
                }
            }
        }
    }

    // Declared at the super level
    public void read(java.io.DataInputStream stream)
            throws java.io.IOException {
        // The wire layout must mirror write: uid, unsigned 16-bit count, then per service an
        // unsigned 16-bit id, name, type and version as UTF, a long join time and a boolean
        // leaving flag; then the sender's configuration map.
        setFromMemberUid(new com.tangosol.util.UUID(stream));
        int cServices = stream.readUnsignedShort();
        // With a count of 0 the arrays are left as they were; on a fresh instance they stay null
        // and getServiceCount returns 0.
        if (cServices > 0) {
            int[] anServiceId = new int[cServices];
            String[] asServiceName = new String[cServices];
            String[] asServiceType = new String[cServices];
            String[] asServiceVersion = new String[cServices];
            long[] alServiceJoined = new long[cServices];
            boolean[] afServiceLeaving = new boolean[cServices];
            for (int i = 0; i < cServices; ++i) {
                // Ids are read unsigned (0..65535). Because write keeps only the low 16 bits, an
                // id of 70000 would come back as 4464.
                anServiceId[i] = stream.readUnsignedShort();
                asServiceName[i] = stream.readUTF();
                asServiceType[i] = stream.readUTF();
                asServiceVersion[i] = stream.readUTF();
                alServiceJoined[i] = stream.readLong();
                afServiceLeaving[i] = stream.readBoolean();
            }
            // The arrays are installed only after every entry has been read, so an IOException
            // partway through leaves the previous arrays in place.
            setServiceId(anServiceId);
            setServiceName(asServiceName);
            setServiceType(asServiceType);
            setServiceVersion(asServiceVersion);
            setServiceJoined(alServiceJoined);
            setServiceLeaving(afServiceLeaving);
        }
        setMemberConfigMap((java.util.Map) readObject(stream));
    }

    // Accessor for the property "FromMemberUid"
    public void setFromMemberUid(com.tangosol.util.UUID uid) {
        __m_FromMemberUid = uid;
    }

    public void setMemberConfigMap(java.util.Map map) {
        __m_MemberConfigMap = map;
    }

    // Accessor for the property "ServiceCount"
    public void setServiceCount(int c) {
        // Each of the six arrays is resized to c on its own, keeping the first min(c, old length)
        // entries; new slots hold 0, null or false. For example, going from 3 to 5 keeps 3 entries
        // and adds 2 defaults. A count of 0 yields empty arrays, not null.
        int[] anOldId = getServiceId();
        int cOldIds = anOldId == null ? 0 : anOldId.length;
        // An array already of length c keeps its current instance.
        if (c != cOldIds) {
            int[] anNewId = new int[c];
            if (cOldIds > 0) {
                System.arraycopy(anOldId, 0, anNewId, 0, Math.min(c, cOldIds));
            }
            setServiceId(anNewId);
        }

        String[] asOldName = getServiceName();
        int cOldNames = asOldName == null ? 0 : asOldName.length;
        if (c != cOldNames) {
            String[] asNewName = new String[c];
            if (cOldNames > 0) {
                System.arraycopy(asOldName, 0, asNewName, 0, Math.min(c, cOldNames));
            }
            setServiceName(asNewName);
        }

        String[] asOldType = getServiceType();
        int cOldTypes = asOldType == null ? 0 : asOldType.length;
        if (c != cOldTypes) {
            String[] asNewType = new String[c];
            if (cOldTypes > 0) {
                System.arraycopy(asOldType, 0, asNewType, 0, Math.min(c, cOldTypes));
            }
            setServiceType(asNewType);
        }

        String[] asOldVersion = getServiceVersion();
        int cOldVersions = asOldVersion == null ? 0 : asOldVersion.length;
        if (c != cOldVersions) {
            String[] asNewVersion = new String[c];
            if (cOldVersions > 0) {
                System.arraycopy(asOldVersion, 0, asNewVersion, 0, Math.min(c, cOldVersions));
            }
            setServiceVersion(asNewVersion);
        }

        long[] alOldJoined = getServiceJoined();
        int cOldJoined = alOldJoined == null ? 0 : alOldJoined.length;
        if (c != cOldJoined) {
            long[] alNewJoined = new long[c];
            if (cOldJoined > 0) {
                System.arraycopy(alOldJoined, 0, alNewJoined, 0, Math.min(c, cOldJoined));
            }
            setServiceJoined(alNewJoined);
        }

        boolean[] afOldLeaving = isServiceLeaving();
        int cOldLeaving = afOldLeaving == null ? 0 : afOldLeaving.length;
        if (c != cOldLeaving) {
            boolean[] afNewLeaving = new boolean[c];
            if (cOldLeaving > 0) {
                System.arraycopy(afOldLeaving, 0, afNewLeaving, 0, Math.min(c, cOldLeaving));
            }
            setServiceLeaving(afNewLeaving);
        }
    }

    // Accessor for the property "ServiceId" (element)
    public void setServiceId(int i, int nId) {
        // The element setters index the current array, so the arrays must first be sized by
        // setServiceCount or an array setter; a null array throws NullPointerException.
        getServiceId()[i] = nId;
    }

    // Accessor for the property "ServiceId"
    public void setServiceId(int[] anId) {
        __m_ServiceId = anId;
    }

    // Accessor for the property "ServiceJoined" (element)
    public void setServiceJoined(int i, long lJoined) {
        getServiceJoined()[i] = lJoined;
    }

    // Accessor for the property "ServiceJoined"
    public void setServiceJoined(long[] alJoined) {
        __m_ServiceJoined = alJoined;
    }

    // Accessor for the property "ServiceLeaving" (element)
    public void setServiceLeaving(int i, boolean fLeaving) {
        isServiceLeaving()[i] = fLeaving;
    }

    // Accessor for the property "ServiceLeaving"
    public void setServiceLeaving(boolean[] afLeaving) {
        __m_ServiceLeaving = afLeaving;
    }

    // Accessor for the property "ServiceName" (element)
    public void setServiceName(int i, String sName) {
        getServiceName()[i] = sName;
    }

    // Accessor for the property "ServiceName"
    public void setServiceName(String[] asName) {
        __m_ServiceName = asName;
    }

    // Accessor for the property "ServiceType" (element)
    public void setServiceType(int i, String sType) {
        getServiceType()[i] = sType;
    }

    // Accessor for the property "ServiceType"
    public void setServiceType(String[] asType) {
        __m_ServiceType = asType;
    }

    // Accessor for the property "ServiceVersion" (element)
    public void setServiceVersion(int i, String version) {
        getServiceVersion()[i] = version;
    }

    // Accessor for the property "ServiceVersion"
    public void setServiceVersion(String[] aVersion) {
        __m_ServiceVersion = aVersion;
    }

    // Declared at the super level
    public void write(java.io.DataOutputStream stream)
            throws java.io.IOException {
        // FromMemberUid must be set before writing, or this call throws NullPointerException.
        getFromMemberUid().writeExternal(stream);
        int cServices = getServiceCount();
        // Only the low 16 bits of the count are written and the reader treats them as unsigned, so
        // the count must stay within 0..65535.
        stream.writeShort(cServices);
        if (cServices > 0) {
            int[] anServiceId = getServiceId();
            String[] asServiceName = getServiceName();
            String[] asServiceType = getServiceType();
            String[] asServiceVersion = getServiceVersion();
            long[] alServiceJoined = getServiceJoined();
            boolean[] afServiceLeaving = isServiceLeaving();
            for (int i = 0; i < cServices; ++i) {
                stream.writeShort(anServiceId[i]);
                // writeUTF needs a non-null string whose encoded form is at most 65535 bytes;
                // otherwise it throws.
                stream.writeUTF(asServiceName[i]);
                stream.writeUTF(asServiceType[i]);
                stream.writeUTF(asServiceVersion[i]);
                stream.writeLong(alServiceJoined[i]);
                stream.writeBoolean(afServiceLeaving[i]);
            }
        }
        // and the sender's configuration map
        writeObject(stream, new java.util.HashMap(((ClusterService) getService()).getThisMemberConfigMap()));
    }

    // ---- class: com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$NewMemberWelcome
}
