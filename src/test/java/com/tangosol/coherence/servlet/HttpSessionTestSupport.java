/*
 * Base for the HTTP session tests. start sets the given system properties and runs SessionExample
 * on a free port, and get issues requests. The @After stop shuts the container, clears those
 * properties and drops the kept cookie, so each test begins without one. m_sSetCookie holds the
 * last response's Set-Cookie header, or null, for tests to inspect.
 */
package com.tangosol.coherence.servlet;

import example.sessions.SessionExample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.junit.After;

/**
 * Starts the example web application in an embedded Tomcat on 127.0.0.1 and sends it requests,
 * keeping the session cookie as a browser would.
 */
public abstract class HttpSessionTestSupport
    {
    protected void start(String sModel, String... asProperty)
            throws Exception
        {
        // Properties come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name. The names are recorded so stop can clear them.
        for (int i = 0; i < asProperty.length; i += 2)
            {
            System.setProperty(asProperty[i], asProperty[i + 1]);
            m_listProperty.add(asProperty[i]);
            }
        // Binding port 0 lets the system pick a free port; the socket closes at the block's end so
        // the example can bind that port.
        try (ServerSocket socket = new ServerSocket(0))
            {
            m_nPort = socket.getLocalPort();
            }
        m_example = new SessionExample(m_nPort, sModel);
        m_example.start();
        }

    @After
    public void stop()
            throws Exception
        {
        if (m_example != null)
            {
            m_example.stop();
            m_example = null;
            }
        for (String sProp : m_listProperty)
            {
            System.clearProperty(sProp);
            }
        // Cleared every time, whether or not this test set it, so the value does not carry into
        // the next test.
        System.clearProperty("coherence.sessioncollection.class");
        m_sCookie = null;
        }

    /**
     * GET the page with the query; sends the kept cookie, keeps the one set in the answer.
     */
    protected String get(String sQuery)
            throws Exception
        {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + m_nPort
                + "/page" + (sQuery == null ? "" : "?" + sQuery)).openConnection();
        if (m_sCookie != null)
            {
            con.setRequestProperty("Cookie", m_sCookie);
            }
        // Reading a header sends the request, so the Cookie header must be set before this call.
        m_sSetCookie = con.getHeaderField("Set-Cookie");
        if (m_sSetCookie != null)
            {
            // Keeps only the name=value part before the first ';', dropping attributes such as
            // Path; a header without ';' makes substring throw.
            m_sCookie = m_sSetCookie.substring(0, m_sSetCookie.indexOf(';'));
            }
        int nStatus = con.getResponseCode();
        // Statuses of 400 and above put their body in the error stream; reading it lets the
        // failure message carry the server's page.
        InputStream in = nStatus < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String sBody = out.toString("UTF-8");
        if (nStatus != 200)
            {
            throw new AssertionError("HTTP " + nStatus + ": " + sBody);
            }
        return sBody;
        }

    /**
     * Returns the text after the first "id=" up to the next newline, trimmed; a page line "id=abc"
     * followed by a newline gives "abc".
     */
    protected static String sessionId(String sPage)
        {
        int of = sPage.indexOf("id=");
        return sPage.substring(of + 3, sPage.indexOf('\n', of)).trim();
        }

    protected int m_nPort;
    protected SessionExample m_example;
    protected String m_sCookie;
    protected String m_sSetCookie;
    private final List<String> m_listProperty = new java.util.ArrayList<>();
    }
