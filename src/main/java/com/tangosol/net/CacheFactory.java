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

    /** The cache of the given name (until the caches by name land, there is none). */
    public static NamedCache getCache(String sName)
        {
        return getCache(sName, com.tangosol.util.Base.getContextClassLoader(null));
        }

    public static NamedCache getCache(String sName, ClassLoader loader)
        {
        return getReplicatedCacheService("ReplicatedCache").ensureCache(sName, loader);
        }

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

    /** The replicated cache service of the given name (until it lands, there is none). */
    public static CacheService getReplicatedCacheService(String sName)
        {
        throw new UnsupportedOperationException("no replicated cache service yet: " + sName);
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
    }
