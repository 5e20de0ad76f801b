/*
 * Tests ClusterConfig: loading the bundled operational-config.xml, layering further cluster-config
 * fragments over it and round-tripping through toXml and fromXml. It also checks that an
 * out-of-range port is refused and that a host range authorises the right addresses.
 */
package com.tangosol.coherence.component.net;

import com.tangosol.run.xml.XmlHelper;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;

import static org.junit.Assert.*;

public class ClusterConfigTest
    {
    /**
     * Each call loads the shipped document first and then applies each fragment in turn, so a
     * later fragment overrides only the elements it names.
     */
    private static ClusterConfig load(String... asXml)
        {
        ClusterConfig config = new ClusterConfig();
        config.fromXml(XmlHelper.loadResource("operational-config.xml"));
        for (String sXml : asXml)
            {
            config.fromXml(XmlHelper.loadXml("<cluster-config>" + sXml + "</cluster-config>"));
            }
        return config;
        }

    @Test
    public void shippedDocumentLoads()
        {
        ClusterConfig config = load();
        assertEquals("127.0.0.1", config.getLocalAddressString());
        assertEquals(9088, config.getLocalPort());
        assertTrue(config.isLocalPortAuto());
        assertEquals("local", config.getClusterName());
        assertEquals(2, config.getWellKnownAddressList().size());
        for (Object o : config.getWellKnownAddressList())
            {
            assertTrue(((InetSocketAddress) o).getAddress().isLoopbackAddress());
            }
        }

    @Test
    public void secondDocumentOverrides()
        {
        ClusterConfig config = load("<unicast-listener><port>9200</port></unicast-listener>");
        assertEquals(9200, config.getLocalPort());
        // The heartbeat delay is not in the fragment, so it keeps the value the shipped document
        // gave.
        assertEquals(1000, config.getClusterHeartbeatDelay());
        }

    @Test
    public void toXmlThenFromXmlGivesTheSameConfiguration()
        {
        ClusterConfig config = load("<member-identity><process-name>p1</process-name></member-identity>");
        String sXml = config.toXml().toString();

        ClusterConfig copy = new ClusterConfig();
        copy.fromXml(XmlHelper.loadXml(sXml));
        assertEquals("p1", copy.getProcessName());
        // Writing the copy again must give identical text, so fromXml reads back everything toXml
        // writes.
        assertEquals(sXml, copy.toXml().toString());
        }

    @Test(expected = IllegalArgumentException.class)
    public void outOfRangeValueIsRefused()
        {
        // 65536 is one above the largest port, 65535, so loading this fragment must throw
        // IllegalArgumentException.
        load("<multicast-listener><port>65536</port></multicast-listener>");
        }

    @Test
    public void authorizedHostRange()
            throws Exception
        {
        ClusterConfig config = load("<authorized-hosts><host-range>"
                + "<from-address>127.0.0.1</from-address><to-address>127.0.0.10</to-address>"
                + "</host-range></authorized-hosts>");
        assertTrue(config.isAuthorizedHost(InetAddress.getByAddress(new byte[] {127, 0, 0, 5})));
        assertFalse(config.isAuthorizedHost(InetAddress.getByAddress(new byte[] {127, 0, 0, 20})));
        }
    }
