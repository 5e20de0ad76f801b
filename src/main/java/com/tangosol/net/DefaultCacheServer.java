package com.tangosol.net;

/**
 * Starts a cluster member and runs it until its cluster service stops (or the process is
 * stopped).
 */
public class DefaultCacheServer
    {
    public static void main(String[] asArg)
            throws InterruptedException
        {
        final Cluster cluster = CacheFactory.ensureCluster();
        Runtime.getRuntime().addShutdownHook(new Thread(cluster::shutdown, "ShutdownHook"));

        CacheFactory.log("Started DefaultCacheServer: " + cluster.getLocalMember(), 3);
        while (cluster.isRunning())
            {
            Thread.sleep(1000L);
            }
        CacheFactory.log("DefaultCacheServer stopped", 3);
        }
    }
