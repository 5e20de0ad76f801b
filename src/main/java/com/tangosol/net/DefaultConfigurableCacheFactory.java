package com.tangosol.net;

import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.net.cache.WrapperNamedCache;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.run.xml.XmlHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache factory of a cache configuration: its caching-scheme-mapping maps cache names (a
 * name, or a prefix ending in '*') to schemes; a replicated-scheme names the replicated cache
 * service that holds its caches (and may hold their resources in the map of a local-scheme, its
 * backing-map-scheme); a local-scheme cache lives in this process only (at most high-units
 * entries, 0 for no limit).
 */
public class DefaultConfigurableCacheFactory
        implements ConfigurableCacheFactory
    {
    /** The resource that holds the default cache configuration. */
    public static final String FILE_CFG_CACHE = "cache-config.xml";

    private final XmlElement m_xmlConfig;

    /** The caches of the local schemes, by name. */
    private final Map m_mapLocal = new ConcurrentHashMap();

    public DefaultConfigurableCacheFactory()
        {
        this(XmlHelper.loadResource(FILE_CFG_CACHE));
        }

    public DefaultConfigurableCacheFactory(XmlElement xmlConfig)
        {
        m_xmlConfig = xmlConfig;
        }

    public XmlElement getConfig()
        {
        return m_xmlConfig;
        }

    public NamedCache ensureCache(String sCacheName, ClassLoader loader)
        {
        XmlElement xmlScheme = findScheme(sCacheName);
        String     sType     = xmlScheme.getName();
        if (sType.equals("local-scheme"))
            {
            return (NamedCache) m_mapLocal.computeIfAbsent(sCacheName,
                s -> new WrapperNamedCache(instantiateLocalCache(xmlScheme), sCacheName));
            }
        if (sType.equals("replicated-scheme"))
            {
            return ((CacheService) ensureService(xmlScheme)).ensureCache(sCacheName, loader);
            }
        throw new IllegalArgumentException("Unsupported scheme " + sType + " for cache " + sCacheName);
        }

    public Service ensureService(String sServiceName)
        {
        for (Iterator iter = m_xmlConfig.getSafeElement("caching-schemes").getElementList().iterator(); iter.hasNext(); )
            {
            XmlElement xmlScheme = (XmlElement) iter.next();
            if (sServiceName.equals(getServiceName(xmlScheme)))
                {
                return ensureService(xmlScheme);
                }
            }
        throw new IllegalArgumentException("No scheme names the service " + sServiceName);
        }

    /** Start the replicated cache service of the scheme (and the cluster) if it does not run. */
    protected Service ensureService(XmlElement xmlScheme)
        {
        if (!xmlScheme.getName().equals("replicated-scheme"))
            {
            throw new IllegalArgumentException("Not the scheme of a service: " + xmlScheme.getName());
            }
        ClusterService cluster = (ClusterService) CacheFactory.ensureCluster();
        CacheService   service = (CacheService) cluster.ensureService(getServiceName(xmlScheme), CacheService.TYPE_REPLICATED);
        synchronized (service)
            {
            if (service.getBackingMapManager() == null)
                {
                service.setBackingMapManager(new Manager(xmlScheme));
                }
            }
        return service;
        }

    /** The scheme that the mapping gives the cache (a name mapped as it is goes before a prefix). */
    protected XmlElement findScheme(String sCacheName)
        {
        String sScheme = null;
        int    cchBest = -1;
        for (Iterator iter = m_xmlConfig.getSafeElement("caching-scheme-mapping").getElements("cache-mapping"); iter.hasNext(); )
            {
            XmlElement xmlMap  = (XmlElement) iter.next();
            String     sName   = xmlMap.getSafeElement("cache-name").getString("");
            boolean    fPrefix = sName.endsWith("*");
            String     sMatch  = fPrefix ? sName.substring(0, sName.length() - 1) : sName;
            int        cch     = fPrefix ? sMatch.length() : Integer.MAX_VALUE;
            if ((fPrefix ? sCacheName.startsWith(sMatch) : sCacheName.equals(sMatch)) && cch > cchBest)
                {
                sScheme = xmlMap.getSafeElement("scheme-name").getString("");
                cchBest = cch;
                }
            }
        if (sScheme == null)
            {
            throw new IllegalArgumentException("No scheme is mapped to the cache " + sCacheName);
            }
        return findSchemeByName(sScheme);
        }

    protected XmlElement findSchemeByName(String sScheme)
        {
        for (Iterator iter = m_xmlConfig.getSafeElement("caching-schemes").getElementList().iterator(); iter.hasNext(); )
            {
            XmlElement xmlScheme = (XmlElement) iter.next();
            if (sScheme.equals(xmlScheme.getSafeElement("scheme-name").getString("")))
                {
                return xmlScheme;
                }
            }
        throw new IllegalArgumentException("No scheme is named " + sScheme);
        }

    /** The service name of the scheme; the scheme's type (ReplicatedCache) if it names none. */
    protected static String getServiceName(XmlElement xmlScheme)
        {
        String sName = xmlScheme.getSafeElement("service-name").getString("");
        return sName.length() == 0 && xmlScheme.getName().equals("replicated-scheme")
            ? CacheService.TYPE_REPLICATED : sName;
        }

    /** The map of a local-scheme (given inline, or by scheme-ref). */
    protected LocalCache instantiateLocalCache(XmlElement xmlScheme)
        {
        String sRef = xmlScheme.getSafeElement("scheme-ref").getString("");
        if (sRef.length() > 0)
            {
            xmlScheme = findSchemeByName(sRef);
            }
        return new LocalCache(xmlScheme.getSafeElement("high-units").getInt(0));
        }

    /**
     * The backing map manager of a replicated-scheme: the map that holds a cache's resources on
     * this member is that of its backing-map-scheme (a local-scheme), or a concurrent map.
     */
    public class Manager
            implements BackingMapManager
        {
        private final XmlElement m_xmlScheme;
        private final Map        m_mapBacking = new HashMap();

        public Manager(XmlElement xmlScheme)
            {
            m_xmlScheme = xmlScheme;
            }

        public synchronized Map instantiateBackingMap(String sName)
            {
            XmlElement xmlLocal = m_xmlScheme.getSafeElement("backing-map-scheme").getElement("local-scheme");
            Map map = xmlLocal == null ? new ConcurrentHashMap() : instantiateLocalCache(xmlLocal);
            m_mapBacking.put(sName, map);
            return map;
            }

        public synchronized void releaseBackingMap(String sName, Map map)
            {
            m_mapBacking.remove(sName, map);
            }

        /** The map that holds the resources of the cache on this member; null if none. */
        public synchronized Map getBackingMap(String sName)
            {
            return (Map) m_mapBacking.get(sName);
            }
        }
    }
