package com.tangosol.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.run.xml.XmlHelper;

/**
 * The entry point of a cluster member: the cluster (configured from the shipped operational
 * configuration, operational-config.xml) and the log.
 */
public abstract class CacheFactory
    {
    /** The name of the operational configuration resource. */
    public static final String OPERATIONAL_CONFIG = "operational-config.xml";

    /** The level up to which messages are logged (as the component trace). */
    private static final int LOG_LEVEL = Integer.getInteger("tangosol.coherence.log.level", 3);

    private static ClusterService s_cluster;

    /** The cluster of this process; it runs once {@link #ensureCluster} has started it. */
    public static synchronized Cluster getCluster()
        {
        ClusterService cluster = s_cluster;
        if (cluster == null || cluster.getServiceState() == ClusterService.SERVICE_STOPPED)
            {
            ClusterConfig config = new ClusterConfig();
            config.fromXml(XmlHelper.loadResource(OPERATIONAL_CONFIG));

            cluster = new ClusterService();
            cluster.setClusterConfig(config);
            s_cluster = cluster;
            }
        return cluster;
        }

    /** Start the cluster service if it does not run: form a cluster, or join it. */
    public static synchronized Cluster ensureCluster()
        {
        Cluster cluster = getCluster();
        if (!cluster.isRunning())
            {
            cluster.start();
            }
        return cluster;
        }

    public static boolean isLogEnabled(int nSeverity)
        {
        return nSeverity <= LOG_LEVEL;
        }

    public static void log(String sMessage, int nSeverity)
        {
        Component._trace(sMessage, nSeverity);
        }

    public static void err(String sMessage)
        {
        log(sMessage, 1);
        }

    public static void err(Throwable e)
        {
        Component._trace(e);
        }

    // ---- caches and services by name (the cache configuration) -------------

    private static ConfigurableCacheFactory s_factory;

    /** The factory of the shipped cache configuration (cache-config.xml). */
    public static synchronized ConfigurableCacheFactory getConfigurableCacheFactory()
        {
        if (s_factory == null)
            {
            s_factory = new DefaultConfigurableCacheFactory();
            }
        return s_factory;
        }

    public static NamedCache getCache(String sName)
        {
        return getCache(sName, com.tangosol.util.Base.getContextClassLoader(null));
        }

    /** The cache of the name, as the cache configuration maps it; its service starts if needed. */
    public static NamedCache getCache(String sName, ClassLoader loader)
        {
        return getConfigurableCacheFactory().ensureCache(sName, loader);
        }

    /** The service of the name that a scheme of the cache configuration names. */
    public static Service getService(String sName)
        {
        return getConfigurableCacheFactory().ensureService(sName);
        }

    /** The replicated cache service of the name (the cluster starts if needed). */
    public static CacheService getReplicatedCacheService(String sName)
        {
        ClusterService cluster = (ClusterService) ensureCluster();
        return (CacheService) cluster.ensureService(sName, CacheService.TYPE_REPLICATED);
        }
    }
