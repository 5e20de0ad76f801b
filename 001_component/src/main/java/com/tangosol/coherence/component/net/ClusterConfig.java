/*
 * Holds a cluster member's operational settings, loads them from a cluster-config XML tree in
 * fromXml, and writes them back in toXml; toString adds read-only, configured, edition and license
 * attributes. Each validated setter goes through checkRange, checkPriority or check, and check
 * rejects changes once the component is both constructed and read-only, so settings must be loaded
 * before setReadOnly. Several identity setters derive defaults from other fields when given null
 * or empty, which is why fromXml reads the multicast and unicast groups before the member-identity
 * group. Services and filters are kept as parallel maps keyed by type or name, holding component
 * or class names, filter-name lists and transposed init-param elements.
 */
package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.coherence.component.application.console.Coherence;
import com.tangosol.net.AddressProvider;
import com.tangosol.net.ConfigurableAddressProvider;
import com.tangosol.net.InetAddressHelper;
import com.tangosol.run.xml.SimpleElement;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.run.xml.XmlSerializable;
import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.HashHelper;
import com.tangosol.util.ListMap;
import com.tangosol.util.LiteMap;
import com.tangosol.util.SafeLinkedList;
import com.tangosol.util.WrapperException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each property lives in a __m_ field behind a getter and setter, and the XmlSerializable pair
 * maps those properties to and from the nested cluster-config element paths.
 */
