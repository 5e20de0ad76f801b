package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.filter.EqualsFilter;

import example.jms.Agents;
import example.jms.Jms;
import example.jms.MemberHandle;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The adapter as the example joins it: an embedded broker, a cluster member with a JMS proxy
 * (in a class loader of its own) and a client stub in this class loader.
 */
public class JmsAdapterTest
    {
    private static BrokerService      s_broker;
    private static MemberHandle s_member;
    private static NamedCache         s_cache;
    private static BlockingQueue      s_queueEvents = new LinkedBlockingQueue();

    @BeforeClass
    public static void start() throws Exception
        {
        s_broker = Jms.startBroker();
        s_member = Jms.startMember();
        s_cache  = NamedCacheAdapter.createNamedCacheStub(Jms.context(), Jms.QUEUE_FACTORY,
            Jms.TOPIC_FACTORY, Jms.QUEUE, Jms.TOPIC, "test", null, 10000L);
        ((Service) s_cache.getCacheService()).addMemberListener(new MemberListener()
            {
            public void memberJoined(MemberEvent evt)
                {
                s_queueEvents.add(evt);
                }

            public void memberLeaving(MemberEvent evt)
                {
                }

            public void memberLeft(MemberEvent evt)
                {
                s_queueEvents.add(evt);
                }
            });
        }

    @AfterClass
    public static void stop() throws Exception
        {
        s_member.close();
        s_broker.stop();
        }

    /** The proxy serves the member's own cache. */
    @Test
    public void proxyServesTheMembersCache()
        {
        s_cache.put("m1", "through the stub");
        Map mapMember = s_member.apply("test");
        assertEquals("through the stub", mapMember.get("m1"));
        mapMember.put("m1", "on the member");
        assertEquals("on the member", s_cache.get("m1"));
        s_cache.remove("m1");
        }

    /** The NamedCache calls of a stub, each answered by the proxy. */
    @Test
    public void stubCallsReachTheCache()
        {
        s_cache.clear();
        assertNull(s_cache.put("a", 1));
        Map map = new HashMap();
        map.put("b", 2);
        map.put("c", 3);
        s_cache.putAll(map);
        assertEquals(3, s_cache.size());
        assertEquals(map, s_cache.getAll(Arrays.asList("b", "c", "x")));
        assertTrue(s_cache.containsKey("c"));
        assertTrue(s_cache.containsValue(2));
        assertEquals(new HashSet(Arrays.asList("b", "c")), new HashSet(s_cache.keySet(new Agents.Above(1))));
        assertEquals(map, toMap(s_cache.entrySet(new Agents.Above(1))));
        s_cache.addIndex(new Agents.Identity(), true, null);
        assertEquals(6, s_cache.aggregate(new Agents.Above(0), new Agents.Sum()));
        assertEquals(2, s_cache.invoke("a", new Agents.Increment()));
        assertEquals(2, s_cache.get("a"));
        assertEquals(2, s_cache.remove("b"));
        assertFalse(s_cache.containsKey("b"));
        s_cache.removeIndex(new Agents.Identity());
        s_cache.clear();
        assertEquals(0, s_cache.size());
        }

    /** A query without a comparator leaves the values unordered (lists have no order). */
    @Test
    public void queryWithoutComparatorDoesNotOrder()
        {
        Map map = new HashMap();
        map.put("l1", new ArrayList(Arrays.asList(1)));
        map.put("l2", new ArrayList(Arrays.asList(1)));
        s_cache.putAll(map);
        assertEquals(map, toMap(s_cache.entrySet(new EqualsFilter(new Agents.Identity(), Arrays.asList(1)))));
        s_cache.remove("l1");
        s_cache.remove("l2");
        }

    /** A call that fails on the server reaches the client as an error. */
    @Test
    public void serverErrorReachesTheClient()
        {
        s_cache.put("e", 1);
        try
            {
            s_cache.invoke("e", new Agents.Fail());
            fail("expected the server's error");
            }
        catch (RuntimeException e)
            {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The remote JMS Proxy returned an error"));
            assertTrue(e.getMessage(), e.getMessage().contains("entry e refused by the processor"));
            }
        }

    /** Remote map listeners are refused by the licence gate. */
    @Test
    public void mapListenerIsRefusedByTheLicence()
        {
        try
            {
            s_cache.addMapListener(new NoListener(), "k", false);
            fail("expected the licence refusal");
            }
        catch (RuntimeException e)
            {
            assertTrue(e.getMessage(), e.getMessage().contains(
                "MapListener: the licence for remote map listeners is not available"));
            }
        }

    /**
     * A member that joins is seen by the client through the topic; when the proxy's member
     * stops, the client sees it leave and the stub re-inits on the other member's proxy; when no
     * proxy is left the ping daemon reports the adapter gone, and back when a proxy returns.
     */
    @Test
    public void memberEventsAndFailoverToAnotherProxyMember() throws Exception
        {
        s_cache.put("f", "kept");
        MemberHandle memberB = Jms.startMember();
        await(MemberEvent.MEMBER_JOINED, false);

        s_member.close();
        s_member = memberB;
        await(MemberEvent.MEMBER_LEFT, false);
        assertEquals("kept", s_cache.get("f"));
        s_cache.put("f", "through B");
        assertEquals("through B", memberB.apply("test").get("f"));

        // with no proxy left, the ping daemon's ping fails: the adapter as a whole has left
        s_member.close();
        await(MemberEvent.MEMBER_LEFT, true);

        // a proxy answers the pings again: the adapter has joined, and the stub opens anew
        s_member = Jms.startMember();
        await(MemberEvent.MEMBER_JOINED, true);
        s_cache.put("f", "through C");
        assertEquals("through C", s_member.apply("test").get("f"));
        }

    /** Wait for a member event of the given kind, skipping others. */
    private static void await(int nId, boolean fLocal) throws InterruptedException
        {
        long ldtEnd = System.currentTimeMillis() + 30000L;
        for (long cWait; (cWait = ldtEnd - System.currentTimeMillis()) > 0; )
            {
            MemberEvent evt = (MemberEvent) s_queueEvents.poll(cWait, TimeUnit.MILLISECONDS);
            if (evt != null && evt.getId() == nId && evt.isLocal() == fLocal)
                {
                return;
                }
            }
        fail("no " + (fLocal ? "local " : "") + "member event " + nId);
        }

    /**
     * retainAll of the key set, entry set and values answers whether the cache changed, also when
     * the last element it tries to remove is already gone.
     */
    @Test
    public void retainAllAnswersWhetherAnythingWasRemoved()
        {
        Collection[] acol = {s_cache.keySet(), s_cache.entrySet(), s_cache.values()};
        for (Collection col : acol)
            {
            s_cache.put("r1", 1);
            s_cache.put("r2", 2);
            // retains nothing; asked the second time, another client has emptied the cache
            Collection colNothing = new AbstractList()
                {
                int m_cCalls;

                public boolean contains(Object o)
                    {
                    if (++m_cCalls == 2)
                        {
                        s_cache.clear();
                        }
                    return false;
                    }

                public Object get(int i)
                    {
                    throw new IndexOutOfBoundsException();
                    }

                public int size()
                    {
                    return 0;
                    }
                };
            assertTrue(col.getClass().getName(), col.retainAll(colNothing));
            }
        }

    /** removeAll of the values removes every mapping to a value it names. */
    @Test
    public void valuesRemoveAllRemovesEveryMapping()
        {
        s_cache.clear();
        s_cache.put("v1", 1);
        s_cache.put("v2", 1);
        s_cache.put("v3", 2);
        assertTrue(s_cache.values().removeAll(Arrays.asList(1)));
        assertEquals(Collections.singleton("v3"), new HashSet(s_cache.keySet()));
        s_cache.clear();
        }

    /** The values' hash is that of a list of the same values. */
    @Test
    public void valuesHashIsThatOfAList()
        {
        s_cache.clear();
        s_cache.put("h1", 1);
        s_cache.put("h2", 2);
        Collection colValues = s_cache.values();
        assertEquals(new ArrayList(colValues).hashCode(), colValues.hashCode());
        s_cache.clear();
        }

    private static Map toMap(java.util.Set setEntries)
        {
        Map map = new HashMap();
        for (Object o : setEntries)
            {
            map.put(((Map.Entry) o).getKey(), ((Map.Entry) o).getValue());
            }
        return map;
        }

    private static class NoListener
            implements MapListener
        {
        public void entryInserted(MapEvent evt)
            {
            }

        public void entryUpdated(MapEvent evt)
            {
            }

        public void entryDeleted(MapEvent evt)
            {
            }
        }
    }
