package com.tangosol.coherence.servlet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * In Tomcat 6 the session helper comes from the Tomcat 6.0 factory; its
 * cookie carries the jvmRoute given with -DjvmRoute; an id with another route's suffix (a
 * fail-over) is found and gets a new cookie, as does one without a suffix.
 */
public class TomcatFactoryTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testJvmRouteCookie()
            throws Exception
        {
        start("traditional", "jvmRoute", "node7");
        String sId = sessionId(get(null));
        assertEquals("JSESSIONID=" + sId + ".node7", m_sCookie);
        assertEquals(sId, sessionId(get(null)));
        assertNull(m_sSetCookie);

        m_sCookie = "JSESSIONID=" + sId + ".node3";
        assertEquals(sId, sessionId(get(null)));
        assertEquals("JSESSIONID=" + sId + ".node7", m_sCookie);

        m_sCookie = "JSESSIONID=" + sId;
        assertEquals(sId, sessionId(get(null)));
        assertEquals("JSESSIONID=" + sId + ".node7", m_sCookie);
        }
    }
