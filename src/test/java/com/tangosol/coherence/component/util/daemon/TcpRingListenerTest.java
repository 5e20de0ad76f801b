package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.coherence.component.net.socket.TcpSocket;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.run.xml.XmlHelper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The TCP ring of cluster members in one JVM (loopback transport, 100ms heartbeat).
 */
public class TcpRingListenerTest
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

    /**
     * The senior connects to the member that joined (whose ring address came with its join); a
     * member that joins later connects too (the others' ring addresses came with their welcome).
     */
    @Test
    public void membersConnect()
        {
        ClusterService a = start(19200, 0, 1);
        ClusterService b = start(19200, 1, 1);

        await(() -> a.getTcpRing().getConnectionCount() == 1 && b.getTcpRing().getConnectionCount() == 1, 3000);
        assertEquals(2, a.getTcpRing().getBuddyId());
        assertEquals(1, b.getTcpRing().getBuddyId());
        assertTrue(a.getTcpRing().toString(), a.getTcpRing().toString().endsWith("Connections=[2]}"));
        assertEquals(b.getThisMemberConfigMap().get(TcpRingListener.KEY_PORT),
            a.getServiceMemberSet().getMemberConfigMap(2).get(TcpRingListener.KEY_PORT));
        await(() -> a.getTcpRing().getStatsPings() > 2, 2000);
        assertTrue(a.getTcpRing().formatStats(), a.getTcpRing().formatStats().startsWith("TotalPings="));

        ClusterService c = start(19200, 2, 1);
        await(() -> c.getTcpRing().getConnectionCount() == 1, 3000);
        }

    /** A member whose ring socket closes (as its process dies) is taken out by the ring. */
    @Test
    public void closedSocketReportedToService()
        {
        ClusterService a = start(19210, 0, 1);
        ClusterService b = start(19210, 1, 1);
        await(() -> established(a, 2) && established(b, 1), 3000);

        // what the death of b's process does to its ring: no goodbye, the sockets just close
        TcpRingListener ringB = b.getTcpRing();
        ringB.getSocketAccepter().close();
        TcpRingListener$Connector connector = ringB.getConnector(1);
        TcpSocket socket = connector == null ? null : connector.getSocket();
        if (socket != null) // it may be between reconnects
            {
            socket.close();
            }

        // b's packets still arrive: only the ring can tell a that b is gone
        await(() -> a.getClusterMemberSet().getMember(2) == null, 3000);
        assertNull(a.getTcpRing().getConnector(2));
        }

    /**
     * Members on one machine link up (weak) while there is no other; once a member of another
     * machine joins, the senior links to it (strong) and drops the weak link, keeping the member.
     */
    @Test
    public void sameMachineThenOtherMachine()
        {
        ClusterService a = start(19220, 0, 1);
        ClusterService b = start(19220, 1, 1);
        await(() -> established(a, 2), 3000);

        start(19220, 2, 2);
        await(() -> established(a, 3) && a.getTcpRing().getConnector(2) == null, 3000);
        assertNotNull(a.getClusterMemberSet().getMember(2));
        assertEquals(1, a.getTcpRing().getConnectionCount());
        // the weak member finds the other machine too
        await(() -> established(b, 3), 3000);
        }

    /** A connection that names a member the cluster does not have is closed. */
    @Test
    public void unknownMemberRejected()
            throws Exception
        {
        ClusterService a = start(19230, 0, 1);
        int nPort = (Integer) a.getThisMemberConfigMap().get(TcpRingListener.KEY_PORT);
        try (Socket socket = new Socket())
            {
            socket.connect(new InetSocketAddress("127.0.0.1", nPort), 1000);
            socket.setSoTimeout(2000);
            socket.getOutputStream().write(new byte[] {99, 0});
            assertEquals(-1, socket.getInputStream().read());
            }
        assertEquals(0, a.getTcpRing().getConnectionCount());
        }

    // ---- helpers -----------------------------------------------------------

    private static boolean established(ClusterService service, int nMember)
        {
        TcpRingListener$Connector connector = service.getTcpRing().getConnector(nMember);
        return connector != null && connector.isEstablished() && !connector.isBroken();
        }

    /** A member on port nBase + i of the machine; the well-known addresses are the first three ports. */
    private ClusterService start(int nBase, int i, int nMachine)
        {
        ClusterConfig config = new ClusterConfig();
        config.fromXml(XmlHelper.loadResource("operational-config.xml"));
        config.setLocalPort(nBase + i);
        config.setLocalPortAuto(false);
        config.setLocalMachineId(nMachine);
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
        service.start();
        return service;
        }

    private static void await(BooleanSupplier condition, long cMillis)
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
