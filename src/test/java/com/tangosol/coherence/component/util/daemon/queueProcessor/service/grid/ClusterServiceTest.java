package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.run.xml.XmlHelper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Cluster members in one JVM, over the loopback transport, with short timeouts.
 */
public class ClusterServiceTest
    {
    private final List<ClusterService> m_listService = new ArrayList<>();

    @After
    public void stopAll()
        {
        for (ClusterService service : m_listService)
            {
            service.shutdown();
            }
        }

    /** A new member announces, gets an id from the senior and is welcomed by every member. */
    @Test
    public void join()
        {
        ClusterService a = start(19100, 0);
        ClusterService b = start(19100, 1);
        ClusterService c = start(19100, 2);

        for (ClusterService s : new ClusterService[] {a, b, c})
            {
            assertEquals(ClusterService.STATE_JOINED, s.getState());
            assertEquals(3, s.getClusterMemberSet().size());
            assertEquals(a.getThisMember(), s.getClusterOldestMember());
            assertEquals("1", s.getServiceMemberSet().getServiceVersion(3));
            }
        assertEquals(1, a.getThisMember().getId());
        assertEquals(2, b.getThisMember().getId());
        assertEquals(3, c.getThisMember().getId());
        // the join order is the seniority
        assertTrue(b.getThisMember().compareTo(c.getThisMember()) < 0);
        // the senior admits members again once the new member asked to be welcomed
        assertFalse(a.isMembershipSuspended());
        }

    /** A member of another version is refused: it stops instead of joining or forming a cluster. */
    @Test
    public void otherVersionRejected()
        {
        ClusterService a = start(19110, 0);
        ClusterService b = create(19110, 1);
        b.setServiceVersion("2");
        try
            {
            b.start();
            fail("a member of another version started");
            }
        catch (IllegalStateException e)
            {
            // expected
            }
        assertFalse(b.isRunning());
        assertEquals(1, a.getClusterMemberSet().size());
        }

    /** The senior's heartbeat keeps a junior; a junior missing from the senior's set stops. */
    @Test
    public void heartbeatAndMissingMember()
        {
        ClusterService a = start(19120, 0);
        ClusterService b = start(19120, 1);

        // without the senior's heartbeat the junior would drop it after the 1s timeout
        sleep(1600);
        assertTrue(b.isRunning());
        assertEquals(2, b.getClusterMemberSet().size());

        Member memberB = a.getClusterMemberSet().getMember(2);
        onServiceThread(a, () -> a.doMemberLeft(memberB));
        assertEquals(1, a.getClusterMemberSet().size());
        await(() -> !b.isRunning(), 2000);
        assertTrue(a.isRunning());
        }

    /**
     * A member that the senior takes out (as its ring does) is taken out by the juniors too: the
     * senior's zombie panic marks it dead there. So is the senior that the next oldest takes out:
     * the others take the next oldest for the senior. Without rings, nothing else tells them.
     */
    @Test
    public void memberLeftReachesJuniors()
        {
        ClusterService[] aService = new ClusterService[4];
        for (int i = 0; i < 4; i++)
            {
            aService[i] = create(19130, i);
            aService[i].getClusterConfig().setTcpRingEnabled(false);
            aService[i].start();
            }
        ClusterService a = aService[0];
        ClusterService b = aService[1];
        ClusterService c = aService[2];
        Member memberD = c.getClusterMemberSet().getMember(4);

        onServiceThread(a, () -> a.doMemberLeft(a.getClusterMemberSet().getMember(4)));
        // far sooner than the junior's own timeout on the member
        await(() -> !b.getClusterMemberSet().contains(memberD) && !c.getClusterMemberSet().contains(memberD), 900);
        assertNotNull(c.getClusterMemberSet().findDeadMember(memberD));

        onServiceThread(b, () -> b.doMemberLeft(b.getClusterMemberSet().getMember(1)));
        await(() -> c.getClusterMemberSet().getMember(1) == null, 900);
        assertEquals(b.getThisMember(), c.getClusterOldestMember());
        assertEquals(2, c.getClusterMemberSet().size());
        }

    /** The senior's panic makes a junior kill the culprit, which stops. */
    @Test
    public void killStopsCulprit()
        {
        ClusterService a = start(19140, 0);
        ClusterService b = start(19140, 1);
        ClusterService c = start(19140, 2);

        onServiceThread(a, () ->
            {
            ClusterService$SeniorMemberPanic msg =
                (ClusterService$SeniorMemberPanic) a.instantiateMessage("SeniorMemberPanic");
            msg.setCulpritMember(a.getClusterMemberSet().getMember(3));
            msg.setToMember(a.getClusterMemberSet().getMember(2));
            a.send(msg);
            });
        await(() -> !c.isRunning(), 1000);
        assertTrue(a.isRunning());
        assertTrue(b.isRunning());
        }

    // ---- helpers -----------------------------------------------------------

    /** A member on port nBase + i; the well-known addresses are the first three ports. */
    private ClusterService create(int nBase, int i)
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

        ClusterService service = new ClusterService();
        service.setClusterConfig(config);
        m_listService.add(service);
        return service;
        }

    private ClusterService start(int nBase, int i)
        {
        ClusterService service = create(nBase, i);
        service.start();
        return service;
        }

    private static void onServiceThread(ClusterService service, Runnable task)
        {
        CountDownLatch latch = new CountDownLatch(1);
        service.enqueue((Runnable) () ->
            {
            try
                {
                task.run();
                }
            finally
                {
                latch.countDown();
                }
            });
        try
            {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            }
        catch (InterruptedException e)
            {
            throw new RuntimeException(e);
            }
        }

    private static void await(BooleanSupplier condition, long cMillis)
        {
        long ldtEnd = System.currentTimeMillis() + cMillis;
        while (!condition.getAsBoolean())
            {
            assertTrue("condition not met in " + cMillis + "ms", System.currentTimeMillis() < ldtEnd);
            sleep(10);
            }
        }

    private static void sleep(long cMillis)
        {
        try
            {
            Thread.sleep(cMillis);
            }
        catch (InterruptedException e)
            {
            throw new RuntimeException(e);
            }
        }
    }
