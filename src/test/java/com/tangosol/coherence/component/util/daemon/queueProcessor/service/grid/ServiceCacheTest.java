/*
 * Tests services and replicated caches across two cluster members in one JVM over loopback. The
 * members, on ports 19200 and 19201, are started once for the class, with s_a first and so the
 * senior. Each test uses its own service name through ensureService on both members, which keeps
 * the tests from sharing state. Member events are collected by a Recorder into a copy-on-write
 * list and awaited with await, which polls every 10 ms and is also imported by
 * InvocationServiceTest. The cache tests drive one NamedCache named "c" from both members to check
 * replication, leases, clear, queries and entry processors.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.net.CacheService;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Services across two cluster members in one JVM (over the loopback transport): registration,
 * join, leaving and left, the secure request, and the replicated cache on both.
 */
public class ServiceCacheTest
    {
    private static ClusterService s_a;  // the senior
    private static ClusterService s_b;

    @BeforeClass
    public static void startMembers()
        {
        s_a = start(19200);
        s_b = start(19201);
        }

    @AfterClass
    public static void stopMembers()
        {
        s_b.shutdown();
        s_a.shutdown();
        }

    /** A junior's registration: the senior assigns the next id, every member records it. */
    @Test
    public void registerAssignsIdAtSenior()
        {
        // The number of service infos the senior knows before registration is the id the test
        // expects the new service to get; for example, with 5 known, "register" must get id 5.
        int nNext = s_a.getServiceInfoCount();
        // The registration starts on the junior, so the id has to come back from the senior.
        ReplicatedCache service = (ReplicatedCache) s_b.ensureService("register", CacheService.TYPE_REPLICATED);
        assertEquals(nNext, service.getServiceId());
        assertEquals(nNext, s_a.indexOfService("register"));
        assertEquals(nNext, s_b.indexOfService("register"));
        assertEquals(CacheService.TYPE_REPLICATED, s_a.getServiceInfo(nNext).getServiceType());

        // the senior's own service under the name gets the same id
        assertEquals(nNext, s_a.ensureService("register", CacheService.TYPE_REPLICATED).getServiceId());
        }

    /** The senior admits a member: joined after the others, recorded on both with its version. */
    @Test
    public void joinAndJoined()
        {
        Grid serviceA = s_a.ensureService("join", CacheService.TYPE_REPLICATED);
        List<String> listEvents = new CopyOnWriteArrayList<>();
        // The listener is added before B starts the service, so the "joined 2" event is not
        // missed.
        serviceA.addMemberListener(new Recorder(listEvents));
        Grid serviceB = s_b.ensureService("join", CacheService.TYPE_REPLICATED);

        Member memberA = s_a.getThisMember();
        Member memberB = s_b.getThisMember();
        for (ClusterService cluster : new ClusterService[] {s_a, s_b})
            {
            // Each member's own record of the service's member set is checked, so the two members
            // must agree.
            ServiceMemberSet set = cluster.getServiceInfo(serviceA.getServiceId()).getMemberSet();
            assertEquals(2, set.size());
            assertEquals("1", set.getServiceVersion(memberB.getId()));
            // B started the service after A, so its join time must be later.
            assertTrue(set.getServiceJoined(memberB.getId()) > set.getServiceJoined(memberA.getId()));
            }
        // Member events arrive asynchronously, hence the wait.
        await(() -> listEvents.contains("joined 2"), 2000);
        assertTrue(serviceB.isRunning());
        }

    /** A member that stops its service is seen leaving and then gone. */
    @Test
    public void leavingAndLeft()
        {
        Grid serviceA = s_a.ensureService("leave", CacheService.TYPE_REPLICATED);
        Grid serviceB = s_b.ensureService("leave", CacheService.TYPE_REPLICATED);
        List<String> listEvents = new CopyOnWriteArrayList<>();
        // The listener is added after both members joined, so only the leaving and left events
        // should appear, in that order.
        serviceA.addMemberListener(new Recorder(listEvents));

        // Only B's service stops; B's cluster member stays running.
        serviceB.shutdown();
        await(() -> listEvents.contains("left 2"), 2000);
        assertEquals(Arrays.asList("leaving 2", "left 2"), listEvents);
        ServiceInfo info = s_a.getServiceInfo(serviceA.getServiceId());
        // Member 2 is B, which joined the cluster second.
        assertFalse(info.getMemberSet().contains(s_a.getClusterMemberSet().getMember(2)));
        assertNull(s_b.getService(serviceB.getServiceId()));
        }

    /** A member with security presents a token; the senior, whose security is off, refuses it. */
    @Test
    public void secureRequestRefused()
        {
        ClusterService$ServiceSecureRequest msg = (ClusterService$ServiceSecureRequest) s_b.instantiateMessage("ServiceSecureRequest");
        msg.setRequestInfo("token");
        msg.setToMember(s_b.getClusterOldestMember());
        // poll sends the request to the senior and blocks for the reply. The refusal comes back as
        // a SecurityException object rather than being thrown, and the assertion message shows any
        // other result.
        Object oResult = s_b.poll(msg);
        assertTrue(String.valueOf(oResult), oResult instanceof SecurityException);
        }

    /** A lease held on one member keeps the other's lock and update waiting until it is given up. */
    @Test
    public void leaseLockAndUpdateAcrossMembers()
            throws Exception
        {
        NamedCache cacheA = cache(s_a, "lease");
        NamedCache cacheB = cache(s_b, "lease");

        // A timeout of 0 makes a single attempt without waiting.
        assertTrue(cacheB.lock("k", 0));
        cacheB.put("k", "by b");
        assertEquals("by b", cacheA.get("k"));
        assertFalse(cacheA.lock("k", 0));
        long ldtStart = System.currentTimeMillis();
        assertFalse(cacheA.lock("k", 200));
        // The 150 ms floor allows timer slack against the 200 ms wait and shows the lock call
        // actually waited.
        assertTrue(System.currentTimeMillis() - ldtStart >= 150);
        // Unlocking a key that another member holds fails and leaves B's lease in place.
        assertFalse(cacheA.unlock("k"));

        // an update from the other member waits for the lease
        AtomicBoolean fDone = new AtomicBoolean();
        // The put is expected to block until B gives up the lease, so it runs on its own thread.
        Thread thread = new Thread(() ->
            {
            cacheA.put("k", "by a");
            fDone.set(true);
            });
        thread.start();
        // If the put were not held by the lease, 200 ms gives it time to finish, and fDone would
        // be set.
        Thread.sleep(200);
        assertFalse(fDone.get());
        assertEquals("by b", cacheB.get("k"));

        assertTrue(cacheB.unlock("k"));
        // join(2000) does not fail on timeout; the assertion on fDone that follows does.
        thread.join(2000);
        assertTrue(fDone.get());
        assertEquals("by a", cacheA.get("k"));
        assertEquals("by a", cacheB.get("k"));
        }

    /** Clearing the service's only cache reaches the other member as a ResourceRemoveAll. */
    @Test
    public void clearRemovesAllOnOtherMember()
        {
        NamedCache cacheA = cache(s_a, "removeAll");
        NamedCache cacheB = cache(s_b, "removeAll");
        cacheA.put("x", 1);
        cacheA.put("y", 2);
        List<Object> listDeleted = new CopyOnWriteArrayList<>();
        cacheB.addMapListener(new MapListener()
            {
            public void entryInserted(MapEvent evt)
                {
                }

            public void entryUpdated(MapEvent evt)
                {
                }

            public void entryDeleted(MapEvent evt)
                {
                listDeleted.add(evt.getKey());
                }
            });

        cacheA.clear();
        // The cache contents and the delete events are awaited separately, because the events can
        // arrive after the entries are gone.
        await(cacheB::isEmpty, 2000);
        await(() -> listDeleted.size() == 2, 2000);
        assertTrue(listDeleted.containsAll(Arrays.asList("x", "y")));

        // with another cache holding resources, only the one cache is cleared
        NamedCache cacheOther = ((ReplicatedCache) cacheA.getCacheService()).ensureCache("other", null);
        cacheOther.put("z", 3);
        cacheA.put("x", 1);
        cacheB.clear();
        // The clear came from B, yet A is checked without waiting, so the test requires the clear
        // to reach A before it returns.
        assertTrue(cacheA.isEmpty());
        assertEquals(3, cacheOther.get("z"));
        assertEquals(3, ((ReplicatedCache) cacheB.getCacheService()).ensureCache("other", null).get("z"));
        }

    /** A filter query and the processors run on the entries, under the leases. */
    @Test
    public void queryAndInvoke()
            throws Exception
        {
        NamedCache cacheA = cache(s_a, "query");
        NamedCache cacheB = cache(s_b, "query");
        for (int i = 1; i <= 5; i++)
            {
            cacheA.put("k" + i, i);
            }
        // The filter is applied to values, so only the values 4 and 5 match, giving the keys k4
        // and k5.
        assertEquals(Set.of("k4", "k5"), cacheB.keySet(new GreaterThan(3)));
        List<Object> listValues = new ArrayList<>();
        // Entries are sorted by value with the reversed comparator, so matches greater than 1 come
        // out as 5, 4, 3, 2.
        for (Object o : cacheB.entrySet(new GreaterThan(1), Collections.reverseOrder()))
            {
            listValues.add(((Map.Entry) o).getValue());
            }
        assertEquals(Arrays.asList(5, 4, 3, 2), listValues);

        // increments from both members, each under the key's lease: none is lost
        cacheA.put("counter", 0);
        Thread[] aThread = new Thread[4];
        for (int i = 0; i < aThread.length; i++)
            {
            // Even-numbered threads use A and odd-numbered threads use B, so increments come from
            // both members at once: 4 threads × 10 = 40.
            NamedCache cache = i % 2 == 0 ? cacheA : cacheB;
            aThread[i] = new Thread(() ->
                {
                for (int j = 0; j < 10; j++)
                    {
                    cache.invoke("counter", new Increment());
                    }
                });
            aThread[i].start();
            }
        for (Thread thread : aThread)
            {
            thread.join(10000);
            }
        assertEquals(40, cacheA.get("counter"));
        assertEquals(40, cacheB.get("counter"));
        // invoke returns what the processor returned, the new value 41.
        assertEquals(41, cacheB.invoke("counter", new Increment()));
        }

    // ---- helpers -----------------------------------------------------------

    static class GreaterThan
            implements Filter, Serializable
        {
        private final int m_n;

        GreaterThan(int n)
            {
            m_n = n;
            }

        public boolean evaluate(Object o)
            {
            // A non-Integer value, or null, never matches.
            return o instanceof Integer && (Integer) o > m_n;
            }
        }

    static class Increment
            implements InvocableMap.EntryProcessor
        {
        public Object process(InvocableMap.Entry entry)
            {
            // The value is unboxed, so an entry whose value is null or not an Integer makes the
            // processor throw.
            int n = (Integer) entry.getValue() + 1;
            entry.setValue(n);
            return n;
            }

        public Map processAll(Set setEntries)
            {
            // The tests only call invoke on single keys, which goes through process.
            throw new UnsupportedOperationException();
            }
        }

    static class Recorder
            implements MemberListener
        {
        /**
         * The caller's list is written from service threads, so the tests pass a copy-on-write
         * list.
         */
        private final List<String> m_list;

        Recorder(List<String> list)
            {
            m_list = list;
            }

        public void memberJoined(MemberEvent evt)
            {
            m_list.add("joined " + evt.getMember().getId());
            }

        public void memberLeaving(MemberEvent evt)
            {
            m_list.add("leaving " + evt.getMember().getId());
            }

        public void memberLeft(MemberEvent evt)
            {
            m_list.add("left " + evt.getMember().getId());
            }
        }

    private static NamedCache cache(ClusterService cluster, String sService)
        {
        // The cache name is the same everywhere; the service name is what keeps the tests apart.
        return ((CacheService) cluster.ensureService(sService, CacheService.TYPE_REPLICATED)).ensureCache("c", null);
        }

    private static ClusterService start(int nPort)
        {
        ClusterConfig config = new ClusterConfig();
        config.fromXml(XmlHelper.loadResource("operational-config.xml"));
        config.setLocalPort(nPort);
        config.setLocalPortAuto(false);
        config.setClusterAnnounceTimeout(1000);
        config.setClusterHeartbeatDelay(100);
        config.setPublisherResendDelay(50);
        config.setPublisherResendTimeout(1000);
        List listWka = config.getWellKnownAddressList();
        listWka.clear();
        // Only these two loopback ports form this cluster, separate from the ports used by the
        // other test classes.
        listWka.add(new InetSocketAddress("127.0.0.1", 19200));
        listWka.add(new InetSocketAddress("127.0.0.1", 19201));
        ClusterService cluster = new ClusterService();
        cluster.setClusterConfig(config);
        cluster.start();
        return cluster;
        }

    /**
     * It is package-private so InvocationServiceTest can import it statically.
     */
    static void await(BooleanSupplier condition, long cMillis)
        {
        long ldtEnd = System.currentTimeMillis() + cMillis;
        while (!condition.getAsBoolean())
            {
            // The condition is tested before the deadline is checked, so a condition that already
            // holds passes even when cMillis is 0.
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
