package com.tangosol.coherence.servlet;

import com.tangosol.net.CacheFactory;

import example.sessions.SessionExample;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Two containers of the example that are members of one cluster and share their sessions
 * (replicated session caches, member locking, sticky ownership): A runs in this process, B in a
 * process of its own, with a lock timeout of 1 s. Both read the test's operational configuration
 * (own ports).
 */
public class SessionSharingTest
        extends HttpSessionTestSupport
    {
    private static final String CONFIG = "tangosol.coherence.operational.config";

    private static SessionExample s_exampleA;
    private static int            s_nPortA;
    private static Process        s_process;
    private static int            s_nPortB;

    @BeforeClass
    public static void startMembers()
            throws Exception
        {
        System.setProperty(CONFIG, "sharing-operational-config.xml");
        s_nPortA   = freePort();
        s_exampleA = new SessionExample(s_nPortA, "traditional", "sticky");
        s_exampleA.start();

        s_nPortB = freePort();
        File fileLog = new File("sharing-member-b.log");
        s_process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-D" + CONFIG + "=sharing-operational-config.xml",
                "-Dtangosol.coherence.servlet.lock.timeout=1",
                "-Dbasedir=" + System.getProperty("basedir", new File("..").getAbsolutePath()),
                "-cp", System.getProperty("java.class.path"),
                SessionExample.class.getName(), String.valueOf(s_nPortB), "traditional", "sticky")
                .redirectErrorStream(true).redirectOutput(fileLog).start();
        long ldtEnd = System.currentTimeMillis() + 30000L;
        while (request(s_nPortB, "op=peek", null) != 200)
            {
            assertTrue("the other member did not start; see " + fileLog.getAbsolutePath(),
                    s_process.isAlive() && System.currentTimeMillis() < ldtEnd);
            Thread.sleep(100);
            }
        }

    @AfterClass
    public static void stopMembers()
            throws Exception
        {
        s_process.destroy();
        s_process.waitFor(10, TimeUnit.SECONDS);
        s_exampleA.stop();
        CacheFactory.getCluster().shutdown();
        System.getProperties().keySet().removeIf(o -> o.toString().startsWith("coherence."));
        System.clearProperty(CONFIG);
        }

    /** A session made on one member is read and changed on the other (handed over by ExitAgent). */
    @Test
    public void sessionUsedOnBothMembers()
            throws Exception
        {
        m_nPort = s_nPortA;
        String sId = sessionId(get("op=set&name=color&value=blue"));

        m_nPort = s_nPortB;
        String sPage = get("op=set&name=size&value=large");
        assertEquals(sId, sessionId(sPage));
        assertTrue(sPage, sPage.contains("new=false") && sPage.contains("attr color=blue"));

        m_nPort = s_nPortA;
        sPage = get(null);
        assertEquals(sId, sessionId(sPage));
        assertTrue(sPage, sPage.contains("attr color=blue") && sPage.contains("attr size=large"));
        }

    /** A session made on one member and used on the other is invalidated there, on both members. */
    @Test
    public void sessionInvalidatedOnOtherMember()
            throws Exception
        {
        m_nPort = s_nPortA;
        String sId = sessionId(get("op=set&name=color&value=blue"));
        m_nPort = s_nPortB;
        get(null);
        assertTrue(get("op=invalidate").contains("invalidated " + sId));
        assertTrue(get("op=peek").contains("no session"));
        m_nPort = s_nPortA;
        assertTrue(get("op=peek").contains("no session"));
        }

    /** While a request on one member holds the session, a request on the other waits for it. */
    @Test
    public void lockedSessionWaitsForHolder()
            throws Exception
        {
        m_nPort = s_nPortB;
        get("op=set&name=color&value=blue");
        String sCookie = m_sCookie;
        long[] aldtHeld = new long[1];
        Thread thread = new Thread(() ->
            {
            request(s_nPortB, "op=hold&value=1500", sCookie);
            aldtHeld[0] = System.currentTimeMillis();
            });
        thread.start();
        Thread.sleep(300);

        m_nPort = s_nPortA;
        long   ldtStart = System.currentTimeMillis();
        String sPage    = get("op=set&name=size&value=large");
        long   ldtEnd   = System.currentTimeMillis();
        thread.join(5000);
        assertTrue(sPage, sPage.contains("attr color=blue") && sPage.contains("attr size=large"));
        assertTrue("waited " + (ldtEnd - ldtStart) + " ms", ldtEnd - ldtStart >= 500);
        assertTrue(aldtHeld[0] > 0 && aldtHeld[0] <= ldtEnd);
        }

    /** A member that waits longer than its lock timeout is told which member holds the session. */
    @Test
    public void timeoutNamesHolder()
            throws Exception
        {
        m_nPort = s_nPortA;
        get("op=set&name=color&value=blue");
        String sCookie = m_sCookie;
        Thread thread = new Thread(() -> request(s_nPortA, "op=hold&value=1500", sCookie));
        thread.start();
        Thread.sleep(300);
        m_nPort = s_nPortB;
        try
            {
            get(null);
            fail("no timeout");
            }
        catch (AssertionError e)
            {
            assertTrue(e.getMessage(), e.getMessage().contains("Failed to obtain ownership")
                    && e.getMessage().contains("Member holding lock: Member(Id="
                        + CacheFactory.getCluster().getLocalMember().getId() + ","));
            }
        thread.join(5000);
        }

    // ---- helpers -----------------------------------------------------------

    private static int freePort()
            throws Exception
        {
        try (ServerSocket socket = new ServerSocket(0))
            {
            return socket.getLocalPort();
            }
        }

    /** GET the page with the cookie; the HTTP status, or -1 if none answered. */
    private static int request(int nPort, String sQuery, String sCookie)
        {
        try
            {
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + nPort
                    + "/page?" + sQuery).openConnection();
            if (sCookie != null)
                {
                con.setRequestProperty("Cookie", sCookie);
                }
            int nStatus = con.getResponseCode();
            con.getInputStream().readAllBytes();
            return nStatus;
            }
        catch (Exception e)
            {
            return -1;
            }
        }
    }
