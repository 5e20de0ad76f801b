package com.tangosol.coherence.servlet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The configuration comes from the context parameters, and a system property (dots for
 * dashes) overrides a parameter; the secure-cookie and affinity-token parameters are honoured.
 */
public class ConfigurationTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testSystemPropertyOverrides()
            throws Exception
        {
        start("traditional", "coherence.session.cookie.name", "EXAMPLESESSION",
                "coherence.session.expire.seconds", "600");
        String sPage = get(null);
        assertEquals("EXAMPLESESSION=" + sessionId(sPage), m_sCookie);
        assertTrue(sPage, sPage.contains("maxInactive=600"));
        }

    @Test
    public void testSecureCookieAndAffinityToken()
            throws Exception
        {
        start("traditional", "coherence.session.cookie.secure", "true",
                "coherence.session.affinity.token", ".n1");
        String sId = sessionId(get(null));
        assertTrue(m_sSetCookie, m_sSetCookie.toLowerCase().contains("secure"));
        assertEquals("JSESSIONID=" + sId + ".n1", m_sCookie);
        assertEquals(sId, sessionId(get(null)));
        }
    }
