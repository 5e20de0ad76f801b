package com.tangosol.coherence.servlet;

import com.tangosol.io.Serializer;
import com.tangosol.net.AbstractInvocable;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.DefaultConfigurableCacheFactory;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.Invocable;
import com.tangosol.net.InvocationObserver;
import com.tangosol.net.InvocationService;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.cache.WrapperNamedCache;
import com.tangosol.net.internal.LockHolderLookup;
import com.tangosol.net.internal.OptimisticBinaryRemove;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.run.xml.XmlConfigurable;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.IteratorEnumerator;
import com.tangosol.util.Listeners;
import com.tangosol.util.LiteMap;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.SafeHashSet;
import com.tangosol.util.SimpleEnumerator;
import com.tangosol.util.WrapperException;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
* This is the base implementation of the HttpSessionCollection interface.
* <p>
* Session models that are in use by this member are kept in an "owned"
* cache; distributed session models are stored in a cluster-wide cache.
* Optionally, session ownership can be made sticky to a member, in which
* case local session models and local (non-distributed) attributes can be
* kept in member-local caches. Destroyed sessions are recorded in a death
* certificate cache.
*/
public abstract class      AbstractHttpSessionCollection
        extends Base
        implements HttpSessionCollection, XmlConfigurable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Hook for generic construction.
    */
    public AbstractHttpSessionCollection()
        {
        try
            {
            // If SecureRandom cannot be created, the Random from Base is used instead.
            m_rnd = new SecureRandom();
            }
        catch (Throwable e)
            {
            m_rnd = getRandom();
            }

        // One collection is tracked per loaded class. ExitAgent uses the most recently constructed
        // one, so a new collection takes over remote release requests.
        AbstractHttpSessionCollection collectionOld = s_collection;
        if (collectionOld != null)
            {
            CacheFactory.log("HttpSessionCollection instance of "
                + toString(collectionOld.getClass()) + "\n"
                + "is replaced by:"
                + toString(getClass()), 3);
            }
        s_collection = this;
        }

    /**
    * Obtain the HttpSessionCollection instance.
    *
    * @return the HttpSessionCollection; may be null
    */
    protected static AbstractHttpSessionCollection getCollection()
        {
        // null until the first collection is constructed.
        return s_collection;
        }


    // ----- XmlConfigurable interface --------------------------------------

    /**
    * Obtain the XmlElement used to configure this XmlConfigurable.
    *
    * @return the configuration information of this object
    */
    public XmlElement getConfig()
        {
        return m_xmlConfig;
        }

    /**
    * Configure this object.
    *
    * @param xml  XmlElement with configuration information
    */
    public void setConfig(XmlElement xml)
        {
        // Configuration happens once; a second call or a null element fails the assertion.
        azzert(m_xmlConfig == null);
        azzert(xml != null);
        m_xmlConfig = xml;

        // parse configuration XML
        String sAppName = xml.getSafeElement(CTX_INIT_APPLICATION_NAME).
            getString("web-app-" + hashCode());
        String sSessionCache = xml.getSafeElement(CTX_INIT_CACHENAME_SESSIONS).
            getString(CACHENAME_SESSIONS);
        String sLocalCache = xml.getSafeElement(CTX_INIT_CACHENAME_LOCAL_SESSIONS).
            getString(CACHENAME_LOCAL_SESSIONS);
        String sLocalAttrCache = xml.getSafeElement(CTX_INIT_CACHENAME_LOCAL_ATTRIBUTES).
            getString(CACHENAME_LOCAL_ATTRIBUTES);
        String sDeathCache = xml.getSafeElement(CTX_INIT_CACHENAME_DEATHCERTS).
            getString(CACHENAME_DEATHCERTS);
        m_cMaxInactiveSeconds = xml.getSafeElement(CTX_INIT_SESSION_EXPIRE_SECS)
            .getInt(m_cMaxInactiveSeconds);
        m_cchSessionId     = xml.getSafeElement(CTX_INIT_SESSION_ID_LENGTH)
            .getInt(m_cchSessionId);
        m_fMemberLocking   = xml.getSafeElement(CTX_INIT_SESSION_MEMBER_LOCK)
            .getBoolean(m_fMemberLocking);
        m_fThreadLocking   = xml.getSafeElement(CTX_INIT_SESSION_THREAD_LOCK)
            .getBoolean(m_fThreadLocking);

        m_fAssumeLocality  = xml.getSafeElement(CTX_INIT_DAEMON_ASSUME_LOCALITY)
            .getBoolean(m_fAssumeLocality);
        m_fStrict          = xml.getSafeElement(CTX_INIT_SESSION_STRICT_SPEC)
            .getBoolean(m_fStrict);
        String  sDistClass     = xml.getSafeElement(CTX_INIT_DIST_CONTROLLER_CLASS).
            getString("").trim();
        String  sScopeClass    = xml.getSafeElement(CTX_INIT_SCOPE_CONTROLLER_CLASS).
            getString("").trim();
        m_fOwnershipSticky = xml.getSafeElement(CTX_INIT_SESSION_STICKY).
            getBoolean(m_fOwnershipSticky);
        String  sService       = xml.getSafeElement(CTX_INIT_SERVICENAME_OWNERSHIP).
            getString(SERVICENAME_OWNERSHIP);
        m_fLocalAttributes = xml.getSafeElement(CTX_INIT_ALLOW_LOCAL_ATTRIBUTES).
            getBoolean(m_fLocalAttributes);

        // The caches are obtained first, because the Extend check below reads the cluster cache's
        // service.
        m_cacheCluster  = SessionHelper.getCache(sSessionCache);
        m_cacheDeathCerts = SessionHelper.getCache(sDeathCache);

        // if using member locking, then check the service to see if it is a
        // Coherence*Extend connection (in which case, locking is not possible)
        if (m_fMemberLocking)
            {
            CacheService service = getClusterCache().getCacheService();
            if ("RemoteCache".equals(
                service.getInfo().getServiceType()))
                {
                CacheFactory.log("Member locking cannot be used with Coherence*Extend;"
                        + " member and thread locking will be disabled",
                    3);
                m_fMemberLocking = m_fThreadLocking = false;
                }
            }

        // thread locking implies member locking
        if (m_fThreadLocking && !m_fMemberLocking)
            {
            CacheFactory.log("Session thread locking implies member locking; member" +
                " locking will be enabled", 3);
            m_fMemberLocking = true;
            }

        // set the sticky ownership invocation service
        if (m_fOwnershipSticky)
            {
            try
                {
                m_serviceOwnershipManagement =
                    SessionHelper.getInvocationService(sService);
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e, "Error configuring"
                  + " InvocationService \"" + sService
                  + "\" for sticky session optimization");
                }

            // sticky ownership requires member locking
            if (!m_fMemberLocking)
                {
                // This runs after the thread-locking rule, so enabling thread locking alone
                // satisfies it.
                throw new IllegalArgumentException("Sticky session" +
                    " optimization requires member locking");
                }
            }

        // check for distribution controller config
        if (sDistClass.length() > 0)
            {
            SessionDistributionController dc = null;
            // The local session cache is obtained only here, so getLocalCache stays null unless a
            // distribution controller is configured with sticky ownership.
            if (m_fOwnershipSticky)
                {
                // obtain the local cache
                m_cacheLocal = SessionHelper.getCache(sLocalCache);
                try
                    {
                    Class clz = Class.forName(sDistClass);
                    // The class needs an accessible no-argument constructor. Any failure,
                    // including a wrong type, is rethrown naming the class.
                    dc = (SessionDistributionController) clz.newInstance();
                    dc.init(this);
                    }
                catch (Throwable e)
                    {
                    throw ensureRuntimeException(e, "Unable to instantiate and"
                        + " configure the specified SessionDistributionController"
                        + " implementation: \"" + sDistClass + "\"");
                    }

                m_distcontroller = dc;

                // a distribution controller implies local attribute preservation
                m_fLocalAttributes = true;
                }
            else
                {
                // The name is cleared so the configuration summary shows no controller.
                sDistClass = "";
                CacheFactory.log("SessionDistributionController could only be installed"
                        + " if sticky sessions optimization is allowed;"
                        + " the feature is not installed", 2);
                }
            }

        // check for attribute scope configuration
        if (sScopeClass.length() > 0)
            {
            AttributeScopeController sc = null;
            try
                {
                Class clz = Class.forName(sScopeClass);
                sc = (AttributeScopeController) clz.newInstance();
                // sAppName defaults to "web-app-" plus this collection's hashCode, so without a
                // configured name the application prefix differs between collections.
                sc.init(sAppName);
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e, "Unable to instantiate and"
                    + " configure the specified AttributeScopeController"
                    + " implementation: \"" + sScopeClass + "\"");
                }
            m_scopecontroller = sc;
            }

        // if attributes are to be preserved locally, obtain the local
        // attribute cache (requires sticky ownership)
        if (m_fLocalAttributes)
            {
            if (m_fOwnershipSticky)
                {
                // The local attributes cache is obtained only here; ensureLocalAttributesCache
                // throws while it is null.
                m_cacheLocalAttributes = SessionHelper.getCache(sLocalAttrCache);
                }
            else
                {
                CacheFactory.log("Attributes preservation feature requires sticky sessions" +
                    " optimization; the feature is turned off", 2);
                m_fLocalAttributes = false;
                }
            }

        // output configuration information
        StringBuffer sbDesc = new StringBuffer();
        sbDesc.append("Configured session model \"")
            .append(ClassHelper.getSimpleName(this.getClass()))
            .append("\":")
            .append("\n  Clustered Session Cache Name=")
            .append(sSessionCache)
            .append("\n  Local Session Cache Name=")
            .append(sLocalCache)
            .append("\n  Local Session Attribute Cache Name=")
            .append(sLocalAttrCache)
            .append("\n  Death Certificate Cache Name=")
            .append(sDeathCache)
            .append("\n  SessionDistributionController Class Name=")
            .append(sDistClass)
            .append("\n  AttributeScopeController Class Name=")
            .append(sScopeClass)
            .append("\n  Maximum Session Inactive Seconds=")
            .append(m_cMaxInactiveSeconds)
            .append("\n  Session ID Character Length=")
            .append(m_cchSessionId)
            .append("\n  Member Session Locking Enforced=")
            .append(m_fMemberLocking)
            .append("\n  Thread Session Locking Enforced=")
            .append(m_fThreadLocking)
            .append("\n  Assume Session Locality for Reaping=")
            .append(m_fAssumeLocality)
            .append("\n  Strict \"Servlet Specification\" Exception Handling=")
            .append(m_fStrict)
            .append("\n  Sticky Session Ownership=")
            .append(m_fOwnershipSticky)
            .append("\n  Sticky Session Ownership Service Name=")
            .append(sService);
        CacheFactory.log(sbDesc.toString(), 4);

        // obtain user-provided lock timeout value via sysprop
        String sLockTimeout = System.getProperty(
                "tangosol.coherence.servlet.lock.timeout");
        try
            {
            // The property is read only during configuration. A missing or non-numeric value
            // throws, and the current value, 300 seconds by default, is kept.
            int cSecs = Integer.parseInt(sLockTimeout);

            // A negative value becomes Integer.MAX_VALUE seconds. The non-sticky path converts it
            // to milliseconds as a long.
            if (cSecs < 0)
                {
                // assume "forever"
                cSecs = Integer.MAX_VALUE;
                }

            m_cLockTimeoutSeconds = cSecs;
            }
        catch (Exception e)
            {
            // keep the current timeout
            }
        }

    /**
     * These are the XML element names read by setConfig; each missing element keeps its default.
     */
    public  static final String CTX_INIT_APPLICATION_NAME
        = "coherence-application-name";
    public  static final String CTX_INIT_CACHENAME_SESSIONS
        = "coherence-session-cachename";
    public  static final String CTX_INIT_CACHENAME_LOCAL_SESSIONS
        = "coherence-local-session-cachename";
    public  static final String CTX_INIT_CACHENAME_LOCAL_ATTRIBUTES
        = "coherence-local-attribute-cachename";
    public  static final String CTX_INIT_CACHENAME_DEATHCERTS
        = "coherence-session-deathcert-cachename";
    public  static final String CTX_INIT_SESSION_EXPIRE_SECS
        = "coherence-session-expire-seconds";
    public  static final String CTX_INIT_SESSION_ID_LENGTH
        = "coherence-session-id-length";
    public  static final String CTX_INIT_SESSION_MEMBER_LOCK
        = "coherence-session-member-locking";
    public  static final String CTX_INIT_SESSION_THREAD_LOCK
        = "coherence-session-thread-locking";
    public  static final String CTX_INIT_DAEMON_ASSUME_LOCALITY
        = "coherence-reaperdaemon-assume-locality";
    public  static final String CTX_INIT_SESSION_STRICT_SPEC
        = "coherence-session-strict-spec";
    public  static final String CTX_INIT_DIST_CONTROLLER_CLASS
        = "coherence-distributioncontroller-class";
    public  static final String CTX_INIT_SCOPE_CONTROLLER_CLASS
        = "coherence-scopecontroller-class";
    public  static final String CTX_INIT_SESSION_STICKY
        = "coherence-sticky-sessions";
    public  static final String CTX_INIT_SERVICENAME_OWNERSHIP
        = "coherence-ownership-service";
    public  static final String CTX_INIT_ALLOW_LOCAL_ATTRIBUTES
        = "coherence-preserve-attributes";

    /**
    * Default name of the cache used for cluster-wide session storage.
    */
    public  static final String CACHENAME_SESSIONS = "session-storage";

    /**
    * Default name of the cache used for local session storage.
    */
    public  static final String CACHENAME_LOCAL_SESSIONS = "local-session-storage";

    /**
    * Default name of the cache used for attribute preservation.
    */
    public  static final String CACHENAME_LOCAL_ATTRIBUTES = "local-attribute-storage";

    /**
    * Default name of the cache used for session death certificates.
    */
    public static final String CACHENAME_DEATHCERTS = "session-death-certificates";

    /**
    * Default name of the invocation service used for sticky session ownership.
    */
    public static final String SERVICENAME_OWNERSHIP = "SessionOwnership";

    /**
    * The configuration XML element.
    */
    private XmlElement m_xmlConfig;


    // ----- HttpSessionCollection methods ----------------------------------

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel create(HttpSession session)
        {
        NamedCache    cacheOwned   = getOwnedCache();
        NamedCache    cacheCluster = getClusterCache();
        NamedCache    cacheDeath   = getDeathCertCache();

        String        sId          = null;
        AbstractHttpSessionModel model      = null;
        boolean       fLockedOwned = false;
        boolean       fLockedCluster = false;

        try
            {
            // New ids are drawn until one is free in the death certificates, on this member and in
            // the cluster. Each continue leaves model null and goes to the loop condition, which
            // draws again.
            do
                {
                // generate a candidate session ID
                sId = generateSessionId();

                // try to lock the desired session id
                fLockedOwned = cacheOwned.lock(sId);
                if (fLockedOwned)
                    {
                    try
                        {
                        // race on uniqueness
                        // (1) death certificate is earliest indicator
                        if (cacheDeath.containsKey(sId))
                            {
                            continue;
                            }

                        // (2) if this server has it, we can't use the id
                        if (cacheOwned.containsKey(sId))
                            {
                            continue;
                            }

                        // (3) attempt to mark the key as in use cluster-wide
                        fLockedCluster = obtainClusterOwnership(sId, false);
                        if (fLockedCluster)
                            {
                            if (cacheCluster.containsKey(sId))
                                {
                                // the session already exists
                                releaseClusterOwnership(sId);
                                fLockedCluster = false;
                                }
                            else
                                {
                                // otherwise, we now have a valid session
                                model = instantiateModel(session, sId);
                                // The model is entered before it is published in the owned cache,
                                // so it is already owned by this thread when other threads can
                                // find it.
                                model.enter();
                                cacheOwned.put(sId, model);

                                CacheFactory.log("Created session model \"" + model + '"',
                                    6);
                                }
                            }
                        }
                    finally
                        {
                        // With thread locking, the creating thread keeps the owned lock, as enter
                        // does. Otherwise the lock is released after every attempt, successful or
                        // not.
                        if (model == null || !isThreadLockingEnforced())
                            {
                            cacheOwned.unlock(sId);
                            fLockedOwned = false;
                            }
                        }
                    }
                }
            while (model == null);
            }
        catch (Throwable e)
            {
            // unlock everything
            if (fLockedCluster)
                {
                releaseClusterOwnership(sId);
                }
            if (fLockedOwned)
                {
                cacheOwned.unlock(sId);
                }
            // Errors are rethrown unchanged. Anything else passes through ensureRuntimeException.
            if (e instanceof Error)
                {
                throw (Error) e;
                }
            throw ensureRuntimeException(e);
            }

        return model;
        }

    /**
    * {@inheritDoc}
    */
    public void postCreate(HttpSession session)
        {
        Listeners listeners = getHttpSessionListeners();
        if (!listeners.isEmpty())
            {
            EventListener ael[] = listeners.listeners();
            HttpSessionEvent evt = new HttpSessionEvent(session);
            for (int i = 0, c = ael.length; i < c; ++i)
                {
                // EventDeathException stops the remaining listeners. Other RuntimeExceptions are
                // logged; in strict mode they are rethrown, which also skips the remaining
                // listeners.
                try
                    {
                    ((HttpSessionListener) ael[i]).sessionCreated(evt);
                    }
                catch (EventDeathException e)
                    {
                    // stop dispatching the event
                    break;
                    }
                catch (RuntimeException e)
                    {
                    boolean fStrict = isStrict();
                    SessionHelper.logEventException(e,
                            "sessionCreated(" + session.getId() + ')', !fStrict);
                    if (fStrict)
                        {
                        throw e;
                        }
                    }
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public boolean isExistent(String sId)
        {
        // check for local ownership
        if (getOwnedCache().containsKey(sId))
            {
            return true;
            }

        // check the local session cache
        NamedCache cacheLocal = getLocalCache();
        // The local cache is null unless a distribution controller is configured with sticky
        // ownership.
        if (cacheLocal != null && cacheLocal.containsKey(sId))
            {
            return true;
            }

        // check the cluster-wide cache
        return getClusterCache().containsKey(sId);
        }

    /**
    * {@inheritDoc}
    */
    public void destroy(String sId)
        {
        NamedCache    cacheOwned   = getOwnedCache();
        NamedCache    cacheLocal   = getLocalCache();
        NamedCache    cacheCluster = getClusterCache();
        NamedCache    cacheDeath   = getDeathCertCache();

        boolean fSuccess      = false;
        boolean fLockedOwned  = false;

        // without thread locking, the owned cache lock is acquired here
        if (!isThreadLockingEnforced())
            {
            // acquire the owned cache lock
            while (!cacheOwned.lock(sId, -1L))
                {
                // keep trying
                }
            fLockedOwned = true;
            }

        try
            {
            // obtain the model
            AbstractHttpSessionModel model =
                (AbstractHttpSessionModel) cacheOwned.get(sId);

            // destruction requires ownership
            if (model != null && model.isOwnedByThisThread())
                {
                // ensure the model is in active state as a pre-destruction check
                if (!model.isActive())
                    {
                    throw new IllegalStateException("attempt to destroy session " + sId
                        + " when it was not active");
                    }

                // kill the cluster copy of the model
                if (isMemberLockingEnforced())
                    {
                    // Under member locking this member holds the cluster lock, so a plain remove
                    // is enough.
                    removeBlind(cacheCluster, sId);
                    }
                else
                    {
                    // Without member locking, other members may have written the session since it
                    // was loaded, so the remove succeeds only while the stored version equals
                    // model.getVersion(). A mismatch comes back negated: expecting 3 with 5 stored
                    // returns -5.
                    Integer NVersionCur = (Integer)
                        cacheCluster.invoke(sId, new OptimisticBinaryRemove(model.getVersion()));
                    if (NVersionCur.intValue() < 0)
                        {
                        throw new ConcurrentModificationException("expected version="
                            + model.getVersion() + "; current version="
                            + -NVersionCur.intValue());
                        }
                    }

                // remove other references
                fSuccess = true;
                // fSuccess is set once the cluster copy is gone, so the owned lock is released in
                // the finally even if a later step throws.
                removeBlind(cacheLocal, sId);
                removeBlind(cacheOwned, sId);

                // record the lifetime boundaries of the session
                long ldtCreation = model.getCreationTime();
                // The death time comes from getCurrentTime and is stored as the death certificate
                // value. create refuses any id that has a certificate.
                long ldtDeath   = getCurrentTime();

                // record the death certificate
                putBlind(cacheDeath, sId, makeLong(ldtDeath));

                CacheFactory.log("Destroying HttpSession \"" + sId + '"', 6);

                try
                    {
                    // synchronize on the model while notifying the listeners
                    synchronized (model)
                        {
                        // notify the listeners in reverse order
                        Listeners listeners = getHttpSessionListeners();
                        if (!listeners.isEmpty())
                            {
                            EventListener ael[] = listeners.listeners();
                            HttpSessionEvent evt = new HttpSessionEvent(model.getHttpSession());
                            // Listeners are notified in reverse order of registration, the
                            // opposite of postCreate.
                            for (int i = ael.length - 1; i >= 0; --i)
                                {
                                try
                                    {
                                    ((HttpSessionListener) ael[i]).sessionDestroyed(evt);
                                    }
                                catch (EventDeathException e)
                                    {
                                    // stop dispatching the event
                                    break;
                                    }
                                catch (RuntimeException e)
                                    {
                                    boolean fStrict = isStrict();
                                    SessionHelper.logEventException(e,
                                            "sessionDestroyed(" + sId + ')', !fStrict);
                                    if (fStrict)
                                        {
                                        throw e;
                                        }
                                    }
                                }
                            }
                        }
                    }
                finally
                    {
                    try
                        {
                        // unbind the session attributes
                        model.unbind();
                        }
                    finally
                        {
                        // discard, attribute-cache removal, statistics and the ownership release
                        // run even when unbind or a strict listener throws.
                        model.discard();

                        // delete the attribute cache
                        destroyLocalAttributesCache(sId);

                        // update statistics
                        m_cModelSeconds += (int) ((ldtDeath - ldtCreation) / MILLIS_PER_SECOND);
                        // Lifetime is added in whole seconds, so 90500 ms adds 90. Together with
                        // this count it feeds getAverageModelLifetime.
                        ++m_cModelDeaths;

                        // this should be last
                        releaseClusterOwnership(sId);
                        }
                    }
                }
            else
            if (model != null ||
                (cacheLocal != null && cacheLocal.containsKey(sId)) ||
                cacheCluster.containsKey(sId))
                {
                throw new IllegalStateException("attempt to destroy session " + sId
                        + " when it was not owned");
                }
            }
        finally
            {
            // Without thread locking, the lock taken above is always released. With thread
            // locking, the lock held since create or enter is released only by a destroy that
            // removed the cluster copy.
            if (fSuccess || (!fSuccess && fLockedOwned))
                {
                cacheOwned.unlock(sId);
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public boolean enter(String sId, boolean fWait)
        {
        boolean fSuccess    = false;
        NamedCache cacheOwned = getOwnedCache();
        boolean fAlreadyOwned = false;

        // wait indefinitely if requested, otherwise don't wait
        long cMillisWait = fWait ? -1L : 0L;

        // acquire the local lock
        if (cacheOwned.lock(sId, cMillisWait))
            {
            try
                {
                // is the session already owned?
                AbstractHttpSessionModel model =
                    (AbstractHttpSessionModel) cacheOwned.get(sId);

                if (model == null)
                    {
                    // this server doesn't own it, try to get it there
                    // Note: blocking vs non-blocking
                    if (obtainClusterOwnership(sId, fWait))
                        {
                        try
                            {
                            model = getModel(sId);
                            if (model != null)
                                {
                                // The model is reattached to this collection, which exit detaches.
                                model.setCollection(this);
                                // The model is entered before it is put in the owned cache, so it
                                // is owned when other threads see it.
                                model.enter();
                                cacheOwned.put(sId, model);
                                fSuccess = true;
                                }
                            }
                        finally
                            {
                            // if the model was not obtained, release the ownership
                            if (!fSuccess)
                                {
                                releaseClusterOwnership(sId);
                                }
                            }
                        }
                    }
                else if (model.isOwnedByThisThread() || !isThreadLockingEnforced())
                    {
                    // the model is already local
                    fAlreadyOwned = true;
                    // Re-entry by the same thread, or by any thread when thread locking is off,
                    // nests on the model. Each enter needs a matching exit.
                    model.enter();
                    fSuccess      = true;
                    }
                // otherwise the model is owned by another thread
                }
            finally
                {
                // the lock is retained only if a model was newly entered
                // while thread locking is enforced
                if (!fSuccess ||
                    (fSuccess && (fAlreadyOwned || !isThreadLockingEnforced())))
                    {
                    cacheOwned.unlock(sId);
                    }
                }
            }
        // false when the lock was not obtained without waiting, cluster ownership was refused, the
        // session exists nowhere, or another thread holds it under thread locking.
        return fSuccess;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isOwned(String sId)
        {
        AbstractHttpSessionModel model = (AbstractHttpSessionModel) getOwnedCache().get(sId);

        return (model != null && model.isOwnedByThisThread());
        }

    /**
    * {@inheritDoc}
    */
    public void exit(String sId)
        {
        NamedCache    cacheOwned   = getOwnedCache();
        NamedCache    cacheLocal   = getLocalCache();
        NamedCache    cacheCluster = getClusterCache();

        boolean fSuccess      = false;
        boolean fLockedOwned  = false;

        // without thread locking, the owned cache lock is acquired here
        if (!isThreadLockingEnforced())
            {
            // acquire the owned cache lock
            while (!cacheOwned.lock(sId, -1L))
                {
                // keep trying
                }
            fLockedOwned = true;
            }

        try
            {
            AbstractHttpSessionModel model =
                (AbstractHttpSessionModel) cacheOwned.get(sId);

            if (model != null && model.isOwnedByThisServer())
                {
                // Only the outermost exit makes isOwnedByThisServer false. An inner exit leaves
                // the model owned and changes nothing else.
                model.exit();

                // check to see if we really released it
                if (!model.isOwnedByThisServer())
                    {
                    cacheOwned.remove(sId);

                    if (model.isModified())
                        {
                        String sErr =
                            "HttpSession " + sId +
                            " was exited (released by" +
                            " this JVM) but it had uncommitted changes";

                        CacheFactory.log(sErr, 4);
                        }

                    // detach it from the collection
                    model.setCollection(null);

                    // The cluster lock stays held for a local session, which cannot move, and for
                    // a session stuck here with TRUE. A FALSE marker set by releaseStuckSession
                    // lets it go.
                    boolean fUnlockCluster = true;

                    if (model.isLocal())
                        {
                        fUnlockCluster = false;
                        }
                    else if (isOwnershipSticky())
                        {
                        Boolean booleanStuck = (Boolean) getStickyCache().get(sId);
                        if (booleanStuck != null && booleanStuck.booleanValue())
                            {
                            fUnlockCluster = false;
                            }
                        }

                    if (fUnlockCluster)
                        {
                        releaseClusterOwnership(sId);
                        }

                    fSuccess = true;
                    }
                // otherwise this was a nested exit
                }
            else if (model != null ||
                (cacheLocal != null && cacheLocal.containsKey(sId)) ||
                cacheCluster.containsKey(sId))
                {
                // A session known to this member or the cluster but not entered here is an error.
                // An id unknown everywhere is ignored.
                throw new IllegalStateException("attempt to exit session " + sId
                        + " when it was not owned");
                }
            }
        finally
            {
            // Without thread locking, the lock taken above is always released. With thread
            // locking, only the outermost exit releases the lock retained since create or enter; a
            // nested exit leaves it held.
            if (fSuccess || (!fSuccess && fLockedOwned))
                {
                cacheOwned.unlock(sId);
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public void activate(String sId, HttpSession session)
        {
        AbstractHttpSessionModel model = getOwnedModel(sId);
        model.activate(session);
        }

    /**
    * {@inheritDoc}
    */
    public boolean isActive(String sId)
        {
        return getOwnedModel(sId).isActive();
        }

    /**
    * {@inheritDoc}
    */
    public void passivate(String sId)
        {
        getOwnedModel(sId).passivate();
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iterateIds()
        {
        NamedCache cacheLocal   = getLocalCache();
        NamedCache cacheCluster = getClusterCache();

        // merge the local and the cluster-wide keys if there are local sessions
        if (cacheLocal != null && !cacheLocal.isEmpty())
            {
            // Ids present in both the local and the cluster cache appear once.
            Set setIds = new HashSet();
            setIds.addAll(cacheLocal.keySet());

            // the iterator functionality as far as client and timing issues
            // go is best-effort
            setIds.addAll(cacheCluster.keySet());

            return new IteratorEnumerator(setIds.iterator());
            }

        // The cluster keys are copied into an array before iteration.
        return new SimpleEnumerator(cacheCluster.keySet().toArray());
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iterateLocalIds()
        {
        if (isAssumeLocality())
            {
            NamedCache    cache   = getClusterCache();
            CacheService  service = cache.getCacheService();

            if (service instanceof DistributedCacheService)
                {
                Set setIds = new HashSet();

                NamedCache cacheLocal = getLocalCache();
                if (cacheLocal != null && !cacheLocal.isEmpty())
                    {
                    setIds.addAll(cacheLocal.keySet());
                    }

                try
                    {
                    // A backing map manager of another type raises ClassCastException, and no
                    // backing map on this member leads to NullPointerException. Both fall back to
                    // iterateIds.
                    Map mapBacking = ((DefaultConfigurableCacheFactory.Manager) service.getBackingMapManager())
                        .getBackingMap(cache.getCacheName());

                    // class loader used to deserialize the keys
                    ClassLoader loader = getClass().getClassLoader();

                    int     cTries       = 0;
                    boolean fInterrupted = true;

                    do
                        {
                        // mark the number of attempts, in case the loop persists
                        ++cTries;

                        try
                            {
                            // iterate over the internal keys
                            Iterator iter = mapBacking.keySet().iterator();
                            while (iter.hasNext())
                                {
                                Binary bin = (Binary) iter.next();

                                // Backing map keys are serialized Binary values and are turned
                                // back into session id strings.
                                setIds.add(ExternalizableHelper.fromBinary(bin, loader));
                                }

                            fInterrupted = false;
                            }
                        catch (ConcurrentModificationException e)
                            {
                            // a session is being created or destroyed during this operation,
                            // restart the selection and ignore the exception
                            }
                        }
                    while (fInterrupted && cTries < 5);

                    // setIds is not cleared between passes, so keys from an interrupted pass
                    // remain. After five interrupted passes the set is returned as collected.
                    return new IteratorEnumerator(setIds.iterator());
                    }
                catch (ClassCastException e)
                    {
                    // fall back to iterating all ids
                    }
                catch (NullPointerException e)
                    {
                    // fall back to iterating all ids
                    }
                }
            }

        return iterateIds();
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel get(String sId)
        {
        NamedCache    cacheOwned = getOwnedCache();
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
             cacheOwned.get(sId);

        // null when this member does not own the session; an exception when another thread owns
        // it.
        if (model != null && !model.isOwnedByThisThread())
            {
            throw new IllegalStateException("attempt to get session " + sId
                    + " when it was not owned");
            }

        return model;
        }

    /**
    * {@inheritDoc}
    */
    public void flush(String sId)
        {
        // flush requires ownership
        AbstractHttpSessionModel model = getOwnedModel(sId);

        model.flush();
        }

    /**
    * {@inheritDoc}
    */
    public void addHttpSessionListener(HttpSessionListener listener)
        {
        // A null or already registered listener fails the assertion; removal requires a registered
        // one.
        azzert(listener != null &&
               !getHttpSessionListeners().contains(listener));

        getHttpSessionListeners().add(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void removeHttpSessionListener(HttpSessionListener listener)
        {
        azzert(listener != null &&
               getHttpSessionListeners().contains(listener));

        getHttpSessionListeners().remove(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void addHttpSessionAttributeListener(HttpSessionAttributeListener listener)
        {
        azzert(listener != null &&
               !getHttpSessionAttributeListeners().contains(listener));

        getHttpSessionAttributeListeners().add(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void removeHttpSessionAttributeListener(HttpSessionAttributeListener listener)
        {
        azzert(listener != null &&
               getHttpSessionAttributeListeners().contains(listener));

        getHttpSessionAttributeListeners().remove(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void shutdown()
        {
        // release all sessions stuck to this member
        NamedCache cacheSticky = getStickyCache();
        if (cacheSticky != null && !cacheSticky.isEmpty())
            {
            // The keys are copied first, because releaseStuckSession and releaseClusterOwnership
            // remove entries from the sticky cache during the loop.
            Iterator iter = new SimpleEnumerator(cacheSticky.keySet().toArray());
            while (iter.hasNext())
                {
                String sId = (String) iter.next();
                try
                    {
                    releaseStuckSession(sId);

                    // if it is still stuck, release the cluster ownership
                    if (cacheSticky.containsKey(sId))
                        {
                        // A session still in the sticky cache, for example one in use so that the
                        // zero-wait lock failed, has its cluster ownership released anyway.
                        releaseClusterOwnership(sId);
                        }
                    }
                catch (Exception e)
                    {
                    // ignore
                    }
                }
            }

        // releaseCache skips null caches and ignores failures, so every cache is attempted.
        releaseCache(getClusterCache());
        releaseCache(getLocalCache());
        releaseCache(getLocalAttributesCache());
        releaseCache(getOwnedCache());
        releaseCache(getStickyCache());
        releaseCache(getDeathCertCache());
        }


    // ----- object methods -------------------------------------------------

    public String toString()
        {
        return "AbstractHttpSessionCollection"
                + '\n' + indentString(getDescription(), "  ");
        }


    // ----- implementation methods -----------------------------------------

    /**
    * Obtain the collection of {@link HttpSessionListener} instances that
    * should be notified to dispatch {@link HttpSessionEvent} life-cycle
    * notifications to the application.
    *
    * @return the Listeners collection of HttpSessionListeners
    */
    protected Listeners getHttpSessionListeners()
        {
        return m_listenersLifecycle;
        }

    /**
    * Obtain the collection of {@link HttpSessionAttributeListener} instances
    * that should be notified to dispatch {@link HttpSessionBindingEvent}
    * attribute notifications to the application.
    *
    * @return the Listeners collection of HttpSessionAttributeListeners
    */
    protected Listeners getHttpSessionAttributeListeners()
        {
        return m_listenersAttributes;
        }

    /**
    * Determine whether exceptions thrown by listeners are handled strictly
    * following the Servlet specification.
    *
    * @return true if listener exceptions are rethrown
    */
    public boolean isStrict()
        {
        return m_fStrict;
        }

    /**
    * Obtain the default maximum inactive interval of a session.
    *
    * @return the default maximum inactive interval in seconds
    */
    public int getDefaultMaxInactiveInterval()
        {
        return m_cMaxInactiveSeconds;
        }

    /**
    * Obtain the cache of the sessions that are stuck to this member.
    *
    * @return the NamedCache containing sticky session decisions
    */
    public NamedCache getStickyCache()
        {
        return m_cacheStuckHere;
        }

    /**
    * Obtain the InvocationService used to manage sticky session ownership.
    *
    * @return the InvocationService used for managing sticky sessions
    */
    protected InvocationService getStickyService()
        {
        return m_serviceOwnershipManagement;
        }

    /**
    * Obtain the NamedCache that stores a HttpSessionModel for each session
    * that is exclusively owned by this member. The key is the session
    * identifier as a String, and the value is the session model as an
    * AbstractHttpSessionModel. This cache is never partitioned.
    *
    * @return the NamedCache storing the session models that are exclusively
    *         owned by this member
    */
    protected NamedCache getOwnedCache()
        {
        return m_cacheOwned;
        }

    /**
    * Determine whether session ownership is locked per member.
    *
    * @return true if member locking is enforced
    */
    protected boolean isMemberLockingEnforced()
        {
        return m_fMemberLocking;
        }

    /**
    * Determine whether session ownership is locked per thread.
    *
    * @return true if thread locking is enforced
    */
    protected boolean isThreadLockingEnforced()
        {
        return m_fThreadLocking;
        }

    /**
    * Obtain the NamedCache that stores a HttpSessionModel for each session
    * that is stored within the cluster. The key is the session identifier
    * as a String, and the value is the session model as an
    * AbstractHttpSessionModel.
    *
    * @return the NamedCache storing the session models that have been placed
    *         into the shared cluster storage
    */
    public NamedCache getClusterCache()
        {
        return m_cacheCluster;
        }

    /**
     * Obtain the cluster-wide time.
     *
     * @return the time in milliseconds
     */
    protected long getCurrentTime()
        {
        if (m_fLocalTime)
            {
            return System.currentTimeMillis();
            }

        // The cluster is looked up once and cached. The Extend check also runs once, after which
        // m_fLocalTime returns local time directly.
        Cluster cluster = m_cluster;
        if (cluster == null)
            {
            CacheService service = getClusterCache().getCacheService();
            if ("RemoteCache".equals(service.
                getInfo().getServiceType()))
                {
                // Coherence*Extend clients use the local time
                m_fLocalTime = true;
                return System.currentTimeMillis();
                }

            m_cluster = cluster = service.getCluster();
            }

        return cluster.getTimeMillis();
        }

    /**
    * Obtain the description of this HttpSessionCollection.
    *
    * @return the description
    */
    protected synchronized String getDescription()
        {
        StringBuffer sb = new StringBuffer();

        sb
          .append("Config=")
          .append(indentString(String.valueOf(getConfig()), "  ", false))
          .append("\nHttpSessionListeners[]=")
          .append(indentString(SessionHelper.formatListeners(
                  getHttpSessionListeners()), "  ", false))
          .append("\nHttpSessionAttributeListeners[]=")
          .append(indentString(SessionHelper.formatListeners(
                  getHttpSessionAttributeListeners()), "  ", false))
          .append("\nCluster=")
          .append(indentString(String.valueOf(m_cluster), "  ", false))
          .append("\nOwnedCache(")
          .append(SessionHelper.formatCacheName(getOwnedCache()))
          .append(").keySet=")
          .append(indentString(SessionHelper.formatMapKeys(getOwnedCache()), "  ", false))
          .append("\nClusterCache(")
          .append(SessionHelper.formatCacheName(getClusterCache()))
          .append(").keySet=")
          .append(indentString(SessionHelper.formatMapKeys(getClusterCache()), "  ", false))
          .append("\nDistributionController=")
          .append(indentString(String.valueOf(getDistributionController()), "  ", false))
          .append("\nLocalCache(")
          .append(SessionHelper.formatCacheName(getLocalCache()))
          .append(").keySet=")
          .append(indentString(SessionHelper.formatMapKeys(getLocalCache()), "  ", false))
          .append("\nLocalAttributesCache(")
          .append(SessionHelper.formatCacheName(getLocalAttributesCache()))
          .append(").keySet=")
          .append(indentString(SessionHelper.formatMapKeys(getLocalAttributesCache()), "  ", false))
          .append("\nDeathCertCache(")
          .append(SessionHelper.formatCacheName(getDeathCertCache()))
          .append(").keySet=")
          .append(indentString(SessionHelper.formatMapKeys(getDeathCertCache()), "  ", false))
          .append("\nDefaultMaxInactiveInterval=")
          .append(getDefaultMaxInactiveInterval())
          .append("\nSessionIdLength=")
          .append(getSessionIdLength())
          .append("\nMemberLockingEnforced=")
          .append(isMemberLockingEnforced())
          .append("\nThreadLockingEnforced=")
          .append(isThreadLockingEnforced())
          .append("\nStrict=")
          .append(isStrict());

        return sb.toString();
        }

    /**
    * Obtain the Serializer used for session models, creating it if
    * necessary.
    *
    * @return the serializer
    */
    protected Serializer ensureSerializer()
        {
        Serializer serial = m_serializer;
        if (serial == null)
            {
            serial = m_serializer = ExternalizableHelper.ensureSerializer(SessionHelper.class.getClassLoader());
            }
        return serial;
        }


    // ----- attribute lock facilities --------------------------------------

    /**
    * Obtain the cache used to store local (non-distributed) session models.
    *
    * @return the cache or null if not configured
    */
    public NamedCache getLocalCache()
        {
        return m_cacheLocal;
        }

    /**
    * Get the controller-supplied {@link AttributeScopeController} instance.
    *
    * @return the controller in use or null if controllers are not in effect
    */
    protected AttributeScopeController getScopeController()
        {
        return m_scopecontroller;
        }

    /**
    * Get the controller-supplied {@link SessionDistributionController}
    * instance.
    *
    * @return the controller in use or null if controllers are not in effect
    */
    protected SessionDistributionController getDistributionController()
        {
        return m_distcontroller;
        }

    /**
    * Obtain a handle to the local cache used to preserve local attributes.
    *
    * @return the cache or null if not configured
    */
    public NamedCache getLocalAttributesCache()
        {
        return m_cacheLocalAttributes;
        }

    /**
    * Find or create the local attribute cache for the given session.
    *
    * @param sId  the session ID
    * @return returns the map representing the session's preserved attributes
    * @throws IllegalStateException if the local attribute cache is not
    *         configured
    */
    protected Map ensureLocalAttributesCache(String sId)
        {
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession == null)
            {
            throw new IllegalStateException("request made for a local" +
                " attributes cache when local attributes caches are" +
                " not available");
            }

        Map cacheAttributes = (Map) cacheBySession.get(sId);
        if (cacheAttributes == null)
            {
            // Checked again under the cache's monitor, so two threads creating the map for the
            // same session cannot replace each other's attributes.
            synchronized (cacheBySession)
                {
                cacheAttributes = (Map) cacheBySession.get(sId);
                if (cacheAttributes == null)
                    {
                    cacheAttributes = new SafeHashMap();
                    cacheBySession.put(sId, cacheAttributes);
                    }
                }
            }
        return cacheAttributes;
        }

    /**
    * Delete the local attribute cache for the given session.
    *
    * @param sId  the session ID
    */
    protected void destroyLocalAttributesCache(String sId)
        {
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession != null)
            {
            cacheBySession.remove(sId);
            }
        }

    /**
    * Obtain the death certificate cache.
    *
    * @return the NamedCache that acts as the death certificate cache.
    */
    public NamedCache getDeathCertCache()
        {
        return m_cacheDeathCerts;
        }

    /**
    * Returns true if sticky session optimization is enabled.
    *
    * @return true if sessions are kept owned by the member that last used
    *         them until another member requests them
    */
    public boolean isOwnershipSticky()
        {
        return m_fOwnershipSticky;
        }

    /**
    * Checks the sticky cache for the current owner.
    *
    * @param sId  the session ID
    *
    * @return true if the session is stuck
    */
    protected boolean isStuck(String sId)
        {
        boolean fStuck = false;
        if (isOwnershipSticky())
            {
            Boolean booleanStuck = (Boolean) getStickyCache().get(sId);
            // FALSE, set after a release request, counts as not stuck, although
            // obtainClusterOwnership still treats the presence of the key as holding the lock.
            if (booleanStuck != null && booleanStuck.booleanValue())
                {
                fStuck = true;
                }
            }
        return fStuck;
        }

    /**
    * Get the global lock for the specified session.
    *
    * @param sId    the session ID to lock
    * @param fWait  true to wait for the lock
    *
    * @return if the lock was acquired
    */
    protected boolean obtainClusterOwnership(String sId, boolean fWait)
        {
        boolean fLocked = false;

        // without member locking, ownership is implied
        if (!isMemberLockingEnforced())
            {
            // Without member locking the cluster lock is never taken, and releaseClusterOwnership
            // does nothing to match.
            fLocked = true;
            }
        else if (getStickyCache().containsKey(sId))
            {
            fLocked = true;
            }
        else if (isOwnershipSticky())
            {
            int     cTries  = 0;

            do
                {
                // mark the number of attempts, in case the loop persists
                ++cTries;

                // try to lock without waiting
                fLocked = getClusterCache().lock(sId, 0);
                if (fLocked || !fWait)
                    {
                    break;
                    }

                // ask the other members to release the session, then retry
                InvocationService service       = getStickyService();
                // Each other member runs releaseStuckSession for this id. A member answers TRUE
                // when the session was stuck there, which ends the wait at once. Otherwise the
                // wait ends when the invocation completes on all members.
                Invocable         task          = new ExitAgent(sId);
                ExitObserver      observer      = new ExitObserver();
                Set               setAllMembers = service.getInfo().getServiceMembers();

                setAllMembers.remove(service.getCluster().getLocalMember());

                // The observer's monitor is held from dispatch until wait() gives it up. setDone
                // is synchronized on the same monitor, so a result that arrives before this thread
                // starts waiting blocks until it waits, and the wake-up is not lost.
                synchronized (observer)
                    {
                    service.execute(task, setAllMembers, observer);
                    try
                        {
                        // guard against spurious wake-ups
                        while (!observer.isDone())
                            {
                            observer.wait();
                            }

                        // back off on retries
                        if (cTries > 1)
                            {
                            // check request timeout; the number of tries
                            // approximates the elapsed seconds
                            if (cTries > m_cLockTimeoutSeconds)
                                {
                                String sLockHolder = getSessionOwnershipInfo(sId);
                                throw new RequestTimeoutException("Failed to obtain ownership: "
                                    + sId + ", Member holding lock: " + sLockHolder);
                                }
                            // Try 2 sleeps 200 ms, try 5 sleeps 500 ms, and try 10 and later sleep
                            // the 1000 ms cap. With the default 300-second timeout, the exception
                            // is thrown on try 301.
                            Thread.sleep(Math.min(1000, cTries * 100 /* 100ms every try */));
                            }
                        }
                    catch (InterruptedException e)
                        {
                        Thread.currentThread().interrupt();
                        throw new WrapperException(e);
                        }
                    }
                }
            while (true);

            // mark the session as stuck to this member
            if (fLocked)
                {
                // The TRUE marker lets exit keep the cluster lock, so later requests on this
                // member skip both the lock and the remote release.
                getStickyCache().put(sId, Boolean.TRUE);
                }

            return fLocked;
            }
        else
            {
            // wait up to the lock timeout for the cluster lock
            fLocked = getClusterCache().lock(sId, fWait ? m_cLockTimeoutSeconds * 1000L : 0L);
            if (fWait && !fLocked)
                {
                String sLockHolder = getSessionOwnershipInfo(sId);
                throw new RequestTimeoutException("Failed to obtain ownership: "
                    + sId + ", Member holding lock: " + sLockHolder);
                }
            }
        return fLocked;
        }

    /**
    * Utility method for producing a String of information about the current
    * owner of the session.
    *
    * @param sId  the session id
    *
    * @return a String detailing the current lock holder
    */
    protected String getSessionOwnershipInfo(String sId)
        {
        try
            {
            Integer IOwnerId = (Integer)
                getClusterCache().aggregate(Collections.singleton(sId), new LockHolderLookup());
            // A missing holder id, or one that no service member matches, is reported as
            // unidentified.
            Member  member   = IOwnerId == null ? null :
                getClusterCache().getCacheService().getInfo().getServiceMember(IOwnerId.intValue());
            return member == null ? "Could not identify lock holder" :
                member.toString();
            }
        catch (RequestTimeoutException e)
            {
            // eat the exception
            return "Could not request lock holder from " +
                ((DistributedCacheService) getClusterCache().getCacheService()).
                    getKeyOwner(sId);
            }
        catch (Exception e)
            {
            return "Could not identify lock holder due to " + e;
            }
        }

    /**
    * Release the global lock for the specified session.
    *
    * @param sId  the session ID to unlock
    */
    protected void releaseClusterOwnership(String sId)
        {
        if (isMemberLockingEnforced())
            {
            if (isOwnershipSticky())
                {
                // The sticky marker and the member-local attributes are dropped, because once the
                // lock is gone another member may take the session.
                getStickyCache().remove(sId);

                destroyLocalAttributesCache(sId);
                }

            // The unlock comes after the sticky entry is removed, so obtainClusterOwnership on
            // this member cannot treat the id as still locked here after the cluster lock is gone.
            getClusterCache().unlock(sId);
            }
        }

    /**
    * Release the specified session if it is stuck to this member.
    * <p>
    * Note: this method should not be called by an external client as it is
    * only used on behalf of a remote JVM that requests the session.
    *
    * @param sId  the session ID to release
    *
    * @return true if the session was stuck to this member
    */
    protected boolean releaseStuckSession(String sId)
        {
        boolean fStuckHere = false;

        // acquire the local lock
        NamedCache cacheOwned = getOwnedCache();
        // The lock is tried with zero wait. If a request on this member holds the owned lock, the
        // session is in use and is reported as stuck, instead of blocking the remote caller.
        if (cacheOwned.lock(sId, 0L))
            {
            try
                {
                // is the session stuck to this JVM?
                Boolean booleanStuck = (Boolean) getStickyCache().get(sId);
                if (booleanStuck != null)
                    {
                    fStuckHere = true;

                    // another JVM requests this session; release the
                    // stickiness so that it can be moved
                    if (booleanStuck.booleanValue())
                        {
                        // FALSE keeps the id in the sticky cache, so the cluster lock stays held.
                        // It also tells the next outermost exit, whether the one below or the one
                        // of a request now using the session, to release the cluster lock.
                        getStickyCache().put(sId, Boolean.FALSE);
                        }

                    // if the session is not in use, enter it without waiting
                    // and release it
                    if (!isOwned(sId) && enter(sId, false))
                        {
                        try
                            {
                            AbstractHttpSessionModel model = getModel(sId);
                            // enter has just placed the model in the owned cache, so getModel
                            // returns it from there.
                            if (model.isLocal())
                                {
                                // a local session cannot be moved to another
                                // server, so it is destroyed
                                CacheFactory.log("Session stickiness has failed; local session "
                                        + sId + " will be destroyed because it is"
                                        + " being requested by another server",
                                        4);
                                destroy(sId);
                                }
                            else
                                {
                                // store the session so another server can use it
                                passivate(sId);
                                }
                            }
                        finally
                            {
                            // The marker is now FALSE, so this exit releases the cluster lock
                            // unless the model is local.
                            exit(sId);
                            }
                        }
                    }
                }
            finally
                {
                cacheOwned.unlock(sId);
                }
            }
        else
            {
            // the session is currently in use on this member
            fStuckHere = true;
            }

        return fStuckHere;
        }

    /**
    * Returns true if local attributes caches are implemented.
    *
    * @return true if local attributes are in use
    */
    protected boolean isAllowLocalAttributes()
        {
        return m_fLocalAttributes;
        }

    /**
    * Determine whether the session keys stored on this member can be used
    * for session maintenance.
    *
    * @return true if the key-iterate is assumed to be local in a distributed
    *         accessor
    */
    protected boolean isAssumeLocality()
        {
        return m_fAssumeLocality;
        }


    // ----- generation of session IDs --------------------------------------

    /**
    * Generate the session ID.
    *
    * @return a session ID
    */
    protected String generateSessionId()
        {
        Random rnd = m_rnd;
        // The length comes from coherence-session-id-length, 12 by default. create draws again on
        // any collision.
        int    cch = getSessionIdLength();
        char[] ach = new char[cch];
        // 'z' - '0' + 1 is 75 candidates, codes 48 through 122.
        int    cchSrc = 'z' - '0' + 1;

        for (int i = 0; i < cch; ++i)
            {
            char ch;
            // nextInt() % 75 lies between -74 and 74, so candidates span codes -26 to 122.
            // Negative codes become high char values that are neither letters nor digits, as is
            // the punctuation between the digit and letter ranges, so only 0-9, A-Z and a-z are
            // kept.
            do
                {
                // candidates around '0'..'z'; anything that is not a letter
                // or digit is rejected
                ch = (char) ((rnd.nextInt() % cchSrc) + '0');
                }
            while (!Character.isLetterOrDigit(ch));
            ach[i] = ch;
            }

        return new String(ach);
        }

    /**
    * Get the length of the session ID.
    *
    * @return the session ID length
    */
    public int getSessionIdLength()
        {
        return m_cchSessionId;
        }

    /**
    * Create an empty instance of a HttpSessionModel.
    *
    * @param session  the session
    * @param sId  the session ID
    *
    * @return the HttpSession model
    */
    protected abstract AbstractHttpSessionModel instantiateModel(HttpSession session, String sId);

    /**
    * Helper method to retrieve the specified model from the owned cache.
    *
    * @param sId the ID of the session to retrieve from the owned cache
    *
    * @return the model
    *
    * @throws IllegalStateException if the model does not exist or is not
    *         owned by this thread
    */
    protected AbstractHttpSessionModel getOwnedModel(String sId)
        {
        NamedCache    cacheOwned = getOwnedCache();
        AbstractHttpSessionModel model =
            (AbstractHttpSessionModel) cacheOwned.get(sId);

        // This throws rather than returning null, so activate, isActive, passivate and flush
        // require the calling thread to have entered the session.
        if (model == null || !model.isOwnedByThisThread())
            {
            throw new IllegalStateException("attempt to get session " + sId
                    + " when it was not owned");
            }
        return model;
        }

    /**
    * Helper method to retrieve the specified model from the owned, local or
    * cluster-wide cache.
    *
    * @param sId the ID of the session to retrieve from the cache
    *
    * @return the model
    */
    protected AbstractHttpSessionModel getModel(String sId)
        {
        AbstractHttpSessionModel model =
            (AbstractHttpSessionModel) getOwnedCache().get(sId);

        // The lookup order is owned cache, then the local cache if configured, then the cluster
        // cache.
        if (model == null)
            {
            NamedCache    cacheLocal = getLocalCache();
            if (cacheLocal != null)
                {
                model = (AbstractHttpSessionModel) cacheLocal.get(sId);
                }
            }
        if (model == null)
            {
            // get the model from the cluster-wide cache
            NamedCache cacheCluster = getClusterCache();

            Object oModel = cacheCluster.get(sId);
            if (oModel instanceof Binary)
                {
                Binary  bin = (Binary) oModel;

                // The cluster copy is a Binary whose int decoration carries the version. The
                // version is read before deserializing and kept on the model for the optimistic
                // remove in destroy.
                Integer NVersion = makeInteger(ExternalizableHelper.extractIntDecoration(bin));
                model = (AbstractHttpSessionModel) ExternalizableHelper.fromBinary(bin, ensureSerializer());
                model.setVersion(NVersion);
                }
            else
                {
                // A value that is not a Binary is used as it is, with no version set.
                model = (AbstractHttpSessionModel) oModel;
                }
            }

        return model;
        }


    // ----- Helpers --------------------------------------------------------

    /**
    * Helper method to put a value into a map without returning the
    * previous value.
    *
    * @param map  the map to update
    * @param oKey  the key
    * @param oValue  the value
    */
    protected static void putBlind(Map map, Object oKey, Object oValue)
        {
        // putAll does not return the previous value
        Map mapPut = new LiteMap();
        mapPut.put(oKey, oValue);
        map.putAll(mapPut);
        }

    /**
    * Helper method to remove a key from a map without returning the
    * previous value.
    *
    * @param map  the map to clean up; may be null
    * @param oKey  the key to remove
    */
    protected static void removeBlind(Map map, Object oKey)
        {
        // removing through the key set does not return the previous value
        if (map != null)
            {
            // A null map is accepted because the local cache is null unless configured.
            map.keySet().remove(oKey);
            }
        }

    /**
    * A safe release for possibly opaque NamedCache instances.
    *
    * @param cache the NamedCache to release
    */
    public void releaseCache(NamedCache cache)
        {
        if (cache != null)
            {
            try
                {
                cache.release();
                }
            catch (Exception e)
                {
                // ignore; this is used for shutdown only
                }
            }
        }


    // ----- statistics -----------------------------------------------------

    /**
    * Return the average lifetime of the destroyed session models.
    *
    * @return the average lifetime in seconds; 0 if no model was destroyed
    */
    public int getAverageModelLifetime()
        {
        int cDeaths = m_cModelDeaths;

        // Integer division: 3 deaths totalling 100 seconds give 33.
        return cDeaths == 0 ? 0 : m_cModelSeconds / cDeaths;
        }

    /**
    * Return the average size (in bytes) of the updated models.
    *
    * @return the size
    */
    public int getAverageModelSize()
        {
        int cUpdates = m_cModelUpdates;

        // Example: 4 updates totalling 1000 bytes average 250. The total is kept in a long.
        return cUpdates == 0 ? 0 : (int) (m_cbModelTotalSize / cUpdates);
        }

    /**
    * Return the size (in bytes) of the maximum allocated model.
    *
    * @return the size
    */
    public int getMaxModelSize()
        {
        // Before the first update the minimum is still Integer.MAX_VALUE, so both bounds report 0.
        return m_cModelUpdates == 0 ? 0 : m_cbModelMaxSize;
        }

    /**
    * Return the size (in bytes) of the minimum allocated model.
    *
    * @return the size
    */
    public int getMinModelSize()
        {
        return m_cModelUpdates == 0 ? 0 : m_cbModelMinSize;
        }

    /**
    * Return the total number of model deaths since statistics were last reset
    *
    * @return the total number of deaths
    */
    public int getModelDeaths()
        {
        return m_cModelDeaths;
        }

    /**
    * Return the total number of model updates since statistics were last reset.
    *
    * @return the total number of updates
    */
    public int getModelUpdates()
        {
        return m_cModelUpdates;
        }

    /**
    * Reset all model statistics.
    */
    public void resetStatistics()
        {
        m_cModelDeaths = 0;
        m_cModelUpdates = 0;
        m_cModelSeconds = 0;
        m_cbModelMaxSize = 0;
        // Starting at MAX_VALUE makes the first update the minimum.
        m_cbModelMinSize = Integer.MAX_VALUE;
        m_cbModelTotalSize = 0L;
        }

    /**
    * Update model statistics.
    *
    * @param cb  the size of the Binary for a model passivation
    */
    protected void onModelUpdate(int cb)
        {
        if (cb > m_cbModelMaxSize)
            {
            m_cbModelMaxSize = cb;
            }
        if (cb < m_cbModelMinSize)
            {
            m_cbModelMinSize = cb;
            }
        m_cbModelTotalSize += cb;
        ++m_cModelUpdates;
        }


    // ----- inner classes --------------------------------------------------

    /**
    * Observer for the ExitAgent Invocable.
    */
    public static class ExitObserver
            implements InvocationObserver
        {
        // ----- InvocationObserver interface -------------------------------

        /**
        * {@inheritDoc}
        */
        public void memberCompleted(Member member, Object oResult)
            {
            // One member reporting TRUE, meaning the session was stuck there, ends the wait before
            // the other members answer.
            if (oResult instanceof Boolean && ((Boolean) oResult).booleanValue())
                {
                setDone(true);
                }
            }

        /**
        * {@inheritDoc}
        */
        public void memberFailed(Member member, Throwable tFailure)
            {
            }

        /**
        * {@inheritDoc}
        */
        public void memberLeft(Member member)
            {
            }

        /**
        * {@inheritDoc}
        */
        public void invocationCompleted()
            {
            // Completion ends the wait even when no member reported TRUE; failed or departed
            // members change nothing.
            setDone(true);
            }

        /**
        * Test if the execution has completed.
        *
        * @return true if the execution has completed
        */
        public boolean isDone()
            {
            return m_fDone;
            }

        /**
        * Set the done flag.
        *
        * @param fDone  true if the invocation has complete
        */
        protected synchronized void setDone(boolean fDone)
            {
            // notifyAll fires only on a change. The waiter in obtainClusterOwnership rechecks
            // isDone under this same monitor.
            if (m_fDone != fDone)
                {
                m_fDone = fDone;
                notifyAll();
                }
            }


        // ----- data members -----------------------------------------------

        /**
        * Flag indicating if the invocation process has completed.
        */
        private boolean m_fDone;
        }

    /**
    * An agent that forces a session to be released from a given JVM.
    */
    public static class ExitAgent
            extends AbstractInvocable
        {
        // ----- constructors -----------------------------------------------

        public ExitAgent(String sId)
            {
            super();
            m_sId = sId;
            }

        // ----- Runnable interface -----------------------------------------

        /**
        * Release the session if it is stuck to this member and report
        * whether it was.
        */
        public void run()
            {
            // This runs on the receiving member against its most recently constructed collection.
            // The Boolean result reaches ExitObserver.memberCompleted on the requester.
            boolean fUnstuck = AbstractHttpSessionCollection.getCollection().releaseStuckSession(getSessionId());
            setResult(fUnstuck ? Boolean.TRUE : Boolean.FALSE);
            }


        // ----- accessors --------------------------------------------------

        /**
        * Return the id of the session to release.
        *
         * @return the session ID
        */
        protected String getSessionId()
            {
            return m_sId;
            }


        // ----- data members -----------------------------------------------

        /**
         * the session Id to release ownership for
         */
        private String m_sId;
        }

    /**
    * Attribute scope controller that has no side-effects.
    */
    public static class GlobalScopeController
            implements AttributeScopeController
        {
        /**
        * Global attributes with no side-effects.
        */
        public GlobalScopeController()
            {
            }

        /**
        * {@inheritDoc}
        */
        public void init(String sApplication)
            {
            }

        /**
        * {@inheritDoc}
        */
        public String qualifyAttributeName(String sAttribute)
            {
            return sAttribute;
            }

        /**
        * {@inheritDoc}
        */
        public String extractAttributeName(String sAttribute)
            {
            return sAttribute;
            }
        }

    /**
    * Attribute scope controller that prepends application name + ':' to the
    * attribute name.
    */
    public static class ApplicationScopeController
            implements AttributeScopeController
        {
        /**
        * Restrict attributes by prepending "APPLICATIONNAME:" prefix in the
        * name of each session attribute.
        */
        public ApplicationScopeController()
            {
            }

        /**
        * {@inheritDoc}
        */
        public void init(String sApplication)
            {
            m_sApplication = sApplication;
            }

        /**
        * {@inheritDoc}
        */
        public String qualifyAttributeName(String sAttribute)
            {
            String sApplication = m_sApplication;
            // Empty names are left unprefixed. Application "app" with attribute "cart" gives
            // "app:cart".
            if (sApplication == null || sApplication.length() == 0 ||
                sAttribute == null || sAttribute.length() == 0)
                {
                return sAttribute;
                }
            return sApplication + ":" + sAttribute;
            }

        /**
        * {@inheritDoc}
        */
        public String extractAttributeName(String sAttribute)
            {
            String sApplication = m_sApplication;
            if (sApplication == null || sApplication.length() == 0 ||
                sAttribute == null)
                {
                return sAttribute;
                }

            // The name is split at the first ':'. With application "app", "app:cart" gives "cart",
            // "shop:cart" gives null, and "cart" is returned unchanged.
            int ich = sAttribute.indexOf(':');
            if (ich == -1)
                {
                return sAttribute;
                }

            // check to see if the application names are equal
            String sAppName = sAttribute.substring(0, ich);
            if (sApplication.equals(sAppName))
                {
                return sAttribute.substring(ich + 1);
                }

            // null marks an attribute qualified for another application.
            return null;
            }


        // ----- data members -----------------------------------------------

        /**
        * Cached application name.
        */
        private String m_sApplication;
        }

    /**
    * Distribution controller that simply distributes all attributes.
    */
    public static class DistributedController
            implements SessionDistributionController
        {
        /**
        * Distributes the session and all of its attributes.
        */
        public DistributedController()
            {
            }

        /**
        * {@inheritDoc}
        */
        public void init(HttpSessionCollection collection)
            {
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionDistributed(HttpSessionModel model)
            {
            return true;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(HttpSessionModel model, String sName)
            {
            return true;
            }
        }

    /**
    * Distribution controller that distributes the session and all
    * attributes that are Serializable. Non-Serializable attributes are kept
    * local.
    */
    public static class HybridController
            implements SessionDistributionController
        {
        /**
        * The controller allows the Serializable attributes to be distributed,
        * but keeps the non-serializable attributes local.
        */
        public HybridController()
            {
            }

        /**
        * {@inheritDoc}
        */
        public void init(HttpSessionCollection collection)
            {
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionDistributed(HttpSessionModel model)
            {
            return true;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(HttpSessionModel model, String sName)
            {
            AbstractHttpSessionModel.AttributeHolder holder =
                (AbstractHttpSessionModel.AttributeHolder)
                ((AbstractHttpSessionModel) model).getAttributeMap().get(sName);

            // An absent attribute counts as distributed.
            if (holder == null)
                {
                // no such attribute
                return true;
                }

            // get the attribute value
            Object oValue = holder.getInternalValue();
            // null values count as distributed.
            if (oValue == null || oValue instanceof Serializable)
                {
                return true;
                }

            String sClass = oValue.getClass().getName();
            Set setLocalClassNames = s_setLocalClassNames;
            // The unlocked contains check keeps the common path off the lock. Under the lock, add
            // returns true for one caller only, so each class is logged once.
            if (!setLocalClassNames.contains(sClass))
                {
                synchronized (setLocalClassNames)
                    {
                    if (setLocalClassNames.add(sClass))
                        {
                        // only log this message once per class
                        CacheFactory.log("The session attribute with name \""
                                + sName + "\" of type \""
                                + sClass + "\" does not implement Serializable; "
                                + "this attribute will be kept local and future "
                                + "messages for this class will not be reported",
                                3);
                        }
                    }
                }
            return false;
            }

        /**
        * The names of the non-Serializable attribute classes that have
        * already been reported.
        */
        private static Set s_setLocalClassNames = new SafeHashSet();
        }

    /**
    * Distribution controller that keeps the session and all of its
    * attributes local.
    */
    public static class LocalController
            implements SessionDistributionController
        {
        /**
        * Neither the session nor its attributes are distributed.
        */
        public LocalController()
            {
            }

        /**
        * {@inheritDoc}
        */
        public void init(HttpSessionCollection collection)
            {
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionDistributed(HttpSessionModel model)
            {
            return false;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(HttpSessionModel model, String sName)
            {
            return false;
            }
        }

    // ----- constants ------------------------------------------------------

    /**
    * the number of milliseconds per second
    */
    private static final int MILLIS_PER_SECOND = 1000;


    // ----- data members ---------------------------------------------------

    /**
    * All attribute querying and formatting is delegated to a single scope-
    * controller.
    */
    private AttributeScopeController m_scopecontroller;

    /**
    * Default distribution controller.
    */
    private SessionDistributionController m_distcontroller;

    /**
    * Used for externalizing attributes and session models
    */
    private Serializer   m_serializer;

    /**
    * Collection of HttpSessionListener objects.
    */
    private Listeners m_listenersLifecycle = new Listeners();

    /**
    * Collection of HttpSessionAttributeListener objects.
    */
    private Listeners m_listenersAttributes = new Listeners();

    /**
    * The Cluster used to get cluster time.
    */
    private Cluster m_cluster;

    /**
    * Flag indicating that the system time on the cluster cannot be used.
    * This is set when using Coherence*Extend.
    */
    private boolean m_fLocalTime;

    /**
    * Enhance the clustered implementation with sticky ownership.
    */
    private boolean m_fOwnershipSticky = false;

    /**
    * The cache of the sessions that are stuck to this member.
    */
    private NamedCache m_cacheStuckHere =
        new WrapperNamedCache(new SafeHashMap(), "stuck-session-models");

    /**
    * The InvocationService used to propagate ownership requests.
    */
    private InvocationService m_serviceOwnershipManagement;

    /**
    * The cache of the session models owned by this member.
    */
    private NamedCache m_cacheOwned =
        new WrapperNamedCache(new SafeHashMap(), "owned-session-models");

    /**
    * The cache where all sessions are stored.
    */
    private NamedCache m_cacheCluster;

    /**
    * The cache where all death certificates are stored.
    */
    private NamedCache m_cacheDeathCerts;

    /**
    * The cache where local (non-distributed) session models are stored.
    */
    private NamedCache    m_cacheLocal;

    /**
    * The cache containing local copies of all session attributes.
    */
    private NamedCache m_cacheLocalAttributes;

    /**
    * Whether or not attributes should be preserved locally. This feature
    * requires sticky ownership; otherwise it is turned off.
    */
    private boolean m_fLocalAttributes = false;

    /**
    * SecureRandom used to generate session ids.
    */
    private Random m_rnd;

    /**
    * The maximum duration of a session that a session can live without being
    * used.
    */
    private int m_cMaxInactiveSeconds    = 1800; // 30 minutes by default

    /**
    * How many chars long is the session ID.
    */
    private int m_cchSessionId      = 12;

    /**
    * When set to true, session ownership is locked per member.
    */
    private boolean m_fMemberLocking = false;

    /**
    * When set to true, session ownership is locked per thread; this implies
    * member locking.
    */
    private boolean m_fThreadLocking = false;

    /**
    * Whether or not local keys are used to perform cluster-wide session
    * maintenance. If these local keys aren't available, the global key-set
    * is used
    */
    private boolean m_fAssumeLocality = true;

    /**
    * When set to true (default), exceptions thrown by session listeners are
    * handled strictly following the Servlet specification.
    */
    private boolean m_fStrict = true;

    /**
    * Statistics section.
    */
    private int m_cModelDeaths; // c = count
    private int m_cModelUpdates; // c = count
    private int m_cModelSeconds; // c = count
    private int m_cbModelMaxSize; // cb = count of bytes
    private int m_cbModelMinSize = Integer.MAX_VALUE; // cb = count of bytes
    private long m_cbModelTotalSize; // cb = count of bytes

    /**
    * The amount of time (in seconds) allowed to lock an HttpSession.
    */
    private int m_cLockTimeoutSeconds = 300;

    /**
    * The most recently constructed collection.
    */
    private static AbstractHttpSessionCollection s_collection;
    }
