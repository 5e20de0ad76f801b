package example.jms;

import com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.net.CacheFactory;

import java.util.Map;

import javax.naming.InitialContext;

/**
 * A cluster member with a JMS proxy (M1): it joins the cluster and serves its caches to the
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
     * Stop serving (the proxies leave the queue) and leave the cluster.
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
        CacheFactory.getCluster().shutdown();
        }
    }
