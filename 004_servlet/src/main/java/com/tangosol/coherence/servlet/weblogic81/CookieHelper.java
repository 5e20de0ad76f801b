package com.tangosol.coherence.servlet.weblogic81;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.Member;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.util.AbstractMapListener;
import com.tangosol.util.MapEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.rjvm.LocalRJVM;

/**
 * A SessionHelper implementation specific to Weblogic 8.1.
 * <p>
 * This SessionHelper supports routing to Weblogic 8.1 instances which were
 * designed to stay within the same Coherence cluster (obviously!).
 * <p>
 * A Weblogic 8.1 ID consists of a primary server ID and a backup server ID. In
 * addition to those IDs, a Coherence affinity suffix is constructed from the
 * JVMID (primary ID). The affinity suffix is used for "same-server failover"
 * on the Weblogic 8.1 servers. The JVMID will be used by the Weblogic 8.1
 * servers running this same servlet to detect that a request needs to be
 * failed over.
 * <p>
 * For all non-Weblogic 8.1 servers, the original Weblogic 8.1 IDs are used to
 * support "cross-server failover."
 * <p>
 * For example (truncated JVMIDs for clarity):
 * <pre>
 *   cs01: 25!cs02:-76
 *   <========== Coherence affinity cookie ==========>
 *
 *   cs02: 51519874!25!cs02:-76
 *   <========== Coherence affinity cookie ==========>
 *
 *   non-weblogic: -76!weblogic
 *   <========== Weblogic 8.1 affinity cookie ==========>
 *
 * Same-server Failover
 * --------------------
 *
 * ss01 -> -76!cs84:-93!75!cs88:-75
 * Client is currently assigned to vm FF
 * ss01 sees request identified as "-76!cs84:-93!75!cs88:-75" should be
 *   failed over, so it creates a new session on vm FF, and encodes the
 *   cookie as "FF!25!cs88:-75" (based on Weblogic 8.1 allocation rules)
 *
 * Cross-server Failover (local server unavailable/responsive)
 * -----------------------------------------------------------
 *
 * ss03 -> 94!-65!cs02:-110
 * Client is currently assigned to vm cs88
 * ss03 sees request identified as "94!-65!cs02:-110", and sees that cs02
 *   is unavailable, so it creates a new session on vm -67, and encodes
 *   the cookie as "-67!cs02:-110" (based on Weblogic 8.1 allocation rules)
 * Note that we do not go through vm cs88 regardless of which vm the client
 *   is currently assigned to
 * This assumes that any session created on vm cs88 was immediately backed-up
 *   to another vm (single-server cluster inserts use local storage)
 *
 * </pre>
 */
