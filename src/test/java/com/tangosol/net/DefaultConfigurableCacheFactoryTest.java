package com.tangosol.net;

import com.tangosol.run.xml.XmlHelper;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Caches by name from a cache configuration (the local scheme; the replicated one is in
 * ServiceCacheTest and the example).
 */
public class DefaultConfigurableCacheFactoryTest
    {
    private static final String XML =
          "<cache-config><caching-scheme-mapping>"
        + "<cache-mapping><cache-name>*</cache-name><scheme-name>repl</scheme-name></cache-mapping>"
        + "<cache-mapping><cache-name>small-*</cache-name><scheme-name>small</scheme-name></cache-mapping>"
        + "<cache-mapping><cache-name>small-repl</cache-name><scheme-name>repl</scheme-name></cache-mapping>"
        + "</caching-scheme-mapping><caching-schemes>"
        + "<replicated-scheme><scheme-name>repl</scheme-name><service-name>R</service-name></replicated-scheme>"
        + "<local-scheme><scheme-name>small</scheme-name><high-units>2</high-units></local-scheme>"
        + "</caching-schemes></cache-config>";

    /** The longest prefix wins and an exact name beats it; a local cache keeps its high-units. */
    @Test
    public void localSchemeByName()
        {
        DefaultConfigurableCacheFactory factory = new DefaultConfigurableCacheFactory(XmlHelper.loadXml(XML));
        assertEquals("small", factory.findScheme("small-x").getSafeElement("scheme-name").getString());
        assertEquals("repl", factory.findScheme("small-repl").getSafeElement("scheme-name").getString());
        assertEquals("repl", factory.findScheme("other").getSafeElement("scheme-name").getString());

        NamedCache cache = factory.ensureCache("small-x", null);
        assertSame(cache, factory.ensureCache("small-x", null));
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        cache.put("c", 3);
        // the least recently used entry went
        assertEquals(2, cache.size());
        assertFalse(cache.containsKey("b"));
        assertEquals(1, cache.get("a"));
        }

    /** A name that no mapping covers is refused. */
    @Test(expected = IllegalArgumentException.class)
    public void unmappedCacheRefused()
        {
        new DefaultConfigurableCacheFactory(XmlHelper.loadXml(
            "<cache-config><caching-scheme-mapping/><caching-schemes/></cache-config>")).ensureCache("x", null);
        }
    }