public class ClusterConfig
        extends Net
        implements XmlSerializable {
    /**
     * Authorized host ranges, each a long[2] of inclusive {first, last} values from
     * InetAddressHelper.toLong; an empty list lets isAuthorizedHost accept every address.
     */
    private List __m_AuthorizedHostList;
    private int __m_ClusterAnnounceTimeout;
    private int __m_ClusterHeartbeatDelay;
    private String __m_ClusterName;
    private int __m_ClusterTimestampMaxVariance;
    /**
     * Index into Coherence.EDITION_NAMES, kept within 0 to 5 by setEdition.
     */
    private int __m_Edition;
    private transient String __m_EditionName;
    /**
     * Filter name to the config element that transposeParams built from that filter's init-params.
     */
    private java.util.Map __m_FilterConfigMap;
    /**
     * Global filter names from the outgoing-message-handler group; fromXml appends to it rather
     * than replacing it.
     */
    private java.util.List __m_FilterList;
    /**
     * Filter name to filter class name, in step with the filter config map.
     */
    private java.util.Map __m_FilterMap;
    private boolean __m_FlowControlEnabled;
    private java.net.InetAddress __m_GroupAddress;
    /**
     * Written by setGroupAddressString, while getGroupAddressString rebuilds its result from the
     * resolved group address instead.
     */
    private transient String __m_GroupAddressString;
    private int __m_GroupBufferFactor;
    private java.net.InetAddress __m_GroupInterface;
    private transient String __m_GroupInterfaceString;
    private int __m_GroupListenerPriority;
    private int __m_GroupPort;
    private int __m_GroupTimeToLive;
    private java.net.InetAddress __m_LocalAddress;
    private transient String __m_LocalAddressString;
    private int __m_LocalBufferFactor;
    private int __m_LocalListenerPriority;
    /**
     * Zero means no machine id was configured; getCounters and setMachineName then derive one.
     */
    private int __m_LocalMachineId;
    private int __m_LocalPort;
    private boolean __m_LocalPortAuto;
    private int __m_LostPacketThreshold;
    private String __m_MachineName;
    private String __m_MemberName;
    private int __m_MemberPriority;
    /**
     * Index into Coherence.MODE_NAMES, kept within 0 to 2 by setMode.
     */
    private int __m_Mode;
    private transient String __m_ModeName;
    private int __m_OutstandingPacketMaximum;
    private int __m_OutstandingPacketMinimum;
    private double __m_PacketBundlingAggression;
    /**
     * Maximum packet-bundling deferral in nanoseconds, parsed from a time string by fromXml.
     */
    private long __m_PacketBundlingThresholdNanos;
    private int __m_PacketMaxLength;
    private int __m_PacketPreferredLength;
    private String __m_ProcessName;
    private int __m_PublisherAckDelay;
    private int __m_PublisherBufferFactor;
    private int __m_PublisherBurstCount;
    private int __m_PublisherBurstDelay;
    private int __m_PublisherCloggedCount;
    private int __m_PublisherCloggedDelay;
    private int __m_PublisherGroupThreshold;
    private int __m_PublisherNackDelay;
    private int __m_PublisherPacketPoolCapacity;
    private int __m_PublisherPacketPoolInitialSize;
    private int __m_PublisherPriority;
    private int __m_PublisherResendDelay;
    private int __m_PublisherResendTimeout;
    private String __m_RackName;
    /**
     * Once true on a constructed component, check makes every setter that calls it throw
     * IllegalStateException.
     */
    private boolean __m_ReadOnly;
    private boolean __m_ReceiverNackEnabled;
    private int __m_ReceiverPacketPoolCapacity;
    private int __m_ReceiverPacketPoolInitialSize;
    private int __m_ReceiverPriority;
    private String __m_RoleName;
    /**
     * Service type to the config element that transposeParams built from the service's
     * init-params.
     */
    private java.util.Map __m_ServiceConfigMap;
    /**
     * Service type to the list of filter names from its use-filters element, possibly the shared
     * empty list.
     */
    private java.util.Map __m_ServiceFilterMap;
    /**
     * Service type to service component name; the other two service maps share its keys.
     */
    private java.util.Map __m_ServiceMap;
    /**
     * Holds one of the SHUTDOWN_ constants when set from XML; toXml writes any other value as
     * none.
     */
    private int __m_ShutdownHookOption;
    private String __m_SiteName;
    private int __m_SpeakerPriority;
    private int __m_SpeakerVolumeMinimum;
    private boolean __m_TcmpEnabled;
    private boolean __m_TcpRingEnabled;
    private int __m_TcpRingExceptionMaximum;
    private int __m_TcpRingPriority;
    /**
     * InetSocketAddress entries drained from the address provider in addWellKnownAddress; while it
     * is empty, setClusterName derives a default name from the multicast settings.
     */
    private java.util.List __m_WellKnownAddressList;
    /**
     * Length cap for cluster, site, rack, machine, process, member and role names; over-long given
     * names throw, while derived ones are truncated to fit.
     */
    public static final int MEMBER_IDENTITY_LIMIT = 32;
    /**
     * fromXml maps force or true to SHUTDOWN_FORCE, none or false to SHUTDOWN_NONE, and graceful
     * to SHUTDOWN_GRACEFUL.
     */
    public static final int SHUTDOWN_FORCE = 1;
    public static final int SHUTDOWN_GRACEFUL = 2;
    public static final int SHUTDOWN_NONE = 0;

    /**
     * Builds an unnamed, parentless instance and initializes it by delegating with fInit set to
     * true.
     */
    public ClusterConfig()
        {
        this(null, null, true);
        }

    /**
     * Passes false to the base constructor and runs __init here only when fInit is true; with
     * false the collection properties stay null until __init is called.
     */
    public ClusterConfig(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);

        if (fInit)
            {
            __init();
            }
        }

    /**
     * Initialize the component and its collection properties.
     */
    public void __init()
        {
        // private initialization
        __initPrivate();

        // The collections are created here and any exception is rethrown unchecked as a
        // WrapperException; set_Constructed(true) comes only afterwards, so check ignores the
        // read-only flag until then.
        try
            {
            setAuthorizedHostList(new SafeLinkedList());
            setFilterConfigMap(new ListMap());
            setFilterList(new SafeLinkedList());
            setFilterMap(new ListMap());
            setServiceConfigMap(new LiteMap());
            setServiceFilterMap(new LiteMap());
            setServiceMap(new LiteMap());
            setWellKnownAddressList(new SafeLinkedList());
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }

         // signal the end of the initialization
        set_Constructed(true);
        }

    /**
     * Initialize private properties.
     */
    protected void __initPrivate()
        {

        super.__initPrivate();
        }

    /**
     * Add a range of IP addresses to the list of authorized hosts. Host
    * names are also accepted and are resolved to an IP address.
    *
    * @param sAddrFrom  the first IP address in the range
    * @param sAddrTo    the last IP address in the range; may be null
     */
    protected void addAuthorizedHostString(String sAddrFrom, String sAddrTo)
        {
        // An absent or empty start address adds nothing, but the assertion also requires the end
        // address to be absent or empty, so a lone to-address fails.
        if (sAddrFrom == null || sAddrFrom.length() == 0)
            {
            _assert(sAddrTo == null || sAddrTo.length() == 0,
                "Both <from-ip> and <to-ip> elements must be specifeid");
            return;
            }

        InetAddress addrFrom;
        InetAddress addrTo;
        try
            {
            addrFrom = InetAddress.getByName(sAddrFrom);
            // With no end address the range collapses to one host, so a host-address entry for
            // address a is stored as {a, a}.
            addrTo   = sAddrTo == null
                    ? addrFrom
                    : InetAddress.getByName(sAddrTo);
            }
        catch (UnknownHostException e)
            {
            throw new WrapperException(e);
            }

        // Both ends are compared as numbers from InetAddressHelper.toLong; a start above the end
        // is rejected rather than swapped.
        long lFrom = InetAddressHelper.toLong(addrFrom);
        long lTo = InetAddressHelper.toLong(addrTo);
        if (lFrom > lTo)
            {
            throw new IllegalArgumentException("Invalid IP range: ["
                    + sAddrFrom + ", " + sAddrTo + ']');
            }

        // Bounds are stored inclusive, matching the two <= tests in isAuthorizedHost.
        getAuthorizedHostList().add(new long[] {lFrom, lTo});
        }

    /**
     * Append the WKA addresses.
     */
    protected void addWellKnownAddress(XmlElement xml)
        {
        // The provider built from the well-known-addresses element is drained until getNextAddress
        // returns null. Each address is appended, so repeated calls accumulate entries instead of
        // replacing them.
        AddressProvider provider = ConfigurableAddressProvider.
                createAddressProvider(xml, null);
        while (true)
            {
            InetSocketAddress address = provider.getNextAddress();
            if (address == null)
                {
                return;
                }

            getWellKnownAddressList().add(address);
            }
        }

    /**
     * Capitalize the first letter in the String.
     */
    public static String capitalize(String s)
        {
        // Uppercases only the first character of strings longer than one character, so app becomes
        // App. A one-character string is uppercased whole, and an empty string comes back empty.
        return s.length() > 1
                ? s.substring(0, 1).toUpperCase() + s.substring(1)
                : s.toUpperCase();
        }

    /**
     * Check that the configuration is modifiable.
     */
    protected void check()
        {
        // Both conditions are needed. Before set_Constructed(true) in __init the flag is ignored,
        // and after construction a read-only config rejects every setter that calls check,
        // including setReadOnly itself.
        if (isReadOnly() && is_Constructed())
            {
            throw new IllegalStateException("ClusterConfig is read-only!");
            }
        }

    /**
     * Check that the provided priority is a priority value (or zero).
     */
    protected void checkPriority(int nPriority)
        {
        // The read-only test runs first, so a read-only config reports IllegalStateException
        // before any priority error.
        check();

        // Zero is accepted alongside Thread.MIN_PRIORITY through Thread.MAX_PRIORITY, which are 1
        // to 10, so 0 and 7 pass while -1 and 11 throw.
        if (nPriority != 0 &&
           (nPriority < Thread.MIN_PRIORITY ||
            nPriority > Thread.MAX_PRIORITY))
            {
            throw new IllegalArgumentException("Invalid priority: " +
                nPriority);
            }
        }

    /**
     * Check that the value falls within the specified range.
     */
    protected void checkRange(int nValue, int nFrom, int nTo)
        {
        check();

        // Both bounds are inclusive. checkRange(65535, 1, 65535) passes, while 65536 throws with
        // the message Value out of range [1, 65535]: 65536.
        if (nValue < nFrom || nValue > nTo)
            {
            throw new IllegalArgumentException("Value out of range [" + nFrom
                    + ", " + nTo + "]: " + nValue);
            }
        }

    // From interface: com.tangosol.run.xml.XmlSerializable
    public void fromXml(com.tangosol.run.xml.XmlElement xml)
        {
        // Only a cluster-config root is accepted. Almost every setting below passes its current
        // value as the default, so elements missing from the XML leave existing values in place.
        _assert(xml.getName().equals("cluster-config"));

        // handle "multicast-listener" group
        com.tangosol.run.xml.XmlElement xmlCat = xml.getSafeElement("multicast-listener");

        // The multicast group is read first because setClusterName, called later for
        // member-identity, hashes the group address, port and time-to-live into a default name.
        setGroupInterfaceString(xmlCat.getSafeElement("interface").getString(getGroupInterfaceString()));
        setGroupAddressString(xmlCat.getSafeElement("address").getString(getGroupAddressString()));
        setGroupPort(xmlCat.getSafeElement("port").getInt(getGroupPort()));
        // The TTL must be set before the unicast address, since setLocalAddressString swaps a
        // loopback address for the local host only when the TTL is above zero.
        setGroupTimeToLive(xmlCat.getSafeElement("time-to-live").getInt(getGroupTimeToLive()));

        com.tangosol.run.xml.XmlElement xmlSub = xmlCat.getSafeElement("packet-buffer");
        setGroupBufferFactor(xmlSub.getSafeElement("maximum-packets").getInt(getGroupBufferFactor()));
        setGroupListenerPriority(xmlCat.getSafeElement("priority").getInt(getGroupListenerPriority()));
        // The join timeout and threshold percent sit under multicast-listener in the XML but set
        // the cluster announce timeout and the publisher group threshold.
        setClusterAnnounceTimeout(xmlCat.getSafeElement("join-timeout-milliseconds").getInt(getClusterAnnounceTimeout()));
        setPublisherGroupThreshold(xmlCat.getSafeElement("multicast-threshold-percent").getInt(getPublisherGroupThreshold()));

        // handle "unicast-listener" group
        xmlCat = xml.getSafeElement("unicast-listener");

        // The machine id is read before member-identity so that a configured non-zero id stops
        // setMachineName from deriving one from the identity names.
        setLocalMachineId(xmlCat.getSafeElement("machine-id").getInt(getLocalMachineId()));
        // The local address must be known before member-identity, because the default site and
        // machine names come from its canonical host name.
        setLocalAddressString(xmlCat.getSafeElement("address").getString(getLocalAddressString()));
        setLocalPort(xmlCat.getSafeElement("port").getInt(getLocalPort()));
        setLocalPortAuto(xmlCat.getSafeElement("port-auto-adjust").getBoolean(isLocalPortAuto()));

        xmlSub = xmlCat.getSafeElement("packet-buffer");
        setLocalBufferFactor(xmlSub.getSafeElement("maximum-packets").getInt(getLocalBufferFactor()));
        setLocalListenerPriority(xmlCat.getSafeElement("priority").getInt(getLocalListenerPriority()));

        // Well-known addresses are appended to the existing list; a non-empty list also stops
        // setClusterName from deriving a default cluster name.
        addWellKnownAddress(xmlCat.getSafeElement("well-known-addresses"));

        // handle "tcp-ring-listener" group
        xmlCat = xml.getSafeElement("tcp-ring-listener");

        setTcpRingEnabled(xmlCat.getSafeElement("enabled").getBoolean(isTcpRingEnabled()));
        setTcpRingPriority(xmlCat.getSafeElement("priority").getInt(getTcpRingPriority()));
        setTcpRingExceptionMaximum(xmlCat.getSafeElement("maximum-socket-closed-exceptions").getInt(getTcpRingExceptionMaximum()));

        // handle "shutdown-listener" group
        xmlCat = xml.getSafeElement("shutdown-listener");

        // The shutdown option is read as text with no default. An empty or unrecognised value
        // matches no branch, so the current option is kept.
        String sShutdownOption = xmlCat.getSafeElement("enabled").getString();
        int    nShutdownOption = getShutdownHookOption();

        if (sShutdownOption.equals("force") || sShutdownOption.equals("true"))
            {
            nShutdownOption = SHUTDOWN_FORCE;
            }
        else if (sShutdownOption.equals("none") || sShutdownOption.equals("false"))
            {
            nShutdownOption = SHUTDOWN_NONE;
            }
        else if (sShutdownOption.equals("graceful"))
            {
            nShutdownOption = SHUTDOWN_GRACEFUL;
            }

        setShutdownHookOption(nShutdownOption);

        // handle "packet-speaker" group
        xmlCat = xml.getSafeElement("packet-speaker");

        xmlSub = xmlCat.getSafeElement("volume-threshold");
        setSpeakerVolumeMinimum(xmlSub.getSafeElement("minimum-packets").getInt(getSpeakerVolumeMinimum()));
        setSpeakerPriority(xmlCat.getSafeElement("priority").getInt(getSpeakerPriority()));

        // handle "packet-publisher" group
        xmlCat = xml.getSafeElement("packet-publisher");

        xmlSub = xmlCat.getSafeElement("packet-size");
        // The maximum length is set before the preferred length because setPacketPreferredLength
        // bounds its value by the current maximum; with a maximum of 1468, a preferred length of
        // 1500 throws.
        setPacketMaxLength(xmlSub.getSafeElement("maximum-length").getInt(getPacketMaxLength()));
        setPacketPreferredLength(xmlSub.getSafeElement("preferred-length").getInt(getPacketPreferredLength()));

        xmlSub = xmlCat.getSafeElement("packet-delivery");
        setPublisherResendDelay(xmlSub.getSafeElement("resend-milliseconds").getInt(getPublisherResendDelay()));
        setPublisherResendTimeout(xmlSub.getSafeElement("timeout-milliseconds").getInt(getPublisherResendTimeout()));
        // The heartbeat lives under packet-delivery but sets the cluster heartbeat delay, which
        // must be 100 to 60000 milliseconds.
        setClusterHeartbeatDelay(xmlSub.getSafeElement("heartbeat-milliseconds").getInt(getClusterHeartbeatDelay()));

        com.tangosol.run.xml.XmlElement xmlSub2 = xmlSub.getSafeElement("flow-control");
        setFlowControlEnabled(xmlSub2.getSafeElement("enabled").getBoolean(isFlowControlEnabled()));
        // The nested path pause-detection/maximum-packets is resolved in one getSafeElement call.
        setLostPacketThreshold(xmlSub2.getSafeElement("pause-detection/maximum-packets").getInt(getLostPacketThreshold()));

        com.tangosol.run.xml.XmlElement xmlVal = xmlSub2.getSafeElement("outstanding-packets");
        // Maximum comes before minimum for the same reason: setOutstandingPacketMinimum allows 1
        // up to the current maximum, so a minimum of 100 with a maximum of 64 fails with Value out
        // of range [1, 64]: 100.
        setOutstandingPacketMaximum(xmlVal.getSafeElement("maximum-packets").getInt(getOutstandingPacketMaximum()));
        setOutstandingPacketMinimum(xmlVal.getSafeElement("minimum-packets").getInt(getOutstandingPacketMinimum()));

        xmlSub2 = xmlSub.getSafeElement("packet-bundling");
        // The deferral time is a string parsed by Base.parseTimeNanos, applied only when
        // non-empty; otherwise the current threshold stays.
        String sTime = xmlSub2.getSafeElement("maximum-deferral-time").getString();
        if (sTime.length() > 0)
           {
           setPacketBundlingThresholdNanos(Base.parseTimeNanos(sTime));
           }

        setPacketBundlingAggression(xmlSub2.getSafeElement("aggression-factor").getDouble(getPacketBundlingAggression()));

        xmlSub = xmlCat.getSafeElement("notification-queueing");
        setPublisherAckDelay(xmlSub.getSafeElement("ack-delay-milliseconds").getInt(getPublisherAckDelay()));
        setPublisherNackDelay(xmlSub.getSafeElement("nack-delay-milliseconds").getInt(getPublisherNackDelay()));

        xmlSub = xmlCat.getSafeElement("burst-mode");
        setPublisherBurstCount(xmlSub.getSafeElement("maximum-packets").getInt(getPublisherBurstCount()));
        setPublisherBurstDelay(xmlSub.getSafeElement("pause-milliseconds").getInt(getPublisherBurstDelay()));

        xmlSub = xmlCat.getSafeElement("traffic-jam");
        setPublisherCloggedCount(xmlSub.getSafeElement("maximum-packets").getInt(getPublisherCloggedCount()));
        setPublisherCloggedDelay(xmlSub.getSafeElement("pause-milliseconds").getInt(getPublisherCloggedDelay()));

        xmlSub = xmlCat.getSafeElement("packet-buffer");
        setPublisherBufferFactor(xmlSub.getSafeElement("maximum-packets").getInt(getPublisherBufferFactor()));

        xmlSub = xmlCat.getSafeElement("packet-pool");
        setPublisherPacketPoolInitialSize(xmlSub.getSafeElement("minimum-packets").getInt(getPublisherPacketPoolInitialSize()));
        setPublisherPacketPoolCapacity(xmlSub.getSafeElement("maximum-packets").getInt(getPublisherPacketPoolCapacity()));

        setPublisherPriority(xmlCat.getSafeElement("priority").getInt(getPublisherPriority()));
        // The enabled flag under packet-publisher sets the TCMP switch, which setTcmpEnabled
        // guards with check.
        setTcmpEnabled(xmlCat.getSafeElement("enabled").getBoolean(isTcmpEnabled()));

        // handle "incoming-message-handler" group
        xmlCat = xml.getSafeElement("incoming-message-handler");

        setClusterTimestampMaxVariance(xmlCat.getSafeElement("maximum-time-variance").getInt(getClusterTimestampMaxVariance()));
        setReceiverNackEnabled(xmlCat.getSafeElement("use-nack-packets").getBoolean(isReceiverNackEnabled()));

        xmlSub = xmlCat.getSafeElement("packet-pool");
        setReceiverPacketPoolInitialSize(xmlSub.getSafeElement("minimum-packets").getInt(getReceiverPacketPoolInitialSize()));
        setReceiverPacketPoolCapacity(xmlSub.getSafeElement("maximum-packets").getInt(getReceiverPacketPoolCapacity()));

        setReceiverPriority(xmlCat.getSafeElement("priority").getInt(getReceiverPriority()));

        // handle "outgoing-message-handler" group
        xmlCat = xml.getSafeElement("outgoing-message-handler");

        // Global filters are appended with addAll, unlike the service and filter maps below, which
        // are cleared before being refilled.
        getFilterList().addAll(parseFilterList(xmlCat));

        // handle "authorized-hosts" group
        xmlCat = xml.getSafeElement("authorized-hosts");

        // Single host-address entries become one-address ranges and host-range entries use
        // from-address and to-address; both kinds append to the authorized list.
        for (java.util.Iterator iter = xmlCat.getElements("host-address");
            iter.hasNext(); )
            {
            xmlVal = (XmlElement) iter.next();
            addAuthorizedHostString(xmlVal.getString(), null);
            }
        for (java.util.Iterator iter = xmlCat.getElements("host-range");
            iter.hasNext(); )
            {
            xmlVal = (XmlElement) iter.next();
            addAuthorizedHostString(
                    xmlVal.getSafeElement("from-address").getString(),
                    xmlVal.getSafeElement("to-address").getString());
            }

        // handle the service declarations
        java.util.Map mapService       = getServiceMap();
        java.util.Map mapServiceConfig = getServiceConfigMap();
        java.util.Map mapServiceFilter = getServiceFilterMap();

        // Clearing first makes the services element replace earlier declarations rather than merge
        // with them. This needs the modifiable maps present before setReadOnly, so fromXml must
        // come before it.
        mapService      .clear();
        mapServiceConfig.clear();
        mapServiceFilter.clear();

        for (java.util.Iterator iter = xml.getSafeElement("services").getElements("service");
            iter.hasNext(); )
            {
            com.tangosol.run.xml.XmlElement xmlService = (com.tangosol.run.xml.XmlElement) iter.next();
            String sType      = xmlService.getSafeElement("service-type").getString();
            String sComponent = xmlService.getSafeElement("service-component").getString();

            // A repeated service-type overwrites its earlier entry in all three maps, which stay
            // keyed by the same type string for toXml.
            mapService.put(sType, sComponent);
            mapServiceConfig.put(sType, transposeParams(xmlService));
            mapServiceFilter.put(sType, parseFilterList(xmlService));
            }

        // handle the filter declarations
        java.util.Map mapFilter       = getFilterMap();
        java.util.Map mapFilterConfig = getFilterConfigMap();

        mapFilter      .clear();
        mapFilterConfig.clear();

        for (java.util.Iterator iter = xml.getSafeElement("filters").getElements("filter");
            iter.hasNext(); )
            {
            com.tangosol.run.xml.XmlElement xmlFilter = (com.tangosol.run.xml.XmlElement) iter.next();
            String sName  = xmlFilter.getSafeElement("filter-name").getString();
            String sClass = xmlFilter.getSafeElement("filter-class").getString();

            // Filter declarations follow the same pattern as services, keyed by filter-name and
            // holding the class name and transposed init-params.
            mapFilter.put(sName, sClass);
            mapFilterConfig.put(sName, transposeParams(xmlFilter));
            }

        // handle "member-identity" group
        xmlCat = xml.getSafeElement("member-identity");

        // a top-level "cluster-name" element is still honored
        setClusterName(xmlCat.getSafeElement("cluster-name").getString(getClusterName()));
        // The member-identity cluster-name is applied first. A top-level cluster-name only logs a
        // level-3 trace and is used just when the name is still null or empty; a default already
        // derived by setClusterName wins over it.
        if (xml.getElement("cluster-name") != null)
            {
            _trace("Starting with Coherence 3.2 the \"cluster-name\" element is located "
                    + "in the \"member-identity\" group; please modify your operational "
                    + "configuration accordingly.", 3);

            String sNewValue = getClusterName();
            if (sNewValue == null || sNewValue.length() == 0)
                {
                setClusterName(xml.getSafeElement("cluster-name").getString());
                }
            }

        // Site and rack are set before the machine name because setMachineName, when no machine id
        // is configured, hashes the machine, rack and site names together.
        setSiteName(xmlCat.getSafeElement("site-name").getString(getSiteName()));
        setRackName(xmlCat.getSafeElement("rack-name").getString(getRackName()));
        setMachineName(xmlCat.getSafeElement("machine-name").getString(getMachineName()));
        setProcessName(xmlCat.getSafeElement("process-name").getString(getProcessName()));
        setMemberName(xmlCat.getSafeElement("member-name").getString(getMemberName()));
        setRoleName(xmlCat.getSafeElement("role-name").getString(getRoleName()));
        setMemberPriority(xmlCat.getSafeElement("priority").getInt(getMemberPriority()));

        // Edition and license mode come from top-level elements, defaulting to the names of the
        // current indices, and the setters parse them back into indices.
        String sEdition = xml.getSafeElement("edition-name").getString(getEditionName());
        String sMode    = xml.getSafeElement("license-mode").getString(getModeName());

        setEditionName(sEdition);
        setModeName(sMode);
        }

    public java.util.List getAuthorizedHostList()
        {
        return __m_AuthorizedHostList;
        }

    public int getClusterAnnounceTimeout()
        {
        return __m_ClusterAnnounceTimeout;
        }

    public int getClusterHeartbeatDelay()
        {
        return __m_ClusterHeartbeatDelay;
        }

    public String getClusterName()
        {
        return __m_ClusterName;
        }

    public int getClusterTimestampMaxVariance()
        {
        return __m_ClusterTimestampMaxVariance;
        }

    /**
     * Return the counters: the number of processors (twice) and the
    * machine id, derived from the local address if it is not configured.
     */
    public int[] getCounters()
        {
        // A configured non-zero machine id is returned as is; otherwise one is built from the
        // local host address.
        int nMachineId = getLocalMachineId();
        if (nMachineId == 0)
            {
            try
                {
                InetAddress addr   = InetAddressHelper.getLocalHost();
                long        lAddr  = InetAddressHelper.toLong(addr);

                // The first three address bytes are folded into one by XOR, so bytes 10, 1, 2 and
                // 3 give 10^1^2 = 9.
                nMachineId = (int) (((lAddr & 0xFF000000L) >>> 24 & 0xFF) ^
                    ((lAddr & 0xFF0000L) >>> 16 & 0xFF) ^
                    ((lAddr & 0xFF00L)   >>> 8  & 0xFF));

                // That byte is shifted up and the last address byte is placed below it, so the
                // example becomes 9<<8 | 3 = 2307, a value within 16 bits.
                nMachineId = nMachineId << 8 | (int) (lAddr & 0xFFL) & 0xFF;
                }
            catch (Throwable e) {}

            // Any lookup failure is swallowed. A zero result, whether from failure or from bytes
            // that cancel out such as 1, 1, 0, 0, is replaced by 1.
            if (nMachineId == 0)
                {
                nMachineId = 1;
                }
            }
        int nCpu = Runtime.getRuntime().availableProcessors();

        // The processor count fills the first two slots and the machine id the third.
        return new int[] {nCpu, nCpu, nMachineId};
        }

    public int getEdition()
        {
        return __m_Edition;
        }

    public String getEditionName()
        {
        // Looked up from the edition index each time rather than stored, so it tracks getEdition.
        return Coherence.EDITION_NAMES[getEdition()];
        }

    public java.util.Map getFilterConfigMap()
        {
        return __m_FilterConfigMap;
        }

    public java.util.List getFilterList()
        {
        return __m_FilterList;
        }

    public java.util.Map getFilterMap()
        {
        return __m_FilterMap;
        }

    public java.net.InetAddress getGroupAddress()
        {
        return __m_GroupAddress;
        }

    public String getGroupAddressString()
        {
        InetAddress addr = getGroupAddress();
        // Rebuilt from the resolved address on each call, so a host name given to
        // setGroupAddressString comes back in numeric form; null when no address is set.
        return addr == null ? null : addr.getHostAddress();
        }

    public int getGroupBufferFactor()
        {
        return __m_GroupBufferFactor;
        }

    public java.net.InetAddress getGroupInterface()
        {
        return __m_GroupInterface;
        }

    public String getGroupInterfaceString()
        {
        InetAddress addr = getGroupInterface();
        // Like the group address string, it is the numeric form of the stored interface, or null.
        return addr == null ? null : addr.getHostAddress();
        }

    public int getGroupListenerPriority()
        {
        return __m_GroupListenerPriority;
        }

    public int getGroupPort()
        {
        return __m_GroupPort;
        }

    public int getGroupTimeToLive()
        {
        return __m_GroupTimeToLive;
        }

    public java.net.InetAddress getLocalAddress()
        {
        return __m_LocalAddress;
        }

    public String getLocalAddressString()
        {
        InetAddress addr = getLocalAddress();
        // Numeric form of the resolved local address, or null; toXml omits the address element in
        // that case.
        return addr == null ? null : addr.getHostAddress();
        }

    public int getLocalBufferFactor()
        {
        return __m_LocalBufferFactor;
        }

    public int getLocalListenerPriority()
        {
        return __m_LocalListenerPriority;
        }

    public int getLocalMachineId()
        {
        return __m_LocalMachineId;
        }

    public int getLocalPort()
        {
        return __m_LocalPort;
        }

    public int getLostPacketThreshold()
        {
        return __m_LostPacketThreshold;
        }

    public String getMachineName()
        {
        return __m_MachineName;
        }

    public String getMemberName()
        {
        return __m_MemberName;
        }

    public int getMemberPriority()
        {
        return __m_MemberPriority;
        }

    public int getMode()
        {
        return __m_Mode;
        }

    public String getModeName()
        {
        // Looked up from the mode index held in __m_Mode.
        return Coherence.MODE_NAMES[getMode()];
        }

    public int getOutstandingPacketMaximum()
        {
        return __m_OutstandingPacketMaximum;
        }

    public int getOutstandingPacketMinimum()
        {
        return __m_OutstandingPacketMinimum;
        }

    public double getPacketBundlingAggression()
        {
        return __m_PacketBundlingAggression;
        }

    public long getPacketBundlingThresholdNanos()
        {
        return __m_PacketBundlingThresholdNanos;
        }

    public int getPacketMaxLength()
        {
        return __m_PacketMaxLength;
        }

    public int getPacketPreferredLength()
        {
        return __m_PacketPreferredLength;
        }

    public String getProcessName()
        {
        return __m_ProcessName;
        }

    public int getPublisherAckDelay()
        {
        return __m_PublisherAckDelay;
        }

    public int getPublisherBufferFactor()
        {
        return __m_PublisherBufferFactor;
        }

    public int getPublisherBurstCount()
        {
        return __m_PublisherBurstCount;
        }

    public int getPublisherBurstDelay()
        {
        return __m_PublisherBurstDelay;
        }

    public int getPublisherCloggedCount()
        {
        return __m_PublisherCloggedCount;
        }

    public int getPublisherCloggedDelay()
        {
        return __m_PublisherCloggedDelay;
        }

    public int getPublisherGroupThreshold()
        {
        return __m_PublisherGroupThreshold;
        }

    public int getPublisherNackDelay()
        {
        return __m_PublisherNackDelay;
        }

    public int getPublisherPacketPoolCapacity()
        {
        return __m_PublisherPacketPoolCapacity;
        }

    public int getPublisherPacketPoolInitialSize()
        {
        return __m_PublisherPacketPoolInitialSize;
        }

    public int getPublisherPriority()
        {
        return __m_PublisherPriority;
        }

    public int getPublisherResendDelay()
        {
        return __m_PublisherResendDelay;
        }

    public int getPublisherResendTimeout()
        {
        return __m_PublisherResendTimeout;
        }

    public String getRackName()
        {
        return __m_RackName;
        }

    public int getReceiverPacketPoolCapacity()
        {
        return __m_ReceiverPacketPoolCapacity;
        }

    public int getReceiverPacketPoolInitialSize()
        {
        return __m_ReceiverPacketPoolInitialSize;
        }

    public int getReceiverPriority()
        {
        return __m_ReceiverPriority;
        }

    public String getRoleName()
        {
        return __m_RoleName;
        }

    public java.util.Map getServiceConfigMap()
        {
        return __m_ServiceConfigMap;
        }

    public java.util.Map getServiceFilterMap()
        {
        return __m_ServiceFilterMap;
        }

    public java.util.Map getServiceMap()
        {
        return __m_ServiceMap;
        }

    public int getShutdownHookOption()
        {
        return __m_ShutdownHookOption;
        }

    public String getSiteName()
        {
        return __m_SiteName;
        }

    public int getSpeakerPriority()
        {
        return __m_SpeakerPriority;
        }

    public int getSpeakerVolumeMinimum()
        {
        return __m_SpeakerVolumeMinimum;
        }

    public int getTcpRingExceptionMaximum()
        {
        return __m_TcpRingExceptionMaximum;
        }

    public int getTcpRingPriority()
        {
        return __m_TcpRingPriority;
        }

    public java.util.List getWellKnownAddressList()
        {
        return __m_WellKnownAddressList;
        }

    // Accessor for the property "_CLASS"
    /**
     * Getter for property _CLASS.<p>
    * Property _CLASS is the java.lang.Class object for this component
    * class.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            // The slash-separated name is converted to a binary class name before loading; a
            // missing class surfaces as NoClassDefFoundError.
            clz = Class.forName("com/tangosol/coherence/component/net/ClusterConfig".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // Accessor for the property "_Instance"
    /**
     * Getter for property _Instance.<p>
    * Property _Instance is an instance of this component used to access its
    * "virtual methods".
     */
    public static Component get_Instance()
        {
        // Each call returns a new, fully initialized instance through the no-argument constructor.
        return new com.tangosol.coherence.component.net.ClusterConfig();
        }

    // Accessor for the property "_Module"
    /**
     * Getter for property _Module.<p>
    * Property _Module is this module instance
     */
    private final Component get_Module()
        {
        return this;
        }

    /**
     * Return true iff the specified address is in the authorized range of
    * IPs.
    *
    * @param addr  the address to test
     */
    public boolean isAuthorizedHost(InetAddress addr)
        {
        // A null or empty list authorizes every address.
        List listHost = getAuthorizedHostList();
        if (listHost == null || listHost.isEmpty())
            {
            return true;
            }

        // The candidate is converted with the same toLong used when the ranges were stored and
        // tested against each inclusive range in list order; the first match returns true.
        long lAddr = InetAddressHelper.toLong(addr);
        for (Iterator iter = listHost.iterator(); iter.hasNext(); )
            {
            long[] alAddr = (long[]) iter.next();

            if (alAddr[0] <= lAddr && lAddr <= alAddr[1])
                {
                return true;
                }
            }
        return false;
        }

    public boolean isConfigured()
        {
        // Reported as true unconditionally; toString writes it as the configured attribute.
        return true;
        }

    public boolean isFlowControlEnabled()
        {
        return __m_FlowControlEnabled;
        }

    public boolean isLocalPortAuto()
        {
        return __m_LocalPortAuto;
        }

    public boolean isReadOnly()
        {
        return __m_ReadOnly;
        }

    public boolean isReceiverNackEnabled()
        {
        return __m_ReceiverNackEnabled;
        }

    public boolean isTcmpEnabled()
        {
        return __m_TcmpEnabled;
        }

    public boolean isTcpRingEnabled()
        {
        return __m_TcpRingEnabled;
        }

    /**
     * Return the list of filter names to be used.
     */
    public static java.util.List parseFilterList(com.tangosol.run.xml.XmlElement xml)
        {
        // Collects non-empty filter-name values under use-filters in document order; a missing
        // use-filters element yields no names.
        List list = new ArrayList();

        for (java.util.Iterator iter =
                 xml.getSafeElement("use-filters").getElements("filter-name");
            iter.hasNext(); )
            {
            String sName = ((com.tangosol.run.xml.XmlElement) iter.next()).
                    getString();
            if (sName.length() > 0)
                {
                list.add(sName);
                }
            }
        // An empty result is the shared immutable Collections.EMPTY_LIST, so callers must not add
        // to the returned list.
        return list.size() == 0 ? Collections.EMPTY_LIST : list;
        }

    protected void setAuthorizedHostList(java.util.List list)
        {
        __m_AuthorizedHostList = list;
        }

    public void setClusterAnnounceTimeout(int cMillis)
        {
        checkRange(cMillis, 1000, 1000000);

        __m_ClusterAnnounceTimeout = cMillis;
        }

    public void setClusterHeartbeatDelay(int cMillis)
        {
        checkRange(cMillis, 100, 60000);

        __m_ClusterHeartbeatDelay = cMillis;
        }

    public void setClusterName(String sClusterName)
        {
        // A null or empty name gets a default only while the well-known address list exists and is
        // empty; with well-known addresses configured, the blank value is stored as given.
        if (sClusterName == null || sClusterName.length() == 0)
            {
            List listWka = getWellKnownAddressList();
            if (listWka != null && listWka.isEmpty())
                {
                // The default hashes whether the TTL is zero together with the group address hash
                // and the port, formats the result with Base.toHexString at a width of 4, and
                // prefixes it with cluster:0x; a group address must already be set here.
                sClusterName = "cluster:0x" + Base.toHexString(HashHelper.
                        hash(getGroupTimeToLive() == 0,
                            HashHelper.hash(getGroupAddress().hashCode(),
                                getGroupPort())), 4);
                }
            }
        else if (sClusterName.length() > MEMBER_IDENTITY_LIMIT)
            {
            // Only given names are length-checked; the derived default is stored without that
            // check.
            throw new IllegalArgumentException(
                    "Cluster names are limited to " + MEMBER_IDENTITY_LIMIT +
                    " characters in length.");
            }

        __m_ClusterName = sClusterName;
        }

    public void setClusterTimestampMaxVariance(int cMillis)
        {
        checkRange(cMillis, 1, 1000);

        __m_ClusterTimestampMaxVariance = cMillis;
        }

    public void setEdition(int n)
        {
        // Valid editions are indices 0 to 5 into Coherence.EDITION_NAMES.
        checkRange(n, 0, 5);

        __m_Edition = n;
        }

    public void setEditionName(String sName)
        {
        // The name becomes an index through Coherence.parseEditionName and is then range-checked
        // by setEdition.
        setEdition(Coherence.parseEditionName(sName));
        }

    protected void setFilterConfigMap(java.util.Map map)
        {
        __m_FilterConfigMap = map;
        }

    protected void setFilterList(java.util.List list)
        {
        __m_FilterList = list;
        }

    protected void setFilterMap(java.util.Map map)
        {
        __m_FilterMap = map;
        }

    public void setFlowControlEnabled(boolean pFlowControlEnabled)
        {
        __m_FlowControlEnabled = pFlowControlEnabled;
        }

    public void setGroupAddress(java.net.InetAddress addr)
        {
        check();

        // Null is allowed and clears the group address; any non-multicast address is rejected.
        if (addr != null && !addr.isMulticastAddress())
            {
            throw new IllegalArgumentException(
                    "Invalid multicast address: " + addr.getHostAddress());
            }

        __m_GroupAddress = addr;
        }

    public void setGroupAddressString(String sAddr)
        {
        // The comparison uses the string rebuilt from the current address, so repeating the
        // current numeric value returns early without resolving or validating again.
        if (Base.equals(sAddr, getGroupAddressString()))
            {
            return;
            }

        InetAddress addr = null;
        // A null, empty or all-whitespace string resolves to a null address, clearing the group.
        // Resolution errors become runtime exceptions tagged with Address= and the input.
        if (sAddr != null && sAddr.trim().length() > 0)
            {
            try
                {
                addr = InetAddress.getByName(sAddr);
                }
            catch (Exception e)
                {
                throw Base.ensureRuntimeException(e, "Address=" + sAddr);
                }
            }
        setGroupAddress(addr);
        // The raw string is stored only after setGroupAddress has accepted the resolved address.
        __m_GroupAddressString = sAddr;
        }

    public void setGroupBufferFactor(int cPackets)
        {
        // Integer.MAX_VALUE as the upper bound makes this only a positivity check; the local and
        // publisher buffer factors use the same bound.
        checkRange(cPackets, 1, Integer.MAX_VALUE);

        __m_GroupBufferFactor = cPackets;
        }

    public void setGroupInterface(java.net.InetAddress addr)
        {
        check();

        // The interface must not be a multicast address, the reverse of the group address test;
        // null clears it.
        if (addr != null && addr.isMulticastAddress())
            {
            throw new IllegalArgumentException(
                    "Invalid interface address: " + addr.getHostAddress());
            }

        __m_GroupInterface = addr;
        }

    public void setGroupInterfaceString(String sAddr)
        {
        // Uses the same early return, blank handling and error wrapping as setGroupAddressString,
        // applied to the interface.
        if (Base.equals(sAddr, getGroupInterfaceString()))
            {
            return;
            }

        InetAddress addr = null;
        if (sAddr != null && sAddr.trim().length() > 0)
            {
            try
                {
                addr = InetAddress.getByName(sAddr);
                }
            catch (Exception e)
                {
                throw Base.ensureRuntimeException(e, "Address=" + sAddr);
                }
            }
        setGroupInterface(addr);
        __m_GroupInterfaceString = sAddr;
        }

    public void setGroupListenerPriority(int nPriority)
        {
        checkPriority(nPriority);

        __m_GroupListenerPriority = nPriority;
        }

    public void setGroupPort(int nPort)
        {
        checkRange(nPort, 1, 65535);

        __m_GroupPort = nPort;
        }

    public void setGroupTimeToLive(int cHops)
        {
        // Zero hops is allowed, and both setClusterName and setLocalAddressString treat a TTL of 0
        // specially.
        checkRange(cHops, 0, 255);

        __m_GroupTimeToLive = cHops;
        }

    public void setLocalAddress(java.net.InetAddress addr)
        {
        check();

        if (addr.isMulticastAddress())
            {
            throw new IllegalArgumentException(
                    "Invalid local address: " + addr.getHostAddress());
            }

        __m_LocalAddress = addr;
        }

    public void setLocalAddressString(String sAddr)
        {
        // Returns early when the string equals the numeric form of the current local address.
        if (Base.equals(sAddr, getLocalAddressString()))
            {
            return;
            }

        InetAddress addr;
        try
            {
            // The literal localhost maps to InetAddressHelper.getLocalHost rather than to a
            // loopback address.
            if (sAddr.equals("localhost"))
                {
                addr = InetAddressHelper.getLocalHost();
                }
            else
                {
                addr = InetAddress.getByName(sAddr);
                // A loopback address is kept only when the TTL is 0. With a positive TTL it is
                // replaced by the local host, and a level-4 trace explains that single-machine
                // mode needs a TTL of 0.
                if (InetAddressHelper.isLoopbackAddress(addr) &&
                    getGroupTimeToLive() > 0)
                    {
                    _trace("Specified local address \"" + sAddr + "\" is a loopback address"
                            + "; switching to the 'localhost' instead; for single-machine mode"
                            + " you must also specify a TTL of 0", 4);

                    addr = InetAddressHelper.getLocalHost();
                    }
                else
                    {
                    byte[] abAddr = addr.getAddress();
                    // A 16-byte address is IPv6. It is accepted either way, but when no local
                    // interface address is virtually equal to it, a level-2 warning is logged.
                    if (abAddr.length == 16) // IPv6
                        {
                        // verify that the IPv6 address is assigned to the local interface
                        boolean fSuspect = true;
                        List listLocal = InetAddressHelper.
                                getAllLocalAddresses();
                        for (Iterator iter = listLocal.iterator();
                            iter.hasNext(); )
                            {
                            InetAddress addrLocal = (InetAddress) iter.next();
                            if (InetAddressHelper.virtuallyEqual(
                                    addrLocal.getAddress(), abAddr))
                                {
                                fSuspect = false;
                                break;
                                }
                            }
                        if (fSuspect)
                            {
                            _trace("Local IPv6 address \"" +
                                InetAddressHelper.toString(addr) +
                                "\" does not correspond to any of the local interface addresses; "
                                + "this cluster node may not be reachable by IPv4-bound nodes", 2);
                            }
                        }
                    }
                }
            }
        catch (Exception e)
            {
            // Any failure in this block is rethrown as a runtime exception carrying the offending
            // string.
            throw Base.ensureRuntimeException(e, "Address=" + sAddr);
            }

        // The resolved address still passes through setLocalAddress, which runs check and rejects
        // multicast addresses, before the raw string is stored.
        setLocalAddress(addr);
        __m_LocalAddressString = sAddr;
        }

    public void setLocalBufferFactor(int cPackets)
        {
        checkRange(cPackets, 1, Integer.MAX_VALUE);

        __m_LocalBufferFactor = cPackets;
        }

    public void setLocalListenerPriority(int nPriority)
        {
        check();
        checkPriority(nPriority);

        __m_LocalListenerPriority = nPriority;
        }

    public void setLocalMachineId(int nId)
        {
        // The machine id must fit in 16 bits, and 0 means unset.
        checkRange(nId, 0, 65535);

        __m_LocalMachineId = nId;
        }

    public void setLocalPort(int nPort)
        {
        checkRange(nPort, 1, 65535);

        __m_LocalPort = nPort;
        }

    public void setLocalPortAuto(boolean fAuto)
        {
        check();

        __m_LocalPortAuto = fAuto;
        }

    public void setLostPacketThreshold(int cPackets)
        {
        checkRange(cPackets, 0, 65535);

        __m_LostPacketThreshold = cPackets;
        }

    public void setMachineName(String sName)
        {
        // A null name is derived from the local address's canonical host name, taking the part
        // before the first dot capped at 32 characters, so alpha.beta.gamma gives alpha.
        if (sName == null)
            {
            InetAddress addr = getLocalAddress();
            // A RuntimeException from the lookup, including one caused by a null local address,
            // leaves the name null.
            try
                {
                String sHost = addr.getCanonicalHostName();
                // When the canonical name equals the numeric address, no host name was resolved
                // and the name stays null.
                if (!addr.getHostAddress().equals(sHost))
                    {
                    // cannot use machine name if it is not specified in the
                    // local hosts DB
                    int ofDelim = sHost.indexOf('.');
                    int cChars  = ofDelim == -1 ? sHost.length() : ofDelim;
                    sName = sHost.substring(0, Math.min(
                            MEMBER_IDENTITY_LIMIT, cChars));
                    }
                }
            catch (RuntimeException e) {}
            }
        else
            {
            // Given names over 32 characters throw rather than being truncated.
            if (sName.length() > MEMBER_IDENTITY_LIMIT)
                {
                throw new IllegalArgumentException(
                        "Machine name is limited to " + MEMBER_IDENTITY_LIMIT +
                        " characters in length.");
                }

            // Only a given name with no configured machine id triggers derivation. The id is the
            // low 16 bits of the String hash of machine, rack and site concatenated, where a null
            // rack or site contributes the text null.
            if (getLocalMachineId() == 0)
                {
                // derive the machine id from a 16-bit hash of the machine,
                // rack and site names; String.hashCode is used to be uniform
                // across platforms
                String sSite = getSiteName();
                String sRack = getRackName();

                setLocalMachineId((sName + sRack + sSite).hashCode() & 0xFFFF);
                }
            }

        __m_MachineName = sName;
        }

    public void setMemberName(String sName)
        {
        // Null is allowed and stored; only a non-null name is length-checked.
        if (sName != null &&
            sName.length() > MEMBER_IDENTITY_LIMIT)
            {
            throw new IllegalArgumentException(
                    "Member name is limited to " + MEMBER_IDENTITY_LIMIT +
                    " characters in length.");
            }

        __m_MemberName = sName;
        }

    public void setMemberPriority(int nPriority)
        {
        check();
        checkPriority(nPriority);

        __m_MemberPriority = nPriority;
        }

    public void setMode(int n)
        {
        // Mode indices run from 0 to 2 into Coherence.MODE_NAMES.
        checkRange(n, 0, 2);
        __m_Mode = n;
        }

    public void setModeName(String sName)
        {
        setMode(Coherence.parseModeName(sName));
        }

    public void setOutstandingPacketMaximum(int cPackets)
        {
        checkRange(cPackets, 1, 65535);

        __m_OutstandingPacketMaximum = cPackets;
        }

    public void setOutstandingPacketMinimum(int cPackets)
        {
        // The upper bound is the current maximum, so setOutstandingPacketMaximum must be called
        // first when both change.
        checkRange(cPackets, 1, getOutstandingPacketMaximum());

        __m_OutstandingPacketMinimum = cPackets;
        }

    public void setPacketBundlingAggression(double dAggression)
        {
        // The double is truncated to an int before the range test, so 1000.9 passes as 1000 and is
        // stored unchanged.
        checkRange((int) dAggression, 0, 1000);

        __m_PacketBundlingAggression = dAggression;
        }

    public void setPacketBundlingThresholdNanos(long cNanos)
        {
        __m_PacketBundlingThresholdNanos = cNanos;
        }

    public void setPacketMaxLength(int cbMax)
        {
        checkRange(cbMax, 256, 65535);

        __m_PacketMaxLength = cbMax;
        }

    public void setPacketPreferredLength(int cb)
        {
        // The upper bound is the current maximum length, so setPacketMaxLength must come first
        // when both change.
        checkRange(cb, 256, getPacketMaxLength());

        __m_PacketPreferredLength = cb;
        }

    public void setProcessName(String sName)
        {
        // A null name is derived from the runtime MXBean name, reached reflectively through
        // ManagementFactory; any failure leaves it null.
        if (sName == null)
            {
            try
                {
                // the runtime MXBean name is expected in the format
                // <pid>@<machine-name>
                Class clz = Class.forName(
                        "java.lang.management.ManagementFactory");
                Object oRT = ClassHelper.invokeStatic(clz,
                        "getRuntimeMXBean", ClassHelper.VOID);
                sName = (String) ClassHelper.invoke(oRT,
                        "getName", ClassHelper.VOID);

                // remove the machine name if it follows the pid
                int ofAt = sName.indexOf('@');
                // If the text before @ parses as a long, only that pid is kept, so 4321@host gives
                // 4321; otherwise the whole MXBean name is kept.
                if (ofAt != -1)
                    {
                    String sPid = sName.substring(0, ofAt);
                    try
                        {
                        Long.parseLong(sPid);
                        sName = sPid;
                        }
                    catch (NumberFormatException e) {}
                    }

                // truncate
                if (sName.length() > MEMBER_IDENTITY_LIMIT)
                    {
                    // A derived name is truncated to 32 characters, while a given name that long
                    // throws below.
                    sName = sName.substring(0, MEMBER_IDENTITY_LIMIT);
                    }
                }
            catch (Throwable e) {}
            }
        else if (sName.length() > MEMBER_IDENTITY_LIMIT)
            {
            throw new IllegalArgumentException(
                    "Process name is limited to " + MEMBER_IDENTITY_LIMIT +
                    " characters in length.");
            }

        __m_ProcessName = sName;
        }

    public void setPublisherAckDelay(int cMillis)
        {
        checkRange(cMillis, 0, 60000);

        __m_PublisherAckDelay = cMillis;
        }

    public void setPublisherBufferFactor(int cPackets)
        {
        checkRange(cPackets, 1, Integer.MAX_VALUE);

        __m_PublisherBufferFactor = cPackets;
        }

    public void setPublisherBurstCount(int cMax)
        {
        checkRange(cMax, 0, 65535);

        __m_PublisherBurstCount = cMax;
        }

    public void setPublisherBurstDelay(int cMillis)
        {
        checkRange(cMillis, 0, 60000);

        __m_PublisherBurstDelay = cMillis;
        }

    public void setPublisherCloggedCount(int cMax)
        {
        checkRange(cMax, 0, 65535);

        __m_PublisherCloggedCount = cMax;
        }

    public void setPublisherCloggedDelay(int cMillis)
        {
        checkRange(cMillis, 0, 60000);

        __m_PublisherCloggedDelay = cMillis;
        }

    public void setPublisherGroupThreshold(int cPercent)
        {
        checkRange(cPercent, 0, 100);

        __m_PublisherGroupThreshold = cPercent;
        }

    public void setPublisherNackDelay(int cMillis)
        {
        checkRange(cMillis, 0, 60000);

        __m_PublisherNackDelay = cMillis;
        }

    public void setPublisherPacketPoolCapacity(int cSize)
        {
        checkRange(cSize, 1, 10000);

        __m_PublisherPacketPoolCapacity = cSize;
        }

    public void setPublisherPacketPoolInitialSize(int cSize)
        {
        checkRange(cSize, 1, 10000);

        __m_PublisherPacketPoolInitialSize = cSize;
        }

    public void setPublisherPriority(int nPriority)
        {
        checkPriority(nPriority);

        __m_PublisherPriority = nPriority;
        }

    public void setPublisherResendDelay(int cMillis)
        {
        checkRange(cMillis, 10, 1000);

        __m_PublisherResendDelay = cMillis;
        }

    public void setPublisherResendTimeout(int cMillis)
        {
        checkRange(cMillis, 1000, 1000000);

        __m_PublisherResendTimeout = cMillis;
        }

    public void setRackName(String sName)
        {
        if (sName != null &&
            sName.length() > MEMBER_IDENTITY_LIMIT)
            {
            throw new IllegalArgumentException("Rack name is limited to 32 characters in length.");
            }

        __m_RackName = sName;
        }

    public void setReadOnly(boolean fReadOnly)
        {
        // check runs first, so once a constructed config is read-only, neither true nor false can
        // be set again.
        check();

        // Each service's filter list is wrapped in place through entry.setValue before the map
        // itself is wrapped below, since entries of an unmodifiable map reject setValue.
        for (java.util.Iterator iter = getServiceFilterMap().entrySet().iterator();
            iter.hasNext(); )
            {
            java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
            List list = (List) entry.getValue();
            if (list != null)
                {
                entry.setValue(Collections.unmodifiableList(list));
                }
            }

        // The filter and service collections are replaced by unmodifiable views whatever fReadOnly
        // is, so a later fromXml that clears or adds to them throws UnsupportedOperationException.
        setFilterList(Collections.unmodifiableList(getFilterList()));
        setFilterMap(Collections.unmodifiableMap(getFilterMap()));
        setFilterConfigMap(Collections.unmodifiableMap(getFilterConfigMap()));

        setServiceMap(Collections.unmodifiableMap(getServiceMap()));
        setServiceFilterMap(Collections.unmodifiableMap(getServiceFilterMap()));
        setServiceConfigMap(Collections.unmodifiableMap(getServiceConfigMap()));

        // The flag is set last, after every view is installed.
        __m_ReadOnly = fReadOnly;
        }

    public void setReceiverNackEnabled(boolean fRequest)
        {
        check();

        __m_ReceiverNackEnabled = fRequest;
        }

    public void setReceiverPacketPoolCapacity(int cSize)
        {
        checkRange(cSize, 1, 10000);

        __m_ReceiverPacketPoolCapacity = cSize;
        }

    public void setReceiverPacketPoolInitialSize(int cSize)
        {
        checkRange(cSize, 1, 10000);

        __m_ReceiverPacketPoolInitialSize = cSize;
        }

    public void setReceiverPriority(int nPriority)
        {
        checkPriority(nPriority);

        __m_ReceiverPriority = nPriority;
        }

    public void setRoleName(String sName)
        {
        // A null role is derived from the class at the bottom of the main thread's stack, which is
        // the class whose main method started that thread.
        if (sName == null)
            {
            try
                {
                // derive the role from the main class found at the bottom
                // of the "main" thread's stack
                Thread thread = Thread.currentThread();
                StackTraceElement[] aStack = null;
                // If the current thread is named main, its own stack is used. Otherwise the root
                // thread group is reached by walking parents, and its threads are searched for one
                // named main.
                if (Base.equals(thread.getName(), "main"))
                    {
                    // current thread is "main"
                    aStack = new Throwable().getStackTrace();
                    }
                else
                    {
                    // is there a "main" thread?
                    ThreadGroup group  = thread.getThreadGroup();
                    for (ThreadGroup parent; (parent = group.getParent()) != null; )
                        {
                        group = parent;
                        }
                    // activeCount is only an estimate, so just the c entries that enumerate
                    // actually filled are scanned.
                    Thread[] aThread = new Thread[group.activeCount()];
                    int      c       = group.enumerate(aThread);

                    for (int i = 0; i < c; i++)
                        {
                        thread = aThread[i];
                        if (Base.equals(thread.getName(), "main"))
                            {
                            // getStackTrace on the found thread is invoked reflectively through
                            // ClassHelper.
                            aStack = (StackTraceElement[]) ClassHelper.invoke(
                                    thread, "getStackTrace", ClassHelper.VOID);
                            break;
                            }
                        }
                    }

                // Without a main thread the stack stays null and so does the role name.
                if (aStack != null)
                    {
                    String sClass = aStack[aStack.length-1].getClassName();

                    // Two launcher classes map to the fixed role CoherenceConsole and one maps to
                    // CoherenceServer.
                    if (sClass.equals("com.tangosol.coherence.component.Application") ||
                        sClass.equals("com.tangosol.net.CacheFactory"))
                        {
                        sName = "CoherenceConsole";
                        }
                    else if (sClass.equals("com.tangosol.net.DefaultCacheServer"))
                        {
                        sName = "CoherenceServer";
                        }
                    else
                        {
                        // split by dots and join the capitalized parts, skipping
                        // a leading "com" or "org" and stopping at the length limit
                        String[] sParts = Base.parseDelimitedString(sClass, '.');
                        // A leading com or org segment is skipped, so com.example.app.Main starts
                        // from Example.
                        int      ofPartStart = sParts[0].equals("com") ||
                                               sParts[0].equals("org") ? 1 : 0;

                        sName = capitalize(sParts[ofPartStart]);
                        String sEnd = capitalize(sParts[sParts.length - 1]);
                        // Middle segments are appended while the total, counting the last segment,
                        // stays within 32 characters; com.example.app.Main builds Example, then
                        // ExampleApp, then ExampleAppMain.
                        if (sName.length() + sEnd.length() < MEMBER_IDENTITY_LIMIT)
                            {
                            for (int i = ofPartStart+1, c = sParts.length-1;
                                i < c; i++)
                                {
                                String sPart = sParts[i];
                                if (sName.length() + sPart.length()
                                        + sEnd.length()
                                        > MEMBER_IDENTITY_LIMIT)
                                    {
                                    break;
                                    }
                                sName += capitalize(sPart);
                                }
                            sName += sEnd;
                            }
                        else
                            {
                            // If the first kept segment plus the last already reach 32 characters,
                            // only the last segment is used, cut to 32.
                            sName = sEnd.substring(0,
                                    Math.min(sEnd.length(), MEMBER_IDENTITY_LIMIT));
                            }
                        }
                    }
                }
            catch (Throwable e) {}
            }
        else if (sName.length() > MEMBER_IDENTITY_LIMIT)
            {
            // A given role name is only length-checked.
            throw new IllegalArgumentException(
                    "Role name is limited to " + MEMBER_IDENTITY_LIMIT +
                    " characters in length.");
            }

        __m_RoleName = sName;
        }

    /**
     * Setter for property ServiceConfigMap.<p>
    * Service to config elements.
     */
    protected void setServiceConfigMap(java.util.Map map)
        {
        __m_ServiceConfigMap = map;
        }

    /**
     * Setter for property ServiceFilterMap.<p>
    * Service to filter names.
     */
    protected void setServiceFilterMap(java.util.Map map)
        {
        __m_ServiceFilterMap = map;
        }

    /**
     * Setter for property ServiceMap.<p>
    * Service type to service component name.
     */
    protected void setServiceMap(java.util.Map map)
        {
        __m_ServiceMap = map;
        }

    public void setShutdownHookOption(int nOption)
        {
        // Any int is stored; toXml writes values other than the force and graceful constants as
        // none.
        check();

        __m_ShutdownHookOption = nOption;
        }

    public void setSiteName(String sName)
        {
        // A null site is derived from the canonical host name after its first dot, keeping at most
        // 31 characters, so alpha.beta.gamma gives beta.gamma. A name without a dot, a
        // numeric-only lookup or any RuntimeException leaves it null.
        if (sName == null)
            {
            InetAddress addr = getLocalAddress();
            try
                {
                String sHost = addr.getCanonicalHostName();
                if (!addr.getHostAddress().equals(sHost))
                    {
                    // cannot use site name if it is not specified in the
                    // local hosts DB, or does not have enough sub-domains
                    int ofDelim = sHost.indexOf('.');
                    if (ofDelim != -1)
                        {
                        int ofEnd  = Math.min(sHost.length(),
                            ofDelim + MEMBER_IDENTITY_LIMIT);
                        sName = sHost.substring(ofDelim + 1, ofEnd);
                        }
                    }
                }
            catch (RuntimeException e) {}
            }
        else if (sName.length() > MEMBER_IDENTITY_LIMIT)
            {
            // Given site names over 32 characters throw, as for the other identity names.
            throw new IllegalArgumentException(
                    "Site name is limited to " + MEMBER_IDENTITY_LIMIT +
                    " characters in length.");
            }

        __m_SiteName = sName;
        }

    public void setSpeakerPriority(int nPriority)
        {
        checkPriority(nPriority);

        __m_SpeakerPriority = nPriority;
        }

    public void setSpeakerVolumeMinimum(int iVolume)
        {
        __m_SpeakerVolumeMinimum = iVolume;
        }

    public void setTcmpEnabled(boolean fEnabled)
        {
        check();

        __m_TcmpEnabled = fEnabled;
        }

    public void setTcpRingEnabled(boolean fEnabled)
        {
        check();

        __m_TcpRingEnabled = fEnabled;
        }

    public void setTcpRingExceptionMaximum(int cExceptions)
        {
        checkRange(cExceptions, 0, 255);

        __m_TcpRingExceptionMaximum = cExceptions;
        }

    public void setTcpRingPriority(int nPriority)
        {
        checkPriority(nPriority);

        __m_TcpRingPriority = nPriority;
        }

    protected void setWellKnownAddressList(java.util.List list)
        {
        __m_WellKnownAddressList = list;
        }

    public String toString()
        {
        // Serializes the settings, then adds four status attributes to the root before rendering
        // it as text.
        XmlElement xml = toXml();

        xml.addAttribute("read-only").setBoolean(isReadOnly());
        xml.addAttribute("configured").setBoolean(isConfigured());
        xml.addAttribute("edition-name").setString(getEditionName());
        xml.addAttribute("license-mode").setString(getModeName());

        return xml.toString();
        }

    public XmlElement toXml()
        {
        // Builds a new tree on each call, with ensureElement creating the nested path for every
        // setting.
        XmlElement xml = new SimpleElement("cluster-config");

        // handle "member-identity" group
        if (getClusterName() != null)
            {
            // Identity strings are written only when non-null, so an unset name is absent rather
            // than empty.
            xml.ensureElement("member-identity/cluster-name").
                    setString(getClusterName());
            }
        if (getSiteName() != null)
            {
            xml.ensureElement("member-identity/site-name").
                    setString(getSiteName());
            }
        if (getRackName() != null)
            {
            xml.ensureElement("member-identity/rack-name").
                    setString(getRackName());
            }
        if (getMachineName() != null)
            {
            xml.ensureElement("member-identity/machine-name").
                    setString(getMachineName());
            }
        if (getProcessName() != null)
            {
            xml.ensureElement("member-identity/process-name").
                    setString(getProcessName());
            }
        if (getMemberName() != null)
            {
            xml.ensureElement("member-identity/member-name").
                    setString(getMemberName());
            }
        if (getRoleName() != null)
            {
            xml.ensureElement("member-identity/role-name").
                    setString(getRoleName());
            }

        // The member priority is always written, even when zero.
        xml.ensureElement("member-identity/priority").
                setInt(getMemberPriority());

        // handle "unicast-listener" group
        if (getLocalMachineId() != 0)
            {
            // A zero machine id means unset and is omitted.
            xml.ensureElement("unicast-listener/machine-id").
                    setInt(getLocalMachineId());
            }
        if (getLocalAddressString() != null)
            {
            xml.ensureElement("unicast-listener/address").
                    setString(getLocalAddressString());
            }
        xml.ensureElement("unicast-listener/port").
                setInt(getLocalPort());
        xml.ensureElement("unicast-listener/port-auto-adjust").
                setBoolean(isLocalPortAuto());
        xml.ensureElement("unicast-listener/packet-buffer/maximum-packets").
                setInt(getLocalBufferFactor());
        xml.ensureElement("unicast-listener/priority").
                setInt(getLocalListenerPriority());

        // handle "multicast-listener" group
        if (getGroupInterfaceString() != null)
            {
            // Addresses are written in the numeric form produced by the string getters.
            xml.ensureElement("multicast-listener/interface").
                    setString(getGroupInterfaceString());
            }
        if (getGroupAddressString() != null)
            {
            xml.ensureElement("multicast-listener/address").
                    setString(getGroupAddressString());
            }
        xml.ensureElement("multicast-listener/port").
                setInt(getGroupPort());
        xml.ensureElement("multicast-listener/time-to-live").
                setInt(getGroupTimeToLive());
        xml.ensureElement("multicast-listener/packet-buffer/maximum-packets").
                setInt(getGroupBufferFactor());
        xml.ensureElement("multicast-listener/priority").
                setInt(getGroupListenerPriority());
        xml.ensureElement("multicast-listener/join-timeout-milliseconds").
                setInt(getClusterAnnounceTimeout());
        xml.ensureElement("multicast-listener/multicast-threshold-percent").
                setInt(getPublisherGroupThreshold());

        // handle "tcp-ring-listener" group
        xml.ensureElement("tcp-ring-listener/enabled").
                setBoolean(isTcpRingEnabled());
        xml.ensureElement("tcp-ring-listener/maximum-socket-closed-exceptions").
                setInt(getTcpRingExceptionMaximum());
        xml.ensureElement("tcp-ring-listener/priority").
                setInt(getTcpRingPriority());

        // handle "shutdown-listener" group
        String sOption;
        // Reverses the fromXml mapping using force, graceful or none; any other option value falls
        // through to none.
        switch (getShutdownHookOption())
            {
            case SHUTDOWN_FORCE:
                sOption = "force";
                break;

            case SHUTDOWN_GRACEFUL:
                sOption = "graceful";
                break;

            case SHUTDOWN_NONE:
            default:
                sOption = "none";
                break;
            }
        xml.ensureElement("shutdown-listener/enabled").
                setString(sOption);

        // handle "packet-speaker" group
        xml.ensureElement("packet-speaker/volume-threshold/minimum-packets").
                setInt(getSpeakerVolumeMinimum());
        xml.ensureElement("packet-speaker/priority").
                setInt(getSpeakerPriority());

        // handle "packet-publisher" group
        xml.ensureElement("packet-publisher/packet-size/maximum-length").
                setInt(getPacketMaxLength());
        xml.ensureElement("packet-publisher/packet-size/preferred-length").
                setInt(getPacketPreferredLength());
        xml.ensureElement("packet-publisher/packet-delivery/resend-milliseconds").
                setInt(getPublisherResendDelay());
        xml.ensureElement("packet-publisher/packet-delivery/timeout-milliseconds").
                setInt(getPublisherResendTimeout());
        xml.ensureElement("packet-publisher/packet-delivery/heartbeat-milliseconds").
                setInt(getClusterHeartbeatDelay());
        xml.ensureElement("packet-publisher/packet-delivery/flow-control/enabled").
                setBoolean(isFlowControlEnabled());
        xml.ensureElement("packet-publisher/packet-delivery/flow-control/pause-detection/maximum-packets").
                setInt(getLostPacketThreshold());
        xml.ensureElement("packet-publisher/packet-delivery/flow-control/outstanding-packets/minimum-packets").
                setInt(getOutstandingPacketMinimum());
        xml.ensureElement("packet-publisher/packet-delivery/flow-control/outstanding-packets/maximum-packets").
                setInt(getOutstandingPacketMaximum());
        // The bundling threshold is written as a raw nanosecond count.
        xml.ensureElement("packet-publisher/packet-delivery/packet-bundling/maximum-deferral-time").
                setLong(getPacketBundlingThresholdNanos());
        xml.ensureElement("packet-publisher/packet-delivery/packet-bundling/aggression-factor").
                setDouble(getPacketBundlingAggression());
        xml.ensureElement("packet-publisher/notification-queueing/ack-delay-milliseconds").
                setInt(getPublisherAckDelay());
        xml.ensureElement("packet-publisher/notification-queueing/nack-delay-milliseconds").
                setInt(getPublisherNackDelay());
        xml.ensureElement("packet-publisher/burst-mode/maximum-packets").
                setInt(getPublisherBurstCount());
        xml.ensureElement("packet-publisher/burst-mode/pause-milliseconds").
                setInt(getPublisherBurstDelay());
        xml.ensureElement("packet-publisher/traffic-jam/maximum-packets").
                setInt(getPublisherCloggedCount());
        xml.ensureElement("packet-publisher/traffic-jam/pause-milliseconds").
                setInt(getPublisherCloggedDelay());
        xml.ensureElement("packet-publisher/packet-buffer/maximum-packets").
                setInt(getPublisherBufferFactor());
        xml.ensureElement("packet-publisher/packet-pool/minimum-packets").
                setInt(getPublisherPacketPoolInitialSize());
        xml.ensureElement("packet-publisher/packet-pool/maximum-packets").
                setInt(getPublisherPacketPoolCapacity());
        xml.ensureElement("packet-publisher/priority").
                setInt(getPublisherPriority());
        xml.ensureElement("packet-publisher/enabled").
                setBoolean(isTcmpEnabled());

        // handle "incoming-message-handler" group
        xml.ensureElement("incoming-message-handler/maximum-time-variance").
                setInt(getClusterTimestampMaxVariance());
        xml.ensureElement("incoming-message-handler/use-nack-packets").
                setBoolean(isReceiverNackEnabled());
        xml.ensureElement("incoming-message-handler/packet-pool/minimum-packets").
                setInt(getReceiverPacketPoolInitialSize());
        xml.ensureElement("incoming-message-handler/packet-pool/maximum-packets").
                setInt(getReceiverPacketPoolCapacity());
        xml.ensureElement("incoming-message-handler/priority").
                setInt(getReceiverPriority());

        // handle "outgoing-message-handler" group
        if (!getFilterList().isEmpty())
            {
            // use-filters is emitted only when there is at least one global filter.
            XmlElement xmlList = xml.ensureElement("outgoing-message-handler/use-filters");
            for (Iterator iter = getFilterList().iterator(); iter.hasNext(); )
                {
                xmlList.addElement("filter-name").setString((String) iter.next());
                }
            }

        // handle the service declarations
        XmlElement xmlServices = xml.addElement("services");
        java.util.Map mapServices       = getServiceMap();
        java.util.Map mapServiceFilters = getServiceFilterMap();
        java.util.Map mapServiceConfigs = getServiceConfigMap();

        // Each service is written as service-type and service-component, with its filters and
        // init-params looked up by the same type key in the other two maps.
        for (java.util.Iterator iter = mapServices.entrySet().iterator();
            iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            String   sName      = (String) entry.getKey();
            String   sComponent = (String) entry.getValue();
            List     listFilter = (List)   mapServiceFilters.get(sName);
            XmlElement  xmlConfig  = (XmlElement) mapServiceConfigs.get(sName);

            XmlElement xmlService = xmlServices.addElement("service");
            xmlService.addElement("service-type").setString(sName);
            xmlService.addElement("service-component").setString(sComponent);

            // A missing or empty filter list produces no use-filters element.
            if (listFilter != null && !listFilter.isEmpty())
                {
                XmlElement xmlFilters = xmlService.addElement("use-filters");
                for (Iterator iterF = listFilter.iterator(); iterF.hasNext(); )
                    {
                    String sFilter = (String) iterF.next();
                    xmlFilters.addElement("filter-name").setString(sFilter);
                    }
                }

            // The transposed config is expanded back into init-params. Each child's name becomes a
            // param-name and its text a param-value, inverting transposeParams.
            if (xmlConfig != null && !xmlConfig.getElementList().isEmpty())
                {
                XmlElement xmlParams = xmlService.addElement("init-params");
                for (Iterator iterP = xmlConfig.getElementList().iterator();
                    iterP.hasNext(); )
                    {
                    XmlElement xmlSetting = (XmlElement) iterP.next();
                    XmlElement xmlParam = xmlParams.addElement("init-param");
                    xmlParam.addElement("param-name").setString(xmlSetting.getName());
                    xmlParam.addElement("param-value").setString(xmlSetting.getString());
                    }
                }
            }

        // handle the filter declarations
        XmlElement xmlFilters = xml.addElement("filters");
        java.util.Map     mapFilters       = getFilterMap();
        java.util.Map     mapFilterConfigs = getFilterConfigMap();

        // Filters are written the same way, with filter-name as the key, filter-class as the value
        // and their init-params expanded likewise.
        for (java.util.Iterator iter = mapFilters.entrySet().iterator();
            iter.hasNext(); )
            {
            Map.Entry entry  = (Map.Entry) iter.next();
            String    sName  = (String) entry.getKey();
            String    sClass = (String) entry.getValue();
            XmlElement   xmlConfig    = (XmlElement) mapFilterConfigs.get(sName);

            XmlElement xmlFilter = xmlFilters.addElement("filter");
            xmlFilter.addElement("filter-name").setString(sName);
            xmlFilter.addElement("filter-class").setString(sClass);

            if (xmlConfig != null && !xmlConfig.getElementList().isEmpty())
                {
                XmlElement xmlParams = xmlFilter.addElement("init-params");
                for (Iterator iterP = xmlConfig.getElementList().iterator();
                    iterP.hasNext(); )
                    {
                    XmlElement xmlSetting = (XmlElement) iterP.next();
                    XmlElement xmlParam   = xmlParams.addElement("init-param");
                    xmlParam.addElement("param-name").
                            setString(xmlSetting.getName());
                    xmlParam.addElement("param-value").
                            setString(xmlSetting.getString());
                    }
                }
            }

        return xml;
        }

    /**
     * Copy all the init-params from the specified XML to a separate
    * "config" element, using each param-name as the name of a child
    * element holding the param-value.
    *
    * @param xml  the XML to convert
     */
    public static com.tangosol.run.xml.XmlElement transposeParams(com.tangosol.run.xml.XmlElement xml)
        {
        // The result is a new config element separate from the input tree.
        XmlElement xmlConfig = new SimpleElement("config");

        for (java.util.Iterator iterParams =
                xml.getSafeElement("init-params").getElements("init-param");
            iterParams.hasNext(); )
            {
            com.tangosol.run.xml.XmlElement xmlParam = (com.tangosol.run.xml.XmlElement) iterParams.next();
            // A missing or empty param-name falls back to the name param. Each name becomes a
            // child of config holding the param-value text, so an init-param named a with value 1
            // becomes config/a with text 1.
            String sParam = xmlParam.getSafeElement("param-name").
                    getString("param");
            String sValue = xmlParam.getSafeElement("param-value").getString();
            xmlConfig.ensureElement(sParam).setString(sValue);
            }

        return xmlConfig;
        }
    }
