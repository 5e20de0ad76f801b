/*
 * Tests the invocation service across cluster members in one JVM over loopback. Two members on
 * ports 19310 and 19311 are started once for the class, and one test starts a third on 19312. Each
 * test gets the service named "inv" on the members it needs and runs an AbstractInvocable through
 * it. A Recorder observer turns each outcome into a string and raises a flag when the invocation
 * completes; the test polls that flag with the await shared from ServiceCacheTest, then compares
 * the strings. Blocked shares two static latches with the test, so the test can tell when the task
 * is running and later let it finish.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.net.AbstractInvocable;
import com.tangosol.net.InvocationObserver;
import com.tangosol.net.Member;
import com.tangosol.run.xml.XmlHelper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ServiceCacheTest.await;
import static org.junit.Assert.*;

/**
 * The invocation service across cluster members in one JVM: a task runs on the members given
 * and the observer hears each outcome; a member that leaves (or has left) is reported as left.
 */
public class InvocationServiceTest
    {
    private static ClusterService s_a;  // the senior
    private static ClusterService s_b;

    /**
     * Both members stay up for every test in the class, so each test gets the service through
     * service() instead of relying on what another test left behind.
     */
    @BeforeClass
    public static void startMembers()
        {
        s_a = start(19310);
        s_b = start(19311);
        }

    @AfterClass
    public static void stopMembers()
        {
        // The members are stopped in the reverse of their start order.
        s_b.shutdown();
        s_a.shutdown();
        }

    /** A task runs on every member of the service; one that throws is reported as failed. */
    @Test
    public void executeOnMembers()
        {
        InvocationService serviceA = service(s_a);
        // The result is unused, but the call makes member 2 run the service, so the null member
        // set below reaches both members.
        service(s_b);
        Recorder observer = new Recorder();
        // A null member set targets every member running the service, and WhereAmI returns the id
        // of the member that runs it, giving "completed 1=1" and "completed 2=2".
        serviceA.execute(new WhereAmI(false), null, observer);
        await(observer::isCompleted, 2000);
        // Observer callbacks from different members can arrive in any order, so the lists are
        // compared as sets.
        assertEquals(Set.of("completed 1=1", "completed 2=2"), Set.copyOf(observer.m_list));

        observer = new Recorder();
        // Only member 2 is targeted; its exception arrives through memberFailed as "failed 2
        // IllegalStateException: on 2".
        serviceA.execute(new WhereAmI(true), Set.of(s_b.getLocalMember()), observer);
        await(observer::isCompleted, 2000);
        assertEquals(List.of("failed 2 IllegalStateException: on 2"), observer.m_list);
        }

    /** A member that leaves the cluster while it runs the task, and then that has left. */
    @Test
    public void invocationOnMemberThatLeft()
            throws Exception
        {
        // 19312 is the third well-known address in start(), so this member joins the same cluster.
        ClusterService cluster = start(19312);
        try
            {
            InvocationService serviceA = service(s_a);
            service(cluster);
            Member member = cluster.getLocalMember();
            Recorder observer = new Recorder();
            serviceA.execute(new Blocked(), Set.of(member), observer);
            // The stop must wait until the task is actually running on the third member, or the
            // test would not cover a member that leaves mid-task.
            assertTrue(Blocked.STARTED.await(2, TimeUnit.SECONDS));

            // The task is still blocked when the member stops, so the observer hears memberLeft
            // rather than a result.
            cluster.stop();
            await(observer::isCompleted, 5000);
            assertEquals(List.of("left " + member.getId()), observer.m_list);

            observer = new Recorder();
            serviceA.execute(new Blocked(), Set.of(member), observer);
            // No await here: the test requires an invocation aimed only at a member that has
            // already left to complete within execute itself.
            assertTrue(observer.isCompleted());
            assertEquals(List.of("left " + member.getId()), observer.m_list);
            }
        finally
            {
            // Frees a Blocked still waiting. The latches are static and one-shot, so any Blocked
            // run after this point returns at once.
            Blocked.RELEASE.countDown();
            cluster.shutdown();
            }
        }

    // ---- helpers -----------------------------------------------------------

    static class WhereAmI
            extends AbstractInvocable
        {
        private final boolean m_fFail;

        WhereAmI(boolean fFail)
            {
            m_fFail = fFail;
            }

        public void run()
            {
            // This is the id of the member the task runs on, for example 2 on s_b.
            int nId = getService().getCluster().getLocalMember().getId();
            if (m_fFail)
                {
                throw new IllegalStateException("on " + nId);
                }
            setResult(nId);
            }
        }

    static class Blocked
            extends AbstractInvocable
        {
        static final CountDownLatch STARTED = new CountDownLatch(1);
        static final CountDownLatch RELEASE = new CountDownLatch(1);

        public void run()
            {
            STARTED.countDown();
            try
                {
                // The wait is bounded at 10 seconds, so the task thread ends even if RELEASE is
                // never counted down; the boolean result is ignored.
                RELEASE.await(10, TimeUnit.SECONDS);
                }
            catch (InterruptedException e)
                {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
                }
            }
        }

    static class Recorder
            implements InvocationObserver
        {
        /**
         * Callbacks come from service threads while the test thread reads the list, hence the
         * copy-on-write list.
         */
        final List<String> m_list = new CopyOnWriteArrayList<>();
        /**
         * Volatile, so the test thread polling isCompleted sees the write made by the service
         * thread.
         */
        private volatile boolean m_fCompleted;

        public void memberCompleted(Member member, Object oResult)
            {
            m_list.add("completed " + member.getId() + "=" + oResult);
            }

        public void memberFailed(Member member, Throwable e)
            {
            m_list.add("failed " + member.getId() + " " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }

        public void memberLeft(Member member)
            {
            m_list.add("left " + member.getId());
            }

        public void invocationCompleted()
            {
            m_fCompleted = true;
            }

        boolean isCompleted()
            {
            return m_fCompleted;
            }
        }

    private static InvocationService service(ClusterService cluster)
        {
        // Every member asks for the same name and type, which puts them all in one service.
        return (InvocationService) cluster.ensureService("inv", com.tangosol.net.InvocationService.TYPE_DEFAULT);
        }

    private static ClusterService start(int nPort)
        {
        ClusterConfig config = new ClusterConfig();
        config.fromXml(XmlHelper.loadResource("operational-config.xml"));
        config.setLocalPort(nPort);
        // Auto port selection is off, so the member binds exactly the port listed among the
        // well-known addresses.
        config.setLocalPortAuto(false);
        // These short announce, heartbeat and resend timings keep joining and detection within the
        // tests' few-second waits.
        config.setClusterAnnounceTimeout(1000);
        config.setClusterHeartbeatDelay(100);
        config.setPublisherResendDelay(50);
        config.setPublisherResendTimeout(1000);
        List listWka = config.getWellKnownAddressList();
        // The addresses loaded from the resource are discarded, so only the three loopback ports
        // below form the cluster.
        listWka.clear();
        for (int i = 19310; i <= 19312; i++)
            {
            listWka.add(new InetSocketAddress("127.0.0.1", i));
            }
        ClusterService cluster = new ClusterService();
        cluster.setClusterConfig(config);
        cluster.start();
        return cluster;
        }
    }
