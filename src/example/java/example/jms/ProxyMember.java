package example.jms;

import com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.CacheServiceProxy;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.net.CacheFactory;

import java.util.Map;

import javax.naming.InitialContext;

/**
 * A cluster member with a JMS proxy: it joins the cluster and serves its caches to the
 * stubs from the adapter's queue. Made in a class loader of its own (see Jms.startMember).
 */
public class ProxyMember
        implements MemberHandle
    {
    private final InitialContext  m_ctx;
    private final NamedCacheProxy m_proxy;

    public ProxyMember() throws Exception
        {
        CacheFactory.ensureCluster();
        CacheFactory.getService("ReplicatedCache");     // the caches' service runs from the start
        m_ctx   = Jms.context();
        m_proxy = NamedCacheAdapter.createNamedCacheProxy(m_ctx, Jms.QUEUE_FACTORY,
            Jms.TOPIC_FACTORY, Jms.QUEUE, Jms.TOPIC, null, null, true);
        }

    /**
     * The member's own cache of the given name.
     */
    public Map apply(String sCache)
        {
        return CacheFactory.getCache(sCache);
        }

    /**
     * Stop serving (the proxies leave the queue), stop the services and leave the cluster.
     */
    public void close()
        {
        try
            {
            m_proxy.close();
            NamedCacheAdapter.ensureCacheServiceProxy(m_ctx, Jms.QUEUE_FACTORY, Jms.TOPIC_FACTORY,
                Jms.QUEUE, Jms.TOPIC, null).close();
            }
        catch (Exception e)
            {
            throw new RuntimeException(e);
            }
        // the services leave first (the other members see them go at once), then the cluster;
        // their notices go out on the cluster service's thread, which is given a moment for them
        CacheFactory.getService("ReplicatedCache").shutdown();
        CacheFactory.getReplicatedCacheService(CacheServiceProxy.CACHE_SERVICE_NAME).shutdown();
        try
            {
            Thread.sleep(1000L);
            }
        catch (InterruptedException e)
            {
            Thread.currentThread().interrupt();
            }
        CacheFactory.getCluster().shutdown();
        }
    }
