package com.tangosol.coherence.servlet;

import com.ibm.ws.webcontainer.webapp.WebAppConfiguration;
import com.ibm.ws.webcontainer.webapp.WebAppServletContext;
import com.tangosol.net.CacheFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * WebLogic and WebSphere: the session helper that SessionHelper picks for the container's
 * server info puts this server's suffix (from its host's stand-in) on the cookie's session id and
 * takes it off again; a cookie without the suffix is read and answered with the suffixed one.
 */
public class CookieHelpersTest
    {
    @Test
    public void testWebLogic81()
            throws Exception
        {
        // the cluster member that registers the servers' ids runs on ports of its own (the
        // shipped operational configuration moved off the ports of other members on this machine)
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        byte[] abXml = new String(loader.getResourceAsStream(CacheFactory.OPERATIONAL_CONFIG).readAllBytes(),
                "UTF-8").replace(">908", ">1938").getBytes("UTF-8");
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader)
            {
            public InputStream getResourceAsStream(String sName)
                {
                return sName.equals(CacheFactory.OPERATIONAL_CONFIG)
                        ? new ByteArrayInputStream(abXml) : super.getResourceAsStream(sName);
                }
            });
        try
            {
            System.setProperty("weblogic.Name", "cs01");
            check("WebLogic Server 8.1 SP6", ServletContext.class,
                    com.tangosol.coherence.servlet.weblogic81.CookieHelper.class, "abc123", "abc123!" + "cs01".hashCode());
            }
        finally
            {
            Thread.currentThread().setContextClassLoader(loader);
            }
        }

    @Test
    public void testWebSphere51()
        {
        System.setProperty("ws.memberUID", "node1");
        check("IBM WebSphere Application Server/5.1", ServletContext.class,
                com.tangosol.coherence.servlet.websphere51.CookieHelper.class, "abc123", "abc123:6e6f646531");
        }

    @Test
    public void testWebSphere60()
        {
        System.setProperty("ws.memberUID", "node1");
        check("IBM WebSphere Application Server/6.0", WebAppServletContext.class,
                com.tangosol.coherence.servlet.websphere60.CookieHelper.class, "0000abc123",
                "0000abc123:6e6f646531");
        }

    @After
    public void stop()
        {
        if (m_helper != null)
            {
            m_helper.contextDestroyed();
            m_helper = null;
            }
        System.clearProperty("weblogic.Name");
        System.clearProperty("ws.memberUID");
        }

    /**
     * Stop the cluster member that the WebLogic helper's registry of servers started.
     */
    @AfterClass
    public static void stopCluster()
        {
        CacheFactory.getCluster().shutdown();
        }

    /**
     * The helper for the server encodes a new session's id as the suffixed cookie, decodes that
     * cookie without sending another, and decodes the cookie without the suffix (sending the
     * suffixed one back).
     */
    protected void check(String sServer, Class clzContext, Class clzHelper, String sBare, String sCookie)
        {
        SessionHelper helper = m_helper = SessionHelper.ensureSessionHelper(context(sServer, clzContext));
        assertEquals(clzHelper, helper.getClass());

        // (a WebLogic suffix goes on with the id of a buddy server, if the cluster has another)
        String sSent = encode(helper, null, true);
        assertTrue(sSent, sSent.equals(sCookie) || sSent.startsWith(sCookie + '!'));
        assertEquals("abc123", helper.decodeCookie(request(sSent)));
        assertNull(encode(helper, sSent, false));

        assertEquals("abc123", helper.decodeCookie(request(sBare)));
        assertEquals(sSent, encode(helper, sBare, false));
        }

    /**
     * The cookie value that the helper sends for the session "abc123" in answer to a request
     * with the given cookie, or null if it sends none.
     */
    protected String encode(SessionHelper helper, String sCookie, boolean fNew)
        {
        final String[] asSent = new String[1];
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletResponse.class}, (p, m, a) ->
            {
            if (m.getName().equals("addCookie"))
                {
                asSent[0] = ((Cookie) a[0]).getValue();
                }
            return null;
            });
        helper.encodeCookie(request(sCookie), res, "abc123", fNew);
        return asSent[0];
        }

    protected HttpServletRequest request(String sCookie)
        {
        Map<String, Object> map = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) ->
            {
            switch (m.getName())
                {
                case "getCookies":
                    return sCookie == null ? null : new Cookie[] {new Cookie("JSESSIONID", sCookie)};
                case "getContextPath":
                    return "";
                case "getAttribute":
                    return map.get(a[0]);
                case "setAttribute":
                    map.put((String) a[0], a[1]);
                    return null;
                default:
                    return m.getReturnType() == boolean.class ? (Object) false : null;
                }
            });
        }

    /**
     * The container's context: the server info, the session layer's init parameters (sessions
     * held in this process), attributes; a WebSphere 6.0 one has its web application's
     * configuration.
     */
    protected ServletContext context(String sServer, Class clzContext)
        {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("coherence-sessioncollection-class", TraditionalHttpSessionCollection.class.getName());
        mapParam.put("coherence-session-cachename", "local-cookie-sessions");
        mapParam.put("coherence-session-deathcert-cachename", "local-cookie-death-certificates");
        Map<String, Object> mapAttr = new HashMap<>();
        WebAppConfiguration config = new WebAppConfiguration();
        return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {clzContext}, (p, m, a) ->
            {
            switch (m.getName())
                {
                case "getServerInfo":
                    return sServer;
                case "getMajorVersion":
                    return 2;
                case "getMinorVersion":
                    return 4;
                case "getServletContextName":
                    return "cookies";
                case "getInitParameterNames":
                    return Collections.enumeration(mapParam.keySet());
                case "getInitParameter":
                    return mapParam.get(a[0]);
                case "getAttributeNames":
                    return Collections.enumeration(mapAttr.keySet());
                case "getAttribute":
                    return mapAttr.get(a[0]);
                case "setAttribute":
                    mapAttr.put((String) a[0], a[1]);
                    return null;
                case "removeAttribute":
                    mapAttr.remove(a[0]);
                    return null;
                case "getWebAppConfig":
                    return config;
                default:
                    return null;
                }
            });
        }

    private SessionHelper m_helper;
    }