public class CookieHelper
        extends SessionHelper
    {
    /**
     * @param factory a <code>Factory</code> that maintains configuration and
     *                cache instances
     * @param ctx     servlet context to be used for attribute substitution
     */
    public CookieHelper(Factory factory, ServletContext ctx)
        {
        super(factory, ctx);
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

        // The configuration cache doubles as a registry that maps each cluster Member to the JVMID
        // it registered.
        NamedCache cache = getConfigurationCache();
        CacheService service = cache.getCacheService();

        // listen for member and map events
        m_listener = new ConfigListener();

        // register this member's JVMID in the configuration cache
        cache.put(service.getCluster().getLocalMember(), getJVMID());

        // The local put happens before the listener is added, so the suffix is computed by the
        // explicit configureAffinitySuffix call below rather than by an event.
        cache.addMapListener(m_listener);
        // Member departures can change which member is the buddy; see ConfigListener.memberLeft.
        service.addMemberListener(m_listener);

        // configure the affinity of the affinitized suffix
        configureAffinitySuffix();
        }

    /**
     * Shutdown the helper, releasing its resources and terminating any
     * background processing.
     */
    protected void shutdown()
        {
        // Any failure here, such as caches that are already gone, is swallowed so that
        // super.shutdown() always runs.
        try
            {
            NamedCache cache = getConfigurationCache();
            CacheService service = cache.getCacheService();

            // stop listening for member and map events
            cache.removeMapListener(m_listener);
            service.removeMemberListener(m_listener);
            // Cleared so that a later configure registers a fresh listener.
            m_listener = null;

            // clear the failover cache
            m_cacheFailover.clear();
            }
        catch (Throwable e) {}

        // call the superclass method
        super.shutdown();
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
            // Everything from the first '!' on, e.g. "!25!-76", is the routing suffix compared
            // against this server's.
            int ofJVMID = sSessionId.indexOf('!');
            if (ofJVMID >= 0)
                {
                // register server id for potential failover
                String sServerSuffix  = getAffinitySuffix();
                String sSessionSuffix = sSessionId.substring(ofJVMID);

                sSessionId = sSessionId.substring(0, ofJVMID);
                // The suffix includes the buddy JVMID. A cookie issued before the buddy changed
                // therefore also mismatches and gets reissued.
                if (!sSessionSuffix.equals(sServerSuffix))
                    {
                    m_cacheFailover.put(sSessionId, sSessionSuffix);
                    }
                }
            }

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
            // Ids carried in URLs are cut at the first '!' but never recorded for failover.
            int ofSeparator = sSessionId.indexOf('!');
            if (ofSeparator >= 0)
                {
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

    /**
     * Configure the affinity suffix from the JVMID of this member and the
     * JVMID of a "buddy" member registered in the configuration cache.
     * Changes to the configuration cache as well as the departure of members
     * force a reconfiguration.
     */
    protected synchronized void configureAffinitySuffix()
        {
        // This method is synchronized because both configure and the ConfigListener callbacks call
        // it. For a local JVMID "25" the suffix starts as "!25".
        String sSuffix = '!' + getJVMID();

        // find this member's "buddy"
        List listJVMID = new ArrayList();
        // This is the position this member would take among the other members. The buddy is the
        // member that follows it in key-set iteration order.
        int  ixBuddy = 0;
        try
            {
            NamedCache cache = getConfigurationCache();
            CacheService service = cache.getCacheService();
            
            // only the senior member validates the registered members against
            // the service members and removes those that have departed
            Member memberThis   = service.getCluster().getLocalMember();
            Member memberSenior = service.getInfo().getOldestMember();
            // Only the oldest service member purges departed entries, so just one member writes
            // those removals.
            boolean fValidate   = memberThis.equals(memberSenior);

            Iterator iter = cache.keySet().iterator();
            while (iter.hasNext())
                {
                // extract JVMID
                Object oKey = iter.next();
                // Keys that are not Members are ignored.
                if (oKey instanceof Member)
                    {
                    Member member = (Member) oKey;

                    // validate member (if we are the senior member)
                    if (fValidate &&
                            !service.getInfo().getServiceMembers().contains(member))
                        {
                        // remove the dead member as we go along
                        iter.remove();
                        // Removal through the key-set iterator deletes the entry from the cache,
                        // and the departed member is not a buddy candidate.
                        continue;
                        }
                    
                    if (member.equals(memberThis))
                        {
                        // Counts the other members seen before this one, so the next one added
                        // becomes the buddy.
                        ixBuddy = listJVMID.size();
                        }
                    else
                        {
                        // Collects the JVMID that each other member registered.
                        listJVMID.add(cache.get(member));
                        }
                    }
                }
            }
        catch (Throwable e)
            {
            // the members of the cluster could not be determined; ignore
            }

        // append the JVMID of the "buddy" member, if there is one
        int cOthers = listJVMID.size();
        // If the cache or service calls failed, listJVMID may be empty, and the suffix is then
        // just "!" plus this member's JVMID.
        if (cOthers > 0)
            {
            // Wraps around when this member came last. With others [A, B] seen before it, ixBuddy
            // is 2, which resets to 0, so A is the buddy.
            if (ixBuddy >= cOthers)
                {
                ixBuddy = 0;
                }
            // For local "25" and buddy "-76" the suffix becomes "!25!-76".
            sSuffix = sSuffix + '!' + listJVMID.get(ixBuddy);
            }

        // The field is reassigned, and the change logged, only when the suffix actually changed.
        if (!equals(sSuffix, m_sAffinitySuffix))
            {
            if (CacheFactory.isLogEnabled(4))
                {
                CacheFactory.log("Configured affinity suffix: " + sSuffix, 4);
                }
            m_sAffinitySuffix = sSuffix;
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


    // ----- inner class ConfigListener -------------------------------------

    /**
     * Listens for changes that would effect the affinity suffix.
     */
    public class ConfigListener
            extends AbstractMapListener
            implements MemberListener
        {
        // ----- MapListener interface --------------------------------------

        /**
         * Invoked when a map entry has been inserted.
         *
         * @param evt  the MapEvent carrying the insert information
         */
        public void entryInserted(MapEvent evt)
            {
            // any insert into the configuration cache may require a new
            // buddy, which results in a new affinity suffix
            configureAffinitySuffix();
            }

        /**
         * Invoked when a map entry has been removed.
         *
         * @param evt  the MapEvent carrying the delete information
         */
        public void entryDeleted(MapEvent evt)
            {
            // a removal from the configuration cache may drop the current
            // buddy, which results in a new affinity suffix
            configureAffinitySuffix();
            }


        // ----- MemberListener interface -----------------------------------

        public void memberJoined(MemberEvent evt)
            {
            }

        public void memberLeaving(MemberEvent evt)
            {
            }

        public void memberLeft(MemberEvent evt)
            {
            // for remote members, re-configure as necessary; do not re-
            // configure for the local member
            if (!evt.isLocal())
                {
                // A departed remote member may have been this member's buddy. During this call the
                // senior member also purges its registry entry.
                configureAffinitySuffix();
                }
            }
        }


    // ----- static helpers -------------------------------------------------

    /**
     * Return the local JVM identifier.
     *
     * @return the local JVM identifier
     */
    public static String getJVMID()
        {
        try
            {
            // use the hash code of the local RJVM's ID
            Object oJVMID = LocalRJVM.getLocalRJVM().getID();
            // The hash code of the RJVM id serves as a compact decimal string, e.g. "25" or "-76".
            return String.valueOf(oJVMID.hashCode());
            }
        catch (Throwable e)
            {
            // Any failure, including WebLogic classes absent at runtime, yields null.
            return null;
            }
        }


    // ----- data members ---------------------------------------------------

    /**
     * Cache to keep track of session identifiers that have been reported
     * as invalid.
     */
    private LocalCache m_cacheFailover = new LocalCache(128);

    /**
     * This helper server's affinity suffix, which consists of a separator
     * and the server identifier (with a locally-assigned JVMID as a default).
     */
    private String m_sAffinitySuffix;

    /**
     * ConfigListener.
     */
    private ConfigListener m_listener;
    }
