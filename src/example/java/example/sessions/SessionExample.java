package example.sessions;

import java.io.File;
import java.net.InetAddress;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.loader.WebappClassLoader;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Embedded;

/**
 * Starts an embedded Tomcat on 127.0.0.1 with the example web application
 * (src/example/webapp), whose sessions are kept by the session layer.
 * <p>
 * Arguments: [port [traditional|monolithic|split [local|shared|locking|sticky]]]; the model
 * sets the session collection class through its system property override. The sessions are
 * kept in caches of this process (local), or shared by the containers that are members of one
 * cluster (shared: replicated session-* caches); locking adds member locking (one member at a
 * time uses a session, the others wait for it), sticky adds sticky ownership (a session stays
 * with the member that used it last until another asks for it).
 */
public class SessionExample
    {
    public static void main(String[] asArg)
            throws Exception
        {
        int    nPort  = asArg.length > 0 ? Integer.parseInt(asArg[0]) : 8080;
        String sModel = asArg.length > 1 ? asArg[1] : "traditional";
        String sShare = asArg.length > 2 ? asArg[2] : "local";
        SessionExample example = new SessionExample(nPort, sModel, sShare);
        example.start();
        System.out.println("Session example (" + sModel + ", " + sShare + " sessions) at http://127.0.0.1:"
                + nPort + "/page  (Ctrl-C to stop)");
        Thread.currentThread().join();
        }

    public SessionExample(int nPort, String sModel)
        {
        this(nPort, sModel, "local");
        }

    public SessionExample(int nPort, String sModel, String sShare)
        {
        int nShare = java.util.Arrays.asList("local", "shared", "locking", "sticky").indexOf(sShare);
        if (nShare < 0)
            {
            throw new IllegalArgumentException("Not local, shared, locking or sticky: " + sShare);
            }
        if (nShare >= 1)
            {
            // the session caches of web.xml without "local-": replicated (cache-config.xml)
            System.setProperty("coherence.session.cachename", "session-models");
            System.setProperty("coherence.session.deathcert.cachename", "session-death-certificates");
            System.setProperty("coherence.session.overflow.cachename", "session-overflow");
            }
        if (nShare >= 2)
            {
            System.setProperty("coherence.session.member.locking", "true");
            }
        if (nShare >= 3)
            {
            System.setProperty("coherence.sticky.sessions", "true");
            }
        m_nPort = nPort;
        System.setProperty("coherence.sessioncollection.class", "com.tangosol.coherence.servlet."
                + Character.toUpperCase(sModel.charAt(0)) + sModel.substring(1)
                + "HttpSessionCollection");
        }

    public void start()
            throws Exception
        {
        File fileBase = new File(System.getProperty("java.io.tmpdir"), "session-example-" + m_nPort);
        fileBase.mkdirs();
        Embedded tomcat = new Embedded();
        tomcat.setCatalinaBase(fileBase.getAbsolutePath());
        tomcat.setCatalinaHome(fileBase.getAbsolutePath());

        Engine engine = tomcat.createEngine();
        engine.setName("example");
        engine.setDefaultHost("localhost");
        Host host = tomcat.createHost("localhost", fileBase.getAbsolutePath());
        engine.addChild(host);
        Context ctx = tomcat.createContext("", new File(System.getProperty("basedir", "."), "src/example/webapp").getAbsolutePath());
        WebappLoader loader = new WebappLoader(SessionExample.class.getClassLoader());
        loader.setLoaderClass(ExampleClassLoader.class.getName());
        ctx.setLoader(loader);
        host.addChild(ctx);
        tomcat.addEngine(engine);
        Connector connector = tomcat.createConnector(InetAddress.getByName("127.0.0.1"), m_nPort, false);
        tomcat.addConnector(connector);
        tomcat.start();
        m_tomcat = tomcat;
        }

    public void stop()
            throws Exception
        {
        m_tomcat.stop();
        }

    /**
     * The web application's class loader. This Tomcat's leak clean-up at stop reaches into JDK
     * internals that Java 17 closes, and fails; the example skips it.
     */
    public static class ExampleClassLoader
            extends WebappClassLoader
        {
        public ExampleClassLoader(ClassLoader parent)
            {
            super(parent);
            }

        protected void clearReferences()
            {
            }
        }

    private final int m_nPort;
    private Embedded  m_tomcat;
    }
