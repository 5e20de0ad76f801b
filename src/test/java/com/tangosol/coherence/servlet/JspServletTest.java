package com.tangosol.coherence.servlet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A page extending JspServlet is served with the session layer's request, and its session is
 * flushed to the session cache and released when the request ends.
 */
public class JspServletTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testPageService()
            throws Exception
        {
        start("traditional");
        String sPage = get("op=set&name=a&value=1");
        assertTrue(sPage, sPage.contains("wrapped=true"));
        String sId = sessionId(sPage);
        assertTrue(SessionHelper.getCache("local-session-models").containsKey(sId));
        assertFalse("released after the request",
                AbstractHttpSessionCollection.getCollection().isOwned(sId));
        }
    }
