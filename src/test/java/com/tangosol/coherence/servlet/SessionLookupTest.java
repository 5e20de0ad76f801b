package com.tangosol.coherence.servlet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A request gets its session through the session layer: created with a cookie, found again
 * by the cookie's id; an unknown id gets a new session.
 */
public class SessionLookupTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testCreateAndLookUp()
            throws Exception
        {
        start("traditional");
        String sPage = get(null);
        String sId   = sessionId(sPage);
        assertTrue(sPage, sPage.contains("new=true"));
        assertEquals("JSESSIONID=" + sId, m_sCookie);

        sPage = get(null);
        assertEquals(sId, sessionId(sPage));
        assertTrue(sPage, sPage.contains("new=false"));
        assertNull("no new cookie for a known id", m_sSetCookie);

        m_sCookie = "JSESSIONID=unknown0000";
        sPage = get(null);
        assertNotEquals("unknown0000", sessionId(sPage));
        assertTrue(sPage, sPage.contains("new=true"));
        assertEquals("JSESSIONID=" + sessionId(sPage), m_sCookie);
        }
    }
