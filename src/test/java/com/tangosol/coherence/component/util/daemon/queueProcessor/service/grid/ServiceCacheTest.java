package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlHelper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Services across cluster members in one JVM, over the loopback transport.
 */
public class ServiceCacheTest
    {
    private final List<ClusterService> m_listCluster = new ArrayList<>();

    @After
    public void stopAll()
        {
        for (ClusterService cluster : m_listCluster)
            {
            for (Object o : cluster.getServiceInfoList())
                {
                com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid service =
                    cluster.getService(((com.tangosol.coherence.component.net.ServiceInfo) o).getServiceId());
                if (service != null && service != cluster)
                    {
                    service.stop();
                    }
                }
            cluster.shutdown();
            }
        }

    @Test
    public void putOnOneReadOnOther()
        {
        ClusterService a = start(19200, 0);
        ClusterService b = start(19200, 1);
        ReplicatedCache ra = (ReplicatedCache) a.ensureService("Repl", CacheService.TYPE_REPLICATED);
        NamedCache ca = ra.ensureCache("c", null);
        ca.put("k", "v");
        ReplicatedCache rb = (ReplicatedCache) b.ensureService("Repl", CacheService.TYPE_REPLICATED);
        NamedCache cb = rb.ensureCache("c", null);
        assertEquals("v", cb.get("k"));
        cb.put("k2", "v2");
        assertEquals("v2", ca.get("k2"));
        assertTrue(cb.lock("k", 0));
        assertFalse(ca.lock("k", 0));
        assertTrue(cb.unlock("k"));
        assertTrue(ca.lock("k", 0));
        }

    // ---- helpers -----------------------------------------------------------

    private ClusterService start(int nBase, int i)
        {
        ClusterConfig config = new ClusterConfig();
        config.fromXml(XmlHelper.loadResource("operational-config.xml"));
        config.setLocalPort(nBase + i);
        config.setLocalPortAuto(false);
        config.setClusterAnnounceTimeout(1000);
        config.setClusterHeartbeatDelay(100);
        config.setPublisherResendDelay(50);
        config.setPublisherResendTimeout(1000);
        List listWka = config.getWellKnownAddressList();
        listWka.clear();
        for (int j = 0; j < 3; j++)
            {
            listWka.add(new InetSocketAddress("127.0.0.1", nBase + j));
            }
        ClusterService cluster = new ClusterService();
        cluster.setClusterConfig(config);
        m_listCluster.add(cluster);
        cluster.start();
        return cluster;
        }

    static void await(BooleanSupplier condition, long cMillis)
        {
        long ldtEnd = System.currentTimeMillis() + cMillis;
        while (!condition.getAsBoolean())
            {
            assertTrue("condition not met in " + cMillis + "ms", System.currentTimeMillis() < ldtEnd);
            try
                {
                Thread.sleep(10);
                }
            catch (InterruptedException e)
                {
                throw new RuntimeException(e);
                }
            }
        }
    }
