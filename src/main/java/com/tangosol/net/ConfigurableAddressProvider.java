package com.tangosol.net;

import com.tangosol.run.xml.XmlElement;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An AddressProvider of the addresses listed in XML: each child element (of any name, e.g.
 * socket-address) holds an "address" and a "port" element. Children with an empty address are
 * skipped; host names are resolved when the list is read.
 */
public class ConfigurableAddressProvider
        implements AddressProvider
    {
    private final List     m_listAddress = new ArrayList();
    private final Iterator m_iter;

    public ConfigurableAddressProvider(XmlElement xml)
        {
        for (Object o : xml.getElementList())
            {
            XmlElement xmlAddr = (XmlElement) o;
            String sAddr = xmlAddr.getSafeElement("address").getString().trim();
            if (sAddr.length() > 0)
                {
                m_listAddress.add(new InetSocketAddress(sAddr,
                        xmlAddr.getSafeElement("port").getInt(0)));
                }
            }
        m_iter = m_listAddress.iterator();
        }

    /**
     * Create the provider for the addresses in the XML; the loader is reserved for a provider
     * class named in the XML, which this form does not read.
     */
    public static AddressProvider createAddressProvider(XmlElement xml, ClassLoader loader)
        {
        return new ConfigurableAddressProvider(xml);
        }

    public synchronized InetSocketAddress getNextAddress()
        {
        return m_iter.hasNext() ? (InetSocketAddress) m_iter.next() : null;
        }
    }
