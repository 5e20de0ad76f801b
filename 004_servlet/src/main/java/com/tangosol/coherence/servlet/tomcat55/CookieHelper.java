package com.tangosol.coherence.servlet.tomcat55;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.util.ClassHelper;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SessionHelper implementation specific to Tomcat 5.5.
 * <p>
 * This SessionHelper supports routing to Tomcat instances which have their
 * <code>jvmRoute</code> setting defined.
 * <p>
 * Unless configured explicitly, the <code>jvmRoute</code> setting is
 * determined via JMX (<code>Engine.jvmRoute</code>).
 */
public class CookieHelper
        extends SessionHelper
    {
    /**
     * @param factory  a <code>Factory</code> that maintains configuration and
     *                 cache instances
     * @param ctx      the servlet context to be used for attribute substitution
     */
    public CookieHelper(Factory factory, ServletContext ctx)
        {
        // Passes a null jvmRoute, so configureAffinitySuffix falls back to discovering
        // Engine.jvmRoute through JMX.
        this(factory, ctx, null);
        }

    /**
     * @param factory    a <code>Factory</code> that maintains configuration and
     *                   cache instances
     * @param ctx        the servlet context to be used for attribute substitution
     * @param sJvmRoute  the <code>jvmRoute</code> setting that is manually
     *                   configured to be a part of the session id cookie,
     *                   or null to use automatically determined Engine.jvmRoute
     *                   attribute
     */
    public CookieHelper(Factory factory, ServletContext ctx, String sJvmRoute)
        {
        super(factory, ctx);

        // Only stored here. The suffix is derived later in configure, after the superclass has
        // connected its caches.
        m_sConfiguredJvmRoute = sJvmRoute;
        }

    // ----- Helper methods -------------------------------------------------

    /**
     * Configure the settings for the SessionHelper and register cache listeners
     * as appropriate.
     * <p>
     * This must be invoked before the first use of the helper and must be
     * re-invoked before use if {@link #shutdown} has been invoked.
     *
     * @param nVersionMajor  the Coherence major version number
     * @param nVersionMinor  the Coherence minor version number
     */
    protected void configure(int nVersionMajor, int nVersionMinor)
        {
        // call super class method to connect caches
        super.configure(nVersionMajor, nVersionMinor);

        // configure the affinity of the affinitized suffix
        configureAffinitySuffix();
        }

    // ----- CookieTranslator interface -------------------------------------

    /**
     * Return the unencoded session id from the value of the session cookie
     * presented by the HTTP client. The format of the session id is designed
     * to hold routing information.
     * <p>
     * This method will parse the cookie into its component portions. If the
     * session id suggests a server other than the local one, then the session
     * id will be registered in the failover cache so that a new cookie is
     * issued when it is next encoded.
     *
     * @param req  the request that was sent as a part of the HttpSessionEvent
     *
     * @return     the unescaped session identifier, or null if the cookie
     *             is missing or cannot be interpreted
     */
    public String decodeCookie(HttpServletRequest req)
        {
        // call super class method for basic decoding
        String sSessionId = super.decodeCookie(req);

        // look for routing information
        if (sSessionId != null)
            {
            // Only the first '.' counts. For "ABC123.node1.x" the id is "ABC123" and the suffix
            // ".node1.x", which never equals a single-route suffix and so marks the id for
            // failover.
            int    ofSeparator = sSessionId.indexOf(SUFFIX_SEPARATOR);

            if (ofSeparator >= 0)
                {
                // register server id for potential failover
                String sServerSuffix  = getAffinitySuffix();
                // The suffix keeps its leading separator so it can be compared directly with
                // getAffinitySuffix(), e.g. ".node1".
                String sSessionSuffix = sSessionId.substring(ofSeparator);

                sSessionId = sSessionId.substring(0, ofSeparator);
                // A suffix naming another route marks the id. So does any suffix at all when no
                // jvmRoute is known and the affinity suffix is empty. A marked id makes
                // encodeCookie reissue the cookie as new.
                if (!sSessionSuffix.equals(sServerSuffix))
                    {
                    m_cacheFailover.put(sSessionId, sSessionSuffix);
                    }
                }
            }

        // An id without a separator is returned unchanged and is never recorded for failover.
        return sSessionId;
        }

    /**
     * Encode the specified session id as a value for the session cookie to be
     * returned to the HTTP client. The format of the session id is designed
     * to hold routing information.
     * <p>
     * This method will construct the cookie from its component portions into a
     * single session identifier. If the specified session id was originally
     * suggested as a cookie that called to a server other than the local one,
     * then a new cookie will be created to reference the new server.
     *
     * @param req    the request that was sent as a part of the HttpSessionEvent
     * @param resp   the response that will be sent as a part of the 
     *               HttpSessionEvent
     * @param sId    the unescaped session identifier
     * @param fNew   if true, the session is new
     */
    public void encodeCookie(HttpServletRequest req,
            HttpServletResponse resp, String sId, boolean fNew)
        {
        // when the invalid cookie response is encountered, advise the client
        // of the new session assignment
        if (m_cacheFailover.remove(sId) != null)
            {
            // Forcing fNew makes the superclass treat the reissued cookie as a new assignment.
            // Because remove() consumes the entry, this happens once per recorded id.
            fNew = true;
            }

        // create session ID including server identifier
        String sSessionId = sId + getAffinitySuffix();

        // call super method for application-specific processing
        super.encodeCookie(req, resp, sSessionId, fNew);
        }

    /**
     * Return the unencoded session id from given request.
     *
     * @return the unencoded session id or null if not found/applicable
     */
    public String decodeUrl(HttpServletRequest request)
        {
        // call super class method for basic decoding
        String sSessionId = super.decodeUrl(request);

        // strip out routing information
        if (sSessionId != null)
            {
            int ofSeparator = sSessionId.indexOf(SUFFIX_SEPARATOR);
            if (ofSeparator >= 0)
                {
                // Uses the same parsing as decodeCookie, but ids carried in URLs are never
                // recorded for failover.
                sSessionId = sSessionId.substring(0, ofSeparator);
                }
            }
        return sSessionId;
        }

    /**
     * Return the encoded URL for the specified session id.
     *
     * @param sUrl  the URL being parsed, unescaped
     * @param sId   the unescaped session identifier
     *
     * @return      the escaped URL with the session id encoded into it
     */
    protected String encodeUrl(String sUrl, String sId)
        {
        // call super method for application-specific processing
        return super.encodeUrl(sUrl, sId + getAffinitySuffix());
        }


    // ---- support methods -------------------------------------------------

    // get the jvmRoute parameter via JMX (Engine.jvmRoute)
    protected String getJvmRouteViaJmx()
        {
        // attempt to get the jvmRoute parameter via JMX
        boolean fOnJBoss = false;
        MBeanServer mbs = null;

        // The JBoss locator is looked up by reflection, so this class loads and runs without JBoss
        // classes present. Any failure, including ClassNotFoundException, just means not on JBoss.
        try
            {
            Class clz = Class.forName("org.jboss.mx.util.MBeanServerLocator");
            mbs = (MBeanServer) ClassHelper.invokeStatic(clz, "locateJBoss",
                    new Object[0]);
            // Set only after locateJBoss returns, so the JMX domain chosen below matches the
            // server this MBeanServer came from.
            fOnJBoss = true;
            }
        catch (Exception e)
            {
            // we're not running on JBoss, so use the JDK factory.
            }

        // Covers both a failed JBoss lookup and a null result from it.
        if (mbs == null)
            {
            mbs = ManagementFactory.getPlatformMBeanServer();
            }

        // The Engine MBean is queried under the jboss.web domain on JBoss and under Catalina
        // otherwise.
        String sJvmRouteJmxQuery = fOnJBoss ?
                "jboss.web:type=Engine" : "Catalina:type=Engine";

        Object oJvmRoute = null;

        try
            {
            oJvmRoute = mbs.getAttribute(
                    new ObjectName(sJvmRouteJmxQuery), "jvmRoute");
            }
        catch (Exception e)
            {
            // "jvmRoute" couldn't be found; ignore
            }
        // A missing MBean, a missing attribute and a non-String value all yield null, which
        // disables route-based affinity.
        return oJvmRoute instanceof String ? (String) oJvmRoute : null;
        }

    // looks for Engine.jvmRoute and incorporate into affinity suffix
    protected void configureAffinitySuffix()
        {
        // An explicitly configured route always wins, and JMX is consulted only when none was
        // given. A configured empty string is not null, so it yields the suffix "." rather than a
        // JMX lookup.
        String sJvmRoute = m_sConfiguredJvmRoute;

        if (sJvmRoute == null)
            {
            sJvmRoute = getJvmRouteViaJmx();
            }

        if (sJvmRoute == null)
            {
            // could not discover jvmRoute; disable jvmRoute support
            m_sAffinitySuffix = "";
            // With an empty suffix, encoding appends nothing, and decoding treats any suffix in an
            // incoming id as foreign.
            CacheFactory.log("The jvmRoute setting is not configured", 3);
            }
        else
            {
            // For jvmRoute "node1" the suffix is ".node1", and session "ABC123" is encoded as
            // "ABC123.node1".
            m_sAffinitySuffix = SUFFIX_SEPARATOR + sJvmRoute;
            if (CacheFactory.isLogEnabled(3))
                {
                CacheFactory.log("Configured affinity suffix: " + sJvmRoute, 3);
                }
            }
        }

    /**
     * Return the affinity suffix.
     *
     * @return the affinity suffix
     */
    public String getAffinitySuffix()
        {
        return m_sAffinitySuffix;
        }


    // ----- constants ------------------------------------------------------

    /**
     * The character that separates the session id from the affinity suffix.
     */
    protected static final char SUFFIX_SEPARATOR = '.';


    // ----- data members ---------------------------------------------------

    /**
     * Cache to keep track of session identifiers that have been reported
     * as invalid.
     */
    private LocalCache m_cacheFailover = new LocalCache(128);

    /**
     * This helper server's affinity suffix, which consists of a separator
     * and the jvmRoute, or an empty string if no jvmRoute is known.
     */
    private String m_sAffinitySuffix;

    /**
     * A manually configured jvmRoute value, or null if jvmRoute should be
     * auto-discovered.
     */
    private String m_sConfiguredJvmRoute;
    }
