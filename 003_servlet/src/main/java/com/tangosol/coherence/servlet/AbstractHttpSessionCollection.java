package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.AbstractInvocable;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.Invocable;
import com.tangosol.net.InvocationObserver;
import com.tangosol.net.InvocationService;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.cache.WrapperNamedCache;
import com.tangosol.net.internal.LockHolderLookup;
import com.tangosol.net.internal.SessionExpiryExtractor;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.run.xml.XmlConfigurable;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.IteratorEnumerator;
import com.tangosol.util.Listeners;
import com.tangosol.util.LiteMap;
import com.tangosol.util.SegmentedConcurrentMap;
import com.tangosol.util.SegmentedHashMap;
import com.tangosol.util.SegmentedHashSet;
import com.tangosol.util.SimpleEnumerator;
import com.tangosol.util.WrapperException;
import com.tangosol.util.filter.LessFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
* AbstractHttpSessionCollection represents a base implementation of a
* collection of HTTP session models.
* <p>
* The general strategy taken for storing session models is as follows:
* <ul>
* <li> All session models that are entered on this JVM are stored in the
*      "owned" cache of this collection.</li>
* <li> Ownership of a session across the cluster is signified by a lock on
*      the session id in the cluster-wide session cache.</li>
* <li> Sessions that are not distributed are kept in a local session
*      cache.</li>
* </ul>
* <p>
* If "sticky" session optimization is enabled, then the cluster-wide lock
* for a session is kept by the server which obtained it. The steps of this
* process are as follows:
* <ul>
* <li> After obtaining the cluster-wide ownership lock, a
*      HttpSessionCollection makes a note in a stuck-sessions cache that
*      this session is stuck-to-this-server. It only maintains a single
*      Boolean entry for the stuck session.</li>
* <li> When the lock is released, it removes the entry from the stuck-session
*      cache.</li>
* <li> If a HttpSessionCollection cannot obtain the cluster-wide lock, it
*      asks the other members of the ownership service to release the
*      session if it is stuck to them.</li>
* </ul>
*
* @see com.tangosol.net.Invocable
* @see com.tangosol.net.InvocationService
*/
public abstract class AbstractHttpSessionCollection
        extends Base
        implements CoherenceHttpSessionCollection
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Constructs a AbstractHttpSessionCollection.
    * <p>
    * Note: upon construction of this object, calls to getCollection() will
    * return a reference to this HttpSessionCollection instance.
    */
    public AbstractHttpSessionCollection()
        {
        // check if collection instance has already been created for this JVM
        HttpSessionCollection collection = getCollection();
        // Only one collection is current per JVM. The newest replaces the old one in the static
        // reference, and the old instance is only logged, not shut down.
        if (collection != null)
            {
            // cannot have more then one HttpSessionCollection. Replace old
            // HttpSessionCollection with the new (this) one.
            if (LOGGER.isLoggable(Level.INFO))
                {
                LOGGER.log(Level.INFO, "HttpSessionCollection instance of "
                    + toString(collection.getClass()) + " is replaced by:"
                    + toString(getClass()));
                }
            }
        // The instance is published before configure() runs, so getCollection() may return one
        // that is not configured yet.
        s_collection = this;
        }

    /**
    * Obtain the current HttpSessionCollection object.
    * <p>
    * Note: the HttpSessionCollection is a bean that will not be fully
    * initialized until the configure() method has been called.
    *
    * @return a reference to the current HttpSessionCollection
    */
    protected static AbstractHttpSessionCollection getCollection()
        {
        return s_collection;
        }


    // ----- HttpSessionCollection methods ----------------------------------

    /**
    * {@inheritDoc}
    */
    public XmlElement getConfig()
        {
        return m_xmlConfig;
        }

    /**
    * {@inheritDoc}
    */
    public void configure(XmlElement xml, SessionHelper sessionHelper)
        {
        // A collection can be configured once; a second call or a null element fails the
        // assertion.
        azzert(m_xmlConfig == null);
        azzert(xml != null);

        m_xmlConfig = xml;
        // The configuration must be built first, because every cache, class and service name below
        // is read from it.
        setConfiguration(new ConfigurationImpl.XmlElementBuilder(
                sessionHelper.getConfigurableCacheFactory())
                .setXmlElement(xml).build());

        // The session and death certificate caches are always obtained; the others depend on the
        // flags below.
        m_cacheCluster  = sessionHelper.getCache(
            m_configuration.getSessionCacheName());
        m_cacheDeathCerts = sessionHelper.getCache(
            m_configuration.getDeathCertCacheName());

        // ensure application-control cache if locking is enforced
        if (m_configuration.isAppLockingEnforced())
            {
            CacheService service = m_cacheCluster.getCacheService();
            // The application-control cache lives in the cache service's user context, so every
            // collection on this JVM using the same session cache service shares one lock table.
            // The service monitor ensures only the first caller creates it.
            synchronized (service)
                {
                NamedCache cache = (NamedCache) service.getUserContext();
                if (cache == null)
                    {
                    cache = new WrapperNamedCache(new SegmentedConcurrentMap(),
                            "application-control");
                    service.setUserContext(cache);
                    }
                m_cacheAppControl = cache;
                }
            }

        // instantiate and configure the specified ID generator
        try
            {
            Class clz = Class.forName(
                m_configuration.getSessionIdGeneratorClassName());

            // newInstance() needs a public no-argument constructor. Any failure, including a
            // missing class, is rethrown with the configured class name.
            m_sessionIdGenerator = (HttpSessionIdGenerator) clz.newInstance();
            }
        catch (Throwable e)
            {
            throw ensureRuntimeException(e,
                    "Unable to instantiate the specified HttpSessionIdGenerator "
                        + "implementation: \""
                        + m_configuration.getSessionIdGeneratorClassName() + "\"");
            }

        // instantiate and configure the specified cache delegator
        try
            {
            Class clz = Class.forName(m_configuration.getCacheDelegatorClassName());

            m_cacheDelegator = (CacheDelegator) clz.newInstance();
            }
        catch (Throwable e)
            {
            throw ensureRuntimeException(e,
                    "Unable to instantiate the specified CacheDelegator "
                        + "implementation: \""
                        + m_configuration.getCacheDelegatorClassName() + "\"");
            }

        // Only a generator implementing XmlConfigurable receives the whole configuration element.
        if (m_sessionIdGenerator instanceof XmlConfigurable)
            {
            ((XmlConfigurable) m_sessionIdGenerator).setConfig(xml);
            }

        if (m_configuration.isOwnershipSticky())
            {
            // instantiate and configure the ownership optimization
            InvocationService service;
            try
                {
                m_serviceOwnershipManagement = service = sessionHelper.getInvocationService(
                    m_configuration.getOwnershipServiceName());
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e,
                        "Error configuring InvocationService \""
                            + m_configuration.getOwnershipServiceName()
                            + "\" for sticky session optimization");
                }

            // Sticky ownership relies on the cluster lock, so it is valid only together with
            // member locking; this state is treated as an assertion failure.
            if (!m_configuration.isMemberLockingEnforced())
                {
                azzertFailed("Configurator should not allow this state");
                }

            // ensure sticky session and exit task caches shared via the service
            synchronized (service)
                {
                // Both sticky caches are shared through the ownership service's user context as a
                // two-element array: stuck sessions at index 0, exit tasks at index 1. This order
                // must match the array built below.
                NamedCache[] acache = (NamedCache[]) service.getUserContext();
                if (acache == null)
                    {
                    m_cacheStuckHere = new WrapperNamedCache(
                            new SegmentedConcurrentMap(), "stuck-session-models");
                    m_cacheStickyExitTask = new WrapperNamedCache(
                            new SegmentedConcurrentMap(), "stuck-session-exit-tasks");
                    service.setUserContext(new NamedCache[] {m_cacheStuckHere,
                            m_cacheStickyExitTask});
                    }
                else
                    {
                    m_cacheStuckHere = acache[0];
                    m_cacheStickyExitTask = acache[1];
                    }
                }
            }

        // An empty controller class name leaves the local cache and the distribution controller
        // null, so callers of getLocalCache() must check for null.
        if (m_configuration.getDistControllerClassName().length() > 0)
            {
            // configure a session distribution controller

            // ensure appropriate caches exist
            m_cacheLocal  = sessionHelper.getCache(
                m_configuration.getLocalSessionCacheName());

            // create the controller and initialize it with this collection
            SessionDistributionController controller;
            try
                {
                Class clz = Class.forName(m_configuration.getDistControllerClassName());
                controller = (SessionDistributionController) clz.newInstance();
                // init() receives this collection while configure() is still running, before the
                // expiry filter factories are in place.
                controller.init(this);
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e,
                        "Unable to instantiate and configure the specified "
                            + "SessionDistributionController implementation: \""
                            + m_configuration.getDistControllerClassName() + "\"");
                }
            m_distcontroller = controller;
            }

        // An empty class name leaves the scope controller null.
        if (m_configuration.getScopeControllerClassName().length() > 0)
            {
            // configure a session attribute *scoping* controller;
            // create the controller and initialize it with the application name
            AttributeScopeController controller;
            try
                {
                Class clz = Class.forName(m_configuration.getScopeControllerClassName());
                controller = (AttributeScopeController) clz.newInstance();
                controller.init(m_configuration.getApplicationName());
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e,
                        "Unable to instantiate and configure the specified "
                            + "AttributeScopeController implementation: \""
                            + m_configuration.getScopeControllerClassName() + "\"");
                }
            m_scopecontroller = controller;
            }

        // Without local attributes this cache stays null, and ensureLocalAttributesCache() throws.
        if (m_configuration.isAllowLocalAttributes())
            {
            // ensure the cache that holds locally stored attributes exists
            m_cacheLocalAttributes = sessionHelper.getCache(
                m_configuration.getLocalAttributesCacheName());
            }

        if (LOGGER.isLoggable(Level.INFO))
            {
            StringBuilder sb = new StringBuilder();
            sb.append("Configured session model \"")
              .append(ClassHelper.getSimpleName(getClass()))
              .append("\":")
              .append(m_configuration.toString());
            LOGGER.log(Level.INFO, sb.toString());
            }

        // add the base filter (sessions whose expiry time has passed)
        m_expiryFilterFactories.add(new BaseSessionExpiryFilterFactory());
        // check for user defined classes for additional expiry filters
        if (m_configuration.getSessionExpiryFilterFactoryClassName().trim().length() > 0)
            {
            // The user factory is added after the base one, so getSessionExpiryFilter() passes it
            // the base expiry filter to build on.
            try
                {
                Class clz = Class.forName(m_configuration.getSessionExpiryFilterFactoryClassName());

                SessionExpiryFilterFactory filterFactory = (SessionExpiryFilterFactory) clz.newInstance();

                m_expiryFilterFactories.add(filterFactory);
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e,
                        "Unable to instantiate the specified SessionExpiryFilterFactory implementation: \""
                            + m_configuration.getSessionExpiryFilterFactoryClassName() + "\"");
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel create(HttpSession session)
        {
        HttpSessionModel model = null;

        // Each pass draws a fresh id. create() returns null for an id with a death certificate,
        // for one already held or stored, and when application or cluster ownership is not free at
        // once. The loop has no upper bound on attempts.
        do
            {
            model = create(session, generateSessionId(), /*checkDeathCert*/true);
            }
        while (model == null);

        return model;
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel create(HttpSession session, String sId)
        {
        // An explicit id skips the death certificate check, so the id of a destroyed session can
        // be created again. Null is still returned when the id is held or stored.
        return create(session, sId, /*checkDeathCert*/false);
        }

    /**
    * {@inheritDoc}
    */
    public void postCreate(HttpSession session)
        {
        Listeners listeners = getHttpSessionListeners();
        // Listeners are notified in registration order, and sessionDestroyed uses the reverse
        // order. An EventDeathException silently stops notification of the remaining listeners.
        if (!listeners.isEmpty())
            {
            EventListener[] ael = listeners.listeners();
            HttpSessionEvent evt = new HttpSessionEvent(session);
            for (int c = ael.length, i = 0; i < c; ++i)
                {
                try
                    {
                    ((HttpSessionListener) ael[i]).sessionCreated(evt);
                    }
                catch (EventDeathException e)
                    {
                    break;
                    }
                catch (RuntimeException e)
                    {
                    // In strict mode the exception is logged and rethrown, so later listeners are
                    // skipped; otherwise it is logged and notification continues.
                    boolean fStrict = isStrict();
                    SessionHelper.logEventException(
                        e, "sessionCreated(" + session.getId() + ')', !fStrict);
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
        // A null id returns false without any lookup.
        if (sId == null)
            {
            return false;
            }

        // see if the session exists right here
        if (getOwnedCache().containsKey(sId))
            {
            return true;
            }

        // see if the session model is local for this session
        NamedCache cache = getLocalCache();
        if (cache != null && cache.containsKey(sId))
            {
            return true;
            }

        // Shared storage is consulted only when neither JVM-local store has the id.
        return getCacheDelegator().containsKey(sId, this);
        }

    /**
    * {@inheritDoc}
    */
    public void destroy(String sId)
        {
        // data structures that manage the life cycle of session data
        NamedCache cacheOwned = getOwnedCache();
        NamedCache cacheLocal = getLocalCache();

        // track initiator rights to kill the session
        boolean fSuccess = false;

        // lock the entry for the duration of the destruction of the session
        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            AbstractHttpSessionModel model;
            // Only a model held by this JVM and owned by the calling thread can be destroyed, and
            // only while it is active. An inactive model fails before anything is changed.
            if ((model = (AbstractHttpSessionModel) cacheOwned.get(sId)) != null
                    && model.isOwnedByThisThread())
                {
                // ensure that the session is being removed from a known
                // "valid" state
                if (!model.isActive())
                    {
                    throw new IllegalStateException(
                        "attempt to destroy session " + sId
                            + " when it was not active");
                    }

                // remove the session model from the session storage
                getCacheDelegator().deleteModel(this, model);
                // This is set as soon as storage deletion returns. The finally block then releases
                // the cluster, application and owned-cache locks even when a listener or unbind
                // below throws.
                fSuccess = true;

                if (LOGGER.isLoggable(Level.FINEST))
                    {
                    LOGGER.log(Level.FINEST, "Destroying HttpSession \""
                            + sId + '"');
                    }

                // Listener notification, unbinding, removal from the local caches, the death
                // certificate and discard each run in a finally of the step before. A failing
                // listener or unbind therefore still leaves the session removed and marked dead.
                try
                    {
                    // give session listeners a chance
                    fireSessionDestroyedListeners(sId, model);
                    }
                finally
                    {
                    try
                        {
                        // unbind remaining attributes
                        model.unbind();
                        }
                    finally
                        {
                        // remove the model from the local caches
                        deleteModelFromLocalCaches(sId, model);

                        // register the session invalidation with death cert
                        // cache
                        registerSessionInvalidationWithDeathCertCache(sId,
                                model);

                        // mark as unusable
                        model.discard();
                        }
                    }
                }
            else if (model != null || (cacheLocal != null && cacheLocal.containsKey(sId))
                    || getCacheDelegator().containsKey(sId, this))
                {
                // Destroying an id that is held here by another thread, or that exists only in
                // local or shared storage, is an error. An id unknown everywhere is silently
                // ignored.
                throw new IllegalStateException(
                    "attempt to destroy session " + sId + " when it was not owned");
                }
            }
        finally
            {
            // release distributed cache locks
            if (fSuccess)
                {
                // release distributed cache locks only if session was
                // destroyed
                releaseClusterOwnership(sId);
                // Application ownership is released after cluster ownership, the reverse of the
                // order in which enter() and create() take them.
                releaseAppOwnership(sId);
                // This runs even when fLocked is false. With thread locking enforced, it releases
                // the owned-cache lock that enter() kept for this thread.
                releaseThreadOwnership(sId);
                }
            else if (fLocked)
                {
                // release thread ownership lock acquired outside the try
                releaseThreadOwnership(sId);
                }
            }
        }

    /**
    * Notify the registered HttpSessionListeners that the session with the
    * given Id is being destroyed.
    *
    * @param sId    the session Id
    * @param model  the session model for the session being destroyed
    */
    protected void fireSessionDestroyedListeners(String sId, AbstractHttpSessionModel model)
        {
        Listeners listeners = getHttpSessionListeners();
        if (!listeners.isEmpty())
            {
            // notify the listeners in LIFO order
            EventListener[] ael = listeners.listeners();
            HttpSessionEvent evt = new HttpSessionEvent(model.getHttpSession());
            // Reverse registration order means the first listener told of creation is the last one
            // told of destruction.
            for (int i = ael.length - 1; i >= 0; --i)
                {
                try
                    {
                    ((HttpSessionListener) ael[i]).sessionDestroyed(evt);
                    }
                catch (EventDeathException e)
                    {
                    break;
                    }
                catch (RuntimeException e)
                    {
                    // Strict mode rethrows without logging. Otherwise the exception is logged only
                    // when invalidation logging is configured, and the next listener runs.
                    if (isStrict())
                        {
                        throw e;
                        }
                    if (logInvalidationExceptions())
                        {
                        SessionHelper.logEventException(
                            e, "sessionDestroyed(" + sId + ')', true);
                        }
                    }
                }
            }
        }

    /**
    * Remove the model from the local caches.
    *
    * @param sId    the session Id
    * @param model  the session model for the session being destroyed
    */
    protected void deleteModelFromLocalCaches(String sId, AbstractHttpSessionModel model)
        {
        NamedCache cacheOwned = getOwnedCache();
        NamedCache cacheLocal = getLocalCache();

        // removeBlind() ignores a null local cache, which is the case when no distribution
        // controller is configured.
        removeBlind(cacheOwned, sId);
        removeBlind(cacheLocal, sId);
        destroyLocalAttributesCache(sId);
        }

    /**
    * Register the session invalidation with death cert cache.
    *
    * @param sId    the session Id
    * @param model  the session model for the session being destroyed
    */
    protected void registerSessionInvalidationWithDeathCertCache(
            String sId, AbstractHttpSessionModel model)
        {
        NamedCache cacheDeathCert = getDeathCertCache();

        // update cumulative life data
        long ldtCreation = model.getCreationTime();
        // Death times use getCurrentTime(), the cluster clock when available. create() with a
        // generated id refuses any id found in this cache.
        long ldtDeath = getCurrentTime();
        // Lifetime is added in whole seconds, truncated: a session created at 10,000 ms and
        // destroyed at 72,500 ms adds 62.
        m_cModelSeconds += (int) ((ldtDeath - ldtCreation) / 1000L);
        ++m_cModelDeaths;

        // add the session id to the death cert cache
        putBlind(cacheDeathCert, sId, ldtDeath);
        }

    /**
    * {@inheritDoc}
    */
    public boolean enter(String sId, boolean fWait)
        {
        return enter(sId, fWait, false);
        }

    /**
    * {@inheritDoc}
    */
    public boolean enter(String sId, boolean fWait, boolean fExclusive)
        {
        boolean fSuccess = false;

        NamedCache cacheOwned = getOwnedCache();

        boolean fAlreadyOwned = false;
        // -1 waits without limit for the owned-cache lock and 0 makes one attempt. If the lock is
        // not obtained, false is returned with nothing acquired.
        if (cacheOwned.lock(sId, fWait ? -1L : 0L))
            {
            try
                {
                AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                        cacheOwned.get(sId);
                // A null model means this JVM does not hold the session yet, so application and
                // then cluster ownership must be taken before loading it. When a later step fails,
                // each is released in its own finally block, in reverse order.
                if (model == null)
                    {
                    // ensure application locking if configured
                    if (obtainAppOwnership(sId, fWait))
                        {
                        try
                            {
                            // this JVM doesn't control the session model;
                            // obtain the cluster-wide ownership
                            if (obtainClusterOwnership(sId, fWait))
                                {
                                try
                                    {
                                    // look up the model, checking the local
                                    // data structures first
                                    model = getModel(sId);
                                    if (model != null)
                                        {
                                        // note that we've acquired the
                                        // reference and add to the operative
                                        // collection
                                        model.setCollection(this);
                                        // The reference count is raised before the model is put
                                        // into the owned cache, so from this point the model is
                                        // never there with a count of zero.
                                        model.enter();
                                        cacheOwned.put(sId, model);

                                        if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                                            {
                                            // register the thread that is now
                                            // holding the lock
                                            model.addEnteredThread();
                                            }

                                        fSuccess = true;
                                        }
                                    }
                                finally
                                    {
                                    if (!fSuccess)
                                        {
                                        // release the cluster's lock
                                        releaseClusterOwnership(sId);
                                        }
                                    }
                                }
                            }
                        finally
                            {
                            if (!fSuccess)
                                {
                                // get rid of the app-acquired lock
                                releaseAppOwnership(sId);
                                }
                            }
                        }
                    }
                else
                    {
                    // the model is already held by this JVM; add a reference
                    fAlreadyOwned = model.isOwnedByThisThread() || !isThreadLockingEnforced();
                    // fAlreadyOwned is true on a re-entry by the owning thread, and always when
                    // thread locking is off; either case lets the owned-cache lock be released
                    // below.
                    model.enter();
                    fSuccess = true;
                    }
                }
            finally
                {
                // release the owned-cache lock unless it must be kept for
                // thread ownership or exclusive access
                if (!fSuccess || (fSuccess && !fExclusive && (fAlreadyOwned || !isThreadLockingEnforced())))
                    {
                    // The owned-cache lock is kept only after success, and only when the call is
                    // exclusive or when thread locking is enforced and this thread did not already
                    // own the model. For example, with thread locking on, a newly loaded model and
                    // a non-exclusive call, the lock is kept until exit() or destroy() releases
                    // it. Any failure always unlocks.
                    cacheOwned.unlock(sId);
                    }
                }
            }

        return fSuccess;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isOwned(String sId)
        {
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);
        return (model != null && model.isOwnedByThisThread());
        }

    /**
    * {@inheritDoc}
    */
    public void exit(String sId, boolean fFlush)
        {
        exit(sId, fFlush, false);
        }

    /**
    * {@inheritDoc}
    */
    public void exit(String sId, boolean fFlush, boolean fExclusive)
        {
        NamedCache cacheOwned = getOwnedCache();
        NamedCache cacheLocal = getLocalCache();

        boolean fSuccess = false;
        // With fExclusive, the caller's enter() kept the owned-cache lock, so it counts as held
        // here without locking again. Otherwise the lock is taken only when thread locking is off,
        // because with it on the entering thread still holds it.
        boolean fLocked  = fExclusive ? fExclusive : obtainThreadOwnership(sId);

        Throwable eFlush = null;
        try
            {
            AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                    cacheOwned.get(sId);
            // A model present with a reference count of zero falls through to the not-owned
            // exception below.
            if (model != null && model.getReferenceCount() > 0)
                {
                // flush all of the dirty attributes in this JVM
                if (fFlush && model.getReferenceCount() == 1)
                    {
                    try
                        {
                        model.flush();
                        }
                    catch (Throwable e)
                        {
                        eFlush = e;
                        }
                    }

                // release the reference for this JVM and remove the model if
                // it is no longer being referenced by this JVM
                model.exit();
                // Reaching zero is what releases the session. A local-only model stays in the
                // owned cache and keeps its application and cluster state, and only its thread
                // ownership is released. While other references remain, only a lock held for this
                // call is released, in the finally block.
                if (model.getReferenceCount() == 0)
                    {
                    // release the lock for the backing cache unless it is a
                    // local-only session
                    if (!model.isLocal())
                        {
                        // remove the model from this jvm
                        cacheOwned.remove(sId);

                        if (model.isModified() && LOGGER.isLoggable(Level.INFO))
                            {
                            LOGGER.log(Level.INFO, new StringBuilder()
                                .append("HttpSession ").append(sId)
                                .append(" was exited (released by this JVM) but it")
                                .append(" had uncommitted changes").toString());
                            }

                        // clear the collection as the model is no longer in use
                        model.setCollection(null);

                        if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                            {
                            // remove the thread that is unlocking the model
                            model.removeEnteredThread();
                            }

                        // get rid of the global lock unless the session is
                        // stuck here
                        if (!isStuck(sId))
                            {
                            // A session stuck to this JVM keeps its cluster lock after the last
                            // exit, so the next enter() here succeeds from the sticky cache
                            // without locking. releaseStuckSession() marks it not stuck first, so
                            // that this release then runs. Application ownership is released
                            // either way.
                            releaseClusterOwnership(sId);
                            }
                        releaseAppOwnership(sId);
                        }

                    // Thread ownership is released for local and distributed models alike once the
                    // count reaches zero.
                    releaseThreadOwnership(sId);
                    fSuccess = true;
                    }
                }
            else if (model != null || (cacheLocal != null && cacheLocal.containsKey(sId))
                    || getCacheDelegator().containsKey(sId, this))
                {
                // Exiting an id held here with no references, or one that exists only in local or
                // shared storage, is an error. An id unknown everywhere is silently ignored.
                throw new IllegalStateException(
                    "attempt to exit session " + sId + " when it was not owned");
                }
            }
        finally
            {
            // This covers an exit that left references in place or that failed. The owned-cache
            // lock is released only when it was held for this call.
            if (!fSuccess && fLocked)
                {
                releaseThreadOwnership(sId);
                }
            }

        // throw any flushing errors after releasing locks
        if (eFlush != null)
            {
            // The flush failure surfaces only after every lock above has been released; checked
            // throwables are wrapped as unchecked.
            throw ensureRuntimeException(eFlush);
            }
        }

    /**
    * {@inheritDoc}
    */
    public void activate(String sId, HttpSession session)
        {
        // obtain this thread's lock if thread locking is not enforced;
        // release it only if it was obtained here
        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            // getOwnedModel() throws when this thread does not own the model; the lock taken above
            // is still released.
            getOwnedModel(sId).activate(session);
            }
        finally
            {
            if (fLocked)
                {
                releaseThreadOwnership(sId);
                }
            }
        }

    /**
    * Returns true if invalidation exceptions should be logged ; false if they
    * should be suppressed.
    *
    * @return true       log invalidation exceptions
    */
    public boolean logInvalidationExceptions()
        {
        return m_configuration.isLogInvalidationExceptions();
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
        // obtain this thread's lock if thread locking is not enforced;
        // release it only if it was obtained here
        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            // Same ownership rule as activate(); the lock is released even when this throws.
            getOwnedModel(sId).passivate();
            }
        finally
            {
            if (fLocked)
                {
                releaseThreadOwnership(sId);
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iterateIds()
        {
        NamedCache cacheLocal   = getLocalCache();
        NamedCache cacheCluster = getClusterCache();

        // Both branches iterate a copy taken now, so later cache changes are not reflected. The
        // set in the second branch collapses ids present in both caches into one.
        if (cacheLocal == null || cacheLocal.isEmpty())
            {
            // this server has no local cache or that cache is empty; just
            // enumerate and return the cluster keys
            return new SimpleEnumerator(cacheCluster.keySet().toArray());
            }
        else
            {
            // both local and cluster caches have keys; iterator over both
            Set setIds = new HashSet();
            setIds.addAll(cacheLocal.keySet());
            setIds.addAll(cacheCluster.keySet());
            return new IteratorEnumerator(setIds.iterator());
            }
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iteratePotentiallyExpiredIds()
        {
        return getCacheDelegator().getIteratorForPotentiallyExpiredIds(this);
        }

    /**
    * Return a filter that can be used to identify all session models that
    * might have expired.
    * This filter is a composition of all the factory filters
    *
    * @return a filter that can be used to identify all the potentially
    *         expired session models
    */
    protected Filter getSessionExpiryFilter()
        {
        // Each factory receives the filter built so far, and the first receives null; the result
        // is null if no factory has been added. BaseSessionExpiryFilterFactory ignores its
        // argument, so it keeps its effect only as the first entry.
        Filter filter = null;
        for (SessionExpiryFilterFactory f :  m_expiryFilterFactories)
            {
            filter = f.createSessionExpiryFilter(filter);
            }
        return filter;
        }

    /**
    * Return the factory list. Used by storage specific implementations.
    *
    * @return  List of SessionExpiryFilterFactory objects
    */
    List<SessionExpiryFilterFactory> getExpiryFilterFactories()
        {
        // The live list is returned, so additions change every filter composed later.
        return m_expiryFilterFactories;
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel get(String sId)
        {
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);
        // Null means this JVM does not hold the id; a model held here but owned by another thread
        // is an error instead.
        if (model == null || model.isOwnedByThisThread())
            {
            return model;
            }
        else
            {
            throw new IllegalStateException(
                "attempt to get session " + sId + " when it was not owned");
            }
        }

    /**
    * {@inheritDoc}
    */
    public void addHttpSessionListener(HttpSessionListener listener)
        {
        // Null and duplicate registrations fail the assertion; removal likewise requires the
        // listener to be registered.
        azzert(listener != null
            && !getHttpSessionListeners().contains(listener));

        getHttpSessionListeners().add(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void removeHttpSessionListener(HttpSessionListener listener)
        {
        azzert(listener != null
            && getHttpSessionListeners().contains(listener));

        getHttpSessionListeners().remove(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void addHttpSessionAttributeListener(
            HttpSessionAttributeListener listener)
        {
        // Same registration rules as for HttpSessionListeners.
        azzert(listener != null
            && !getHttpSessionAttributeListeners().contains(listener));

        getHttpSessionAttributeListeners().add(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void removeHttpSessionAttributeListener(
            HttpSessionAttributeListener listener)
        {
        azzert(listener != null
            && getHttpSessionAttributeListeners().contains(listener));

        getHttpSessionAttributeListeners().remove(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void shutdown()
        {
        // release the sessions that are still stuck to this server
        NamedCache cacheSticky = getStickyCache();
        // Stuck sessions are released first, while the caches they need are still available.
        if (cacheSticky != null && !cacheSticky.isEmpty())
            {
            // A copy of the keys is iterated because each release changes the sticky cache.
            Iterator iter = new SimpleEnumerator(cacheSticky.keySet().toArray());
            while (iter.hasNext())
                {
                String sId = (String) iter.next();
                // force release; if there is an error, because this is a
                // shutdown, keep continuing
                try
                    {
                    // fWait is true, so this waits for each session's owned-cache lock. Any
                    // failure is ignored so the remaining sessions and caches are still released.
                    releaseStuckSession(sId, true);
                    }
                catch (Exception e)
                    { /* ignore this exception*/ }
                }
            }

        // release allocated resources
        releaseCache(getClusterCache());
        // releaseCache() skips null, so caches that were never configured are passed over. The
        // sticky, exit-task and app-control caches are not released here.
        releaseCache(getLocalCache());
        releaseCache(getLocalAttributesCache());
        releaseCache(getOwnedCache());
        releaseCache(getDeathCertCache());
        }

    /**
    * Returns a textual description of that HttpSessionCollection.
    *
    * @return a String description of this collection
    */
    public String toString()
        {
        return "AbstractHttpSessionCollection\n"
            + indentString(getDescription(), "  ");
        }

    /**
    * Returns a list of HttpSessionListeners registered against this
    * collection.
    *
    * @return a list of HttpSessionListeners
    */
    protected Listeners getHttpSessionListeners()
        {
        return m_listenersLifecycle;
        }

    /**
    * Returns a list of HttpSessionAttributeListeners registered against this
    * collection.
    *
    * @return a list of HttpSessionAttributeListeners
    */
    protected Listeners getHttpSessionAttributeListeners()
        {
        return m_listenersAttributes;
        }

    /**
    * Return this collection's configuration.
    *
    * @return collection configuration
    */
    protected HttpSessionCollectionConfiguration getHttpSessionCollectionConfiguration()
        {
        return m_configuration;
        }

    /**
    * Returns true if exceptions thrown from application should be re-thrown
    * to caller.
    *
    * @return true       propogate exceptions
    *         false  swallow exceptions
    */
    public boolean isStrict()
        {
        return m_configuration.isStrict();
        }

    /**
    * Returns the time (in seconds) before a session will expire because of
    * inactivity.
    *
    * @return the seconds before a session will expire
    */
    public int getDefaultMaxInactiveInterval()
        {
        return m_configuration.getMaxInactiveSeconds();
        }

    /**
    * Returns true if a collection should be providing session-based
    * synchronization for a collection.
    *
    * @return true       use session-based synchronization
    *         false  use attribute-based synchronization
    */
    protected boolean isSessionLockingEnforced()
        {
        return m_configuration.isSessionLockingEnforced();
        }

    /**
    * Returns true if a collection should be providing node-based
    * synchronization of the session collection.
    *
    * @return true       provide node-level synchronization
    */
    protected boolean isMemberLockingEnforced()
        {
        return m_configuration.isMemberLockingEnforced();
        }

    /**
    * Returns true if a collection should be providing application-based
    * synchronization for a collection.
    *
    * @return true       use application-based synchronization
    *         false  no App centric synchronization
    */
    protected boolean isAppLockingEnforced()
        {
        return m_configuration.isAppLockingEnforced();
        }

    /**
    * Returns true if a collection should be providing thread-based
    * synchronization for a collection.
    *
    * @return true       use thread-based synchronization
    *         false  no thread-based synchronization
    */
    protected boolean isThreadLockingEnforced()
        {
        return m_configuration.isThreadLockingEnforced();
        }

    /**
    * Returns the cluster's current time.  This value does not represent
    * the local JVM time, therefore this can be used to avoid clock skew.
    * If the session cache is a remote cache, the local time is used.
    *
    * @return the time in milliseconds
    */
    protected long getCurrentTime()
        {
        // check the local time flag first
        if (m_fLocalTime)
            {
            // Once a remote cache service has been seen, local time is used from then on without
            // checking the service again.
            return System.currentTimeMillis();
            }

        // The cluster is looked up once and cached; later calls read its clock directly.
        Cluster cluster = m_cluster;
        if (cluster == null)
            {
            CacheService service;
            service = getClusterCache().getCacheService();
            // A RemoteCache service gives no cluster clock, so local time is used.
            if ("RemoteCache".equals(service.getInfo().getServiceType()))
                {
                // we have no true access to the grid clock
                m_fLocalTime = true;
                return System.currentTimeMillis();
                }
            else
                {
                // we have true access to the real-live cluster for time
                m_cluster = cluster = service.getCluster();
                }
            }
        return cluster.getTimeMillis();
        }

    /**
    * Returns whether the debug logging attribute is enabled.
    *
    * @return whether the debug logging attribute is enabled
    */
    protected boolean isEnabledSessionAccessDebugLogging()
        {
        return m_configuration.isEnableSessionAccessDebugLogging();
        }

    /**
    * Returns the name of the debug logging filter to be used.
    *
    * @return the name of the debug logging filter to be used
    */
    protected String getSessionAccessDebugLoggingFilter()
        {
        return m_configuration.getSessionAccessDebugLoggingFilter();
        }

    /**
    * Factory method that creates and retains a new HttpSessionModel. The
    * returned model has already been entered once.
    * <p>
    * This method will only create and return a new and unique session model
    * if the session Id does not already exist within the session collection.
    *
    * @param session  the HttpSession interface
    * @param sId      the 'unique' token for the model
    * @param fCheckDeathCert  if true then only create the model if it doesn't
    *                         already have a known death certificate; this
    *                         parameter is used to act as a safety mechanism
    *                         when generating random session id's
    *
    * @return the newly-created session model or null if the session id
    *         already exists or the model could not be created
    */
    protected AbstractHttpSessionModel create(HttpSession session, String sId, boolean fCheckDeathCert)
        {
        NamedCache cacheOwned   = getOwnedCache();
        NamedCache cacheDeathCert = getDeathCertCache();

        AbstractHttpSessionModel model = null;

        boolean fLockedOwned   = false;
        boolean fLockedApp     = false;
        boolean fLockedCluster = false;
        try
            {
            // Nothing is created unless the owned-cache lock is obtained here. The flag records
            // it, so the catch and finally blocks know to unlock.
            if (fLockedOwned = cacheOwned.lock(sId))
                {
                // Only generated ids are checked against death certificates. A hit returns null so
                // the caller draws another id, and the finally block releases the owned-cache
                // lock.
                if (fCheckDeathCert && cacheDeathCert.containsKey(sId))
                    {
                    // we might be in the collision id space for this token
                    return null;
                    }

                // see if the session exists right here
                if (cacheOwned.containsKey(sId))
                    {
                    // the session already exists in this JVM
                    return null;
                    }

                // Application and cluster ownership are attempted without waiting. If either is
                // busy, the result is null and the finally block releases whatever was taken.
                if (fLockedApp = obtainAppOwnership(sId, /*fWait*/false))
                    {
                    // The storage check runs after the cluster lock is taken. With member locking
                    // on, no other member going through this method can create the same id between
                    // the check and the put.
                    if (fLockedCluster = obtainClusterOwnership(sId, /*fWait*/false))
                        {
                        // perform a global search for the specified id before
                        // creating a *new* session
                        if (!getCacheDelegator().containsKey(sId, this))
                            {
                            // create the HttpSessionModel instance that this
                            // collection will accept
                            model = instantiateModel(session, sId);

                            // increment reference count before
                            // adding to collection
                            model.enter();

                            // add to this jvm's cache
                            cacheOwned.put(sId, model);
                            if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                                {
                                // register the thread that is now holding the lock
                                model.addEnteredThread();
                                }

                            if (LOGGER.isLoggable(Level.FINEST))
                                {
                                LOGGER.log(Level.FINEST,
                                    "Created session model \"" + model + '"');
                                }

                            // unlock prematurely to increase concurrency
                            if (!isThreadLockingEnforced())
                                {
                                // With thread locking enforced, the owned-cache lock stays with
                                // the creating thread, as after a first enter(), until exit() or
                                // destroy() releases it.
                                cacheOwned.unlock(sId);
                                fLockedOwned = false;
                                }
                            }
                        }
                    }
                }
            }
        catch (Throwable e)
            {
            // Locks are released in reverse order of acquisition and their flags cleared, so the
            // finally block does not release them a second time. Errors pass through unwrapped;
            // anything else becomes a RuntimeException.
            if (fLockedCluster)
                {
                releaseClusterOwnership(sId);
                fLockedCluster = false;
                }

            if (fLockedApp)
                {
                releaseAppOwnership(sId);
                fLockedApp = false;
                }

            if (fLockedOwned)
                {
                cacheOwned.unlock(sId);
                fLockedOwned = false;
                }

            if (e instanceof Error)
                {
                throw (Error) e;
                }
            else
                {
                throw ensureRuntimeException(e);
                }
            }
        finally
            {
            // This also covers the early null returns above. On success, the cluster and
            // application locks stay held for the new session, and the owned-cache lock too when
            // thread locking is enforced.
            if (model == null)
                {
                // failed to create model; ensure to release all locks
                if (fLockedCluster)
                    {
                    releaseClusterOwnership(sId);
                    fLockedCluster = false;
                    }
                if (fLockedApp)
                    {
                    releaseAppOwnership(sId);
                    fLockedApp = false;
                    }

                if (fLockedOwned)
                    {
                    cacheOwned.unlock(sId);
                    fLockedOwned = false;
                    }
                }
            }

        return model;
        }

    /**
    * Returns a textual description of the current state of the collection.
    *
    * @return a String description of this collection
    */
    protected String getDescription()
        {
        StringBuilder sb = new StringBuilder();

        sb.append("Config=")
          .append(indentString(String.valueOf(getConfig()), "  ", false))
          .append("\nHttpSessionListeners[]=")
          .append(indentString(SessionHelper.formatListeners(getHttpSessionListeners()), "  ", false))
          .append("\nHttpSessionAttributeListeners[]=")
          .append(indentString(SessionHelper.formatListeners(getHttpSessionAttributeListeners()), "  ", false))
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
          .append("\nAppLockingEnforced=")
          .append(isAppLockingEnforced())
          .append("\nThreadLockingEnforced=")
          .append(isThreadLockingEnforced())
          .append("\nStrict=")
          .append(isStrict());

        return sb.toString();
        }

    /**
    * Return the sticky session cache.
    *
    * @return a cache where the keys are the HttpSession Ids and the values are
    *         Booleans signifying whether or not the session is 'sticky here'
    */
    public NamedCache getStickyCache()
        {
        return m_cacheStuckHere;
        }

    /**
    * Return the sticky session ExitAgent task cache.
    *
    * @return a cache where the keys are the HttpSession Ids and the values
    *         are ExitTask runnables
    */
    public NamedCache getStickyExitTaskCache()
        {
        return m_cacheStickyExitTask;
        }

    /**
    * Obtain the InvocationService used for managing session ownership.
    *
    * @return an InvocationService
    */
    protected InvocationService getStickyService()
        {
        return m_serviceOwnershipManagement;
        }

    /**
    * Return the 'application control' cache for an application on this
    * JVM.  This cache maintains session locks for application-wide locking.
    *
    * @return a cache where the keys are the HttpSession Ids and the values
    *         are ownership status
    */
    protected NamedCache getAppControlCache()
        {
        return m_cacheAppControl;
        }

    /**
    * Return the 'active' cache for an application on this JVM.
    *
    * @return a cache where the keys are the HttpSession Ids
    */
    protected NamedCache getActiveCache()
        {
        return m_cacheActive;
        }

    /**
    * Return the 'owned' cache for an application on this
    * JVM.  This cache maintains the session models for the sessions that are
    * currently owned by this JVM.
    *
    * @return a cache where the keys are the HttpSession Ids and the values
    *         are HttpSessionModels
    */
    protected NamedCache getOwnedCache()
        {
        return m_cacheOwned;
        }

    /**
    * Return the 'cluster' cache for an application on the cluster.  The
    * cluster-wide ownership of a session is signified by a lock on its id
    * in this cache.
    *
    * @return a cache where the keys are the HttpSession Ids
    */
    public NamedCache getClusterCache()
        {
        return m_cacheCluster;
        }

    /**
    * Sets the cluster 'cluster' cache.
    *
    * @param cache  a cache
    */
    void setClusterCache(NamedCache cache)
        {
        m_cacheCluster = cache;
        }

    /**
    * Return the CacheDelegator associated with this session collection.
    *
    * @return cacheDelegator  object that provides delegation capabilities.
    */
    protected CacheDelegator getCacheDelegator()
        {
        return m_cacheDelegator;
        }

    /**
    * Set the CacheDelegator associated with this session collection.
    *
    * @param cacheDelegator  the CacheDelegator
    */
    protected void setCacheDelegator(CacheDelegator cacheDelegator)
        {
        m_cacheDelegator = cacheDelegator;
        }

    /**
    * Sets the HttpSessionCollectionConfiguration.
    *
    * @param configuration  a HttpSessionCollectionConfiguration object
    */
    protected void setConfiguration(HttpSessionCollectionConfiguration configuration)
        {
        m_configuration = configuration;
        }

    /**
    * Obtain a reference to the current session distribution controller, if
    * any.
    *
    * @return the current distribution controller, null if not configured
    */
    protected SessionDistributionController getDistributionController()
        {
        return m_distcontroller;
        }

    /**
    * Obtain a reference to the current session scope controller, if
    * any.
    *
    * @return the current scope controller, null if not configured
    */
    protected AttributeScopeController getScopeController()
        {
        return m_scopecontroller;
        }

    /**
    * Return the local cache for an application on this server.  This cache
    * maintains the session models for the sessions that are kept local to
    * this server.
    *
    * @return a cache where the keys are the HttpSession Ids and the values
    *         are the session models
    */
    public NamedCache getLocalCache()
        {
        return m_cacheLocal;
        }

    /**
    * Return the local attributes cache for an application on this server.
    * This cache maintains the session attributes for the sessions whose
    * attributes are being handled locally.
    *
    * @return a cache where the keys are the HttpSession Id (Strings) the
    *         values are the associated <i>locally handled</i> attributes for
    *         those sessions; the contents of this map are the actual session
    *         attributes
    */
    public NamedCache getLocalAttributesCache()
        {
        return m_cacheLocalAttributes;
        }

    /**
    * Look up in, or create and add to, the local attributes cache a cache of
    * session attributes for the specified session.
    *
    * @param sId  the session id
    *
    * @return the map of local attributes for the session
    */
    protected Map ensureLocalAttributesCache(String sId)
        {
        // retrieve the cache of all sessions' local attributes
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession == null)
            {
            // local attributes are not configured
            throw new IllegalStateException(
                "request made for a local attributes cache when local "
                + "attributes caches are not available");
            }

        // lookup the session's cached attributes cache
        Map cacheAttributes = (Map) cacheBySession.get(sId);
        // This is double-checked under the monitor of the cache of all sessions, so concurrent
        // callers of this method share one map per session.
        if (cacheAttributes == null)
            {
            synchronized (cacheBySession)
                {
                cacheAttributes = (Map) cacheBySession.get(sId);
                if (cacheAttributes == null)
                    {
                    cacheAttributes = new SegmentedHashMap();
                    cacheBySession.put(sId, cacheAttributes);
                    }
                }
            }
        return cacheAttributes;
        }

    /**
    * Remove a session's local attributes cache from the local attributes
    * cache.
    *
    * @param sId  the session id (String)
    */
    protected void destroyLocalAttributesCache(String sId)
        {
        // retrieve the cache of all sessions' local attributes
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession != null)
            {
            // remove the sessions's cache of cached attributes
            cacheBySession.remove(sId);
            }
        }

    /**
    * Return the death certificate cache for an application on this server.
    * This cache maintains the session death certificates that are the
    * sentinels of existence and non-existence, namely the fact that a
    * session existed and has been destroyed.
    *
    * @return the map where the keys are the HttpSession Ids and the values
    *         reflect the time that the session was destroyed
    */
    public NamedCache getDeathCertCache()
        {
        return m_cacheDeathCerts;
        }

    /**
    * Return true if the management of sessions should be 'sticky'.  This term
    * means that only the owning web tier node should manage the session from
    * that node.  This keeps session models local to the app server node
    * where their initial request landed.
    * <p>
    * Note: locking session models to a JVM instead of the cluster is a
    * different concept and controlled by isMemberLockingEnforced().
    *
    * @return true if the node(s) controlling the session should be the only
    *         node(s) to service request for the session
    */
    public boolean isOwnershipSticky()
        {
        return m_configuration.isOwnershipSticky();
        }

    /**
    * Return true if the session is marked "stuck-here" in the sticky cache,
    * i.e. it is being managed directly from the current local JVM.
    *
    * @param sId  the session id
    *
    * @return true if the session is stuck to this node
    */
    protected boolean isStuck(String sId)
        {
        boolean fStuck = false;
        if (isOwnershipSticky())
            {
            // Only TRUE counts. FALSE marks a session whose release has begun, so it is no longer
            // treated as stuck.
            Boolean booleanStuck = (Boolean) getStickyCache().get(sId);
            if (booleanStuck != null && booleanStuck.booleanValue())
                {
                // only if the session is 'stuckhere' is the session absolutely
                // hosted by this server.
                fStuck = true;
                }
            }
        return fStuck;
        }

    /**
    * Obtain the ownership information of a session from the LockHolderLookup
    * aggregator run against the cluster cache.
    *
    * @param sId  the HttpSession id
    *
    * @return the Member info of the lock holder
    *
    * @exception RequestTimeoutException if the lock holder could not be
    *            identified
    */
    protected Member getSessionOwnershipInfo(String sId)
        {
        try
            {
            // The aggregator runs against this id only and yields the id of the member holding the
            // lock, or null. The id is then mapped to a member of the cache service.
            Integer IOwnerId = (Integer) getClusterCache().aggregate(
                Collections.singleton(sId), new LockHolderLookup());
            Member member = (IOwnerId == null ? null :
                getClusterCache().getCacheService().getInfo().
                    getServiceMember(IOwnerId.intValue()));

            return member;
            }
        catch (Exception e)
            {
            StringBuilder sb = new StringBuilder(
                "Failed to obtain cluster ownership for the session with id=")
                    .append(sId).append(". ");

            // Every failure is rethrown as RequestTimeoutException, with the original exception
            // kept only as text. On a timeout, the message names the key's owning member, which
            // relies on the cache service being a DistributedCacheService.
            if (e instanceof RequestTimeoutException)
                {
                sb.append("Timed out requesting lock holder from ")
                  .append(((DistributedCacheService) getClusterCache()
                          .getCacheService()).getKeyOwner(sId));
                }
            else
                {
                sb.append("Could not identify lock holder due to ").append(e);
                }

            throw new RequestTimeoutException(sb.toString());
            }
        }

    /**
    * Obtain a distributed cache lock for the given session id.
    *
    * @param sId the HttpSession id
    * @param fWait true if operation should block
    *
    * @return true if the lock has been acquired, otherwise false
    *
    * @exception RequestTimeoutException if the lock could not be obtained
    *            indicating that the wait timed out
    */
    protected boolean obtainClusterOwnership(String sId, boolean fWait)
        {
        // containsKey() is also true for a FALSE entry, so a session whose release is under way
        // still counts as held here.
        boolean fSticky = isOwnershipSticky();

        boolean fLocked;
        // Without member locking, no cluster lock is ever taken; releaseClusterOwnership() does
        // nothing in that case either.
        if (!isMemberLockingEnforced())
            {
            // we have no locking so don't bother
            fLocked = true;
            }
        else if (fSticky && getStickyCache().containsKey(sId))
            {
            // we maintain full ownership of this session
            fLocked = true;
            }
        else
            {
            // This is reached only when member locking is on and this JVM has no sticky entry for
            // the id.
            if (fSticky)
                {
                int cTries = 0;
                do
                    {
                    ++cTries;
                    // first try locking it right off the bat, if we cannot, and
                    // they want us to wait, try the fancier stuff
                    fLocked = getClusterCache().lock(sId, /*wait*/0L);
                    // Without fWait, a single failed attempt returns false, with no exception and
                    // no request to other members.
                    if (fLocked || !fWait)
                        {
                        break;
                        }

                    // another JVM may be holding the session only because
                    // it is stuck there; ask the other members to release it
                    InvocationService service = getStickyService();
                    // Another member may hold the lock only because the session is stuck there.
                    // ExitAgent asks every other member to release it; the local member is left
                    // out of the target set.
                    Invocable task      = new ExitAgent(sId);
                    ExitObserver observer = new ExitObserver();

                    Set setMembers = service.getInfo().getServiceMembers();
                    setMembers.remove(service.getCluster().getLocalMember());

                    // The observer monitor is taken before execute(), and setDone() notifies under
                    // the same monitor. A completion therefore cannot slip in between the isDone()
                    // check and wait().
                    synchronized (observer)
                        {
                        // submit the event to all other jvm's
                        service.execute(task, setMembers, observer);

                        // block waiting until the invocation is complete
                        try
                            {
                            // The observer is done as soon as one member reports a release, or
                            // when every member has answered.
                            while (!observer.isDone())
                                {
                                observer.wait();
                                }
                            // throttle the retries and give up once the
                            // lock timeout is exceeded
                            if (cTries > 1)
                                {
                                // The first retry follows at once. Later ones sleep min(1000,
                                // tries * 100) ms, and the lock timeout is compared with the try
                                // count, not with elapsed time. With a timeout of 30, tries 2 to
                                // 30 sleep from 200 ms up to 1000 ms, about 25.4 s in total plus
                                // invocation time, and try 31 fails.
                                if (cTries > m_configuration.getLockTimeout())
                                    {
                                    Member lockHolder = getSessionOwnershipInfo(sId);

                                    // failObtainClusterLock() always throws, so the loop ends here
                                    // on timeout.
                                    failObtainClusterLock(sId, lockHolder);
                                    }
                                Thread.sleep(Math.min(1000, cTries * 100));
                                }
                            }
                        catch (InterruptedException e)
                            {
                            // The interrupt flag is restored before wrapping, so callers further
                            // up can still see the interrupt.
                            Thread.currentThread().interrupt();
                            throw new WrapperException(e);
                            }
                        }
                    }
                while (true);

                // The stuck flag and its exit task are written together under the ownership
                // service monitor, the same monitor used by releaseClusterOwnership() and
                // releaseStuckSession(). Threads that also take that monitor see both entries or
                // neither.
                if (fLocked)
                    {
                    // mark the session as stuck here and register its exit
                    // task
                    synchronized (getStickyService())
                        {
                        getStickyCache().put(sId, Boolean.TRUE);
                        getStickyExitTaskCache().put(sId, new ExitTask(sId));
                        }
                    }
                }
            else
                {
                // The non-sticky path waits inside the lock call itself. The timeout is configured
                // in seconds, so 30 becomes 30000 ms; without fWait it is a single attempt.
                fLocked = getClusterCache().lock(sId,
                        /*wait*/ fWait ? m_configuration.getLockTimeout() * 1000L : 0L);

                // With fWait, this path either returns true or throws RequestTimeoutException
                // naming the lock holder.
                if (fWait && !fLocked)
                    {
                    Member lockHolder = getSessionOwnershipInfo(sId);

                    failObtainClusterLock(sId, lockHolder);
                    }
                }
            }

        return fLocked;
        }

    /**
    * Log the current thread(s) holding the cluster ownership lock
    * and then throw a RequestTimeoutException with a suitable error message
    *
    * @param sId the HttpSession id
    * @param lockHolder the member holding the lock
    *
    * @exception RequestTimeoutException indicating the lock was not obtained
    */
    private void failObtainClusterLock(String sId, Member lockHolder)
        {
        InvocationService service = getStickyService();
        // Thread logging is requested from the lock holder only when an ownership service exists,
        // which is only in sticky mode. The task runs without an observer, and its outcome is not
        // awaited.
        if (service != null && m_configuration.logThreadsHoldingLock())
            {
            // log the threads holding the lock on the lock holder
            Invocable task = new LogThreadsHoldingLockAgent(sId);
            Set<Member> setMembers = new HashSet<Member>(1);
            setMembers.add(lockHolder);

            service.execute(task, setMembers, null);
            }

        // A null holder, which getSessionOwnershipInfo() may return, is reported as Unknown.
        String sLockHolder = (lockHolder == null ? "Unknown" : lockHolder.toString());

        throw new RequestTimeoutException(
            "Failed to obtain cluster ownership  for the session with id=" + sId + " from: " + sLockHolder);
        }

    /**
    * Release the distributed cache lock for the given session id.
    *
    * @param sId the HttpSession id
    */
    protected void releaseClusterOwnership(String sId)
        {
        // Nothing is locked without member locking, so nothing is released.
        if (isMemberLockingEnforced())
            {
            if (isOwnershipSticky())
                {
                // Sticky state is removed under the ownership service monitor, matching
                // obtainClusterOwnership(), and the session's local attributes are dropped with
                // it.
                synchronized (getStickyService())
                    {
                    getStickyCache().remove(sId);
                    getStickyExitTaskCache().remove(sId);
                    }
                // remove the local session attributes cache
                destroyLocalAttributesCache(sId);
                }

            // The cluster lock is released last, after the sticky entries are gone.
            getClusterCache().unlock(sId);
            }
        }

    /**
    * Release the sticky session lock.
    *
    * @param sId  a session id
    * @param fWait true to block waiting for the owned-cache lock
    *
    * @return true if the session was 'stuck here' or its lock could not
    *         be obtained
    */
    protected boolean releaseStuckSession(String sId, boolean fWait)
        {
        boolean fStuckHere = false;

        // before we do anything, we must ensure that we don't accept
        // any servlet enters' while we're in the middle of dying
        NamedCache cacheOwned = getOwnedCache();
        // Holding the owned-cache lock keeps other threads on this JVM from entering the session
        // while it is being released. Without fWait, a busy session is reported as stuck (true),
        // so the requesting member keeps retrying.
        if (cacheOwned.lock(sId, /*wait*/fWait ? -1L : 0L))
            {
            try
                {
                synchronized (getStickyService())
                    {
                    NamedCache cache = getStickyCache();
                    Boolean booleanStuck = (Boolean) cache.get(sId);
                    // Any entry, TRUE or FALSE, means the session is stuck here. A TRUE entry is
                    // flipped to FALSE, so isStuck() turns false and the next last exit() releases
                    // the cluster lock.
                    if (booleanStuck != null)
                        {
                        fStuckHere = true;
                        if (booleanStuck.booleanValue())
                            {
                            cache.put(sId, Boolean.FALSE);
                            }
                        }
                    }

                // When this thread does not already own the session, an enter/exit pair drives the
                // reference count through zero. enter() finds the sticky entry and takes cluster
                // ownership without locking, and exit() then releases the cluster lock because the
                // session is no longer stuck. If other references remain, the release happens at
                // their final exit instead.
                if (fStuckHere && !isOwned(sId))
                    {
                    // enter and exit the session so that the cluster lock
                    // gets released; a local session is destroyed
                    if (enter(sId, /*fWait*/false))
                        {
                        try
                            {
                            AbstractHttpSessionModel model = getModel(sId);
                            // A local-only session is destroyed rather than handed over. The model
                            // is non-null here because enter() succeeded only after finding it.
                            if (model.isLocal())
                                {
                                if (LOGGER.isLoggable(Level.INFO))
                                    {
                                    LOGGER.log(Level.INFO, new StringBuilder()
                                        .append("Session stickiness has failed; local session ")
                                        .append(sId).append(" will be destroyed because it is")
                                        .append(" being requested by another server").toString());
                                    }
                                destroy(sId);
                                }
                            }
                        finally
                            {
                            // This runs in a finally, so the reference taken by enter() is always
                            // given back, with a flush if it is the last.
                            exit(sId, /*fFlush*/true);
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
            // This is reachable only without fWait. The lock is busy, so the session is assumed to
            // be held here and true is returned.
            fStuckHere = true;
            }

        return fStuckHere;
        }

    /**
    * Obtain application ownership of a session on this JVM.
    *
    * @param sId    the session id
    * @param fWait  true to retry until the ownership is obtained or the lock
    *               timeout is exceeded
    *
    * @return true if the ownership was obtained
    *
    * @exception RequestTimeoutException if the lock could not be obtained
    *            indicating that the wait timed out
    */
    protected boolean obtainAppOwnership(String sId, boolean fWait)
        {
        boolean fLocked;
        if (isAppLockingEnforced())
            {
            int cTries = 0;

            do
                {
                ++cTries;

                NamedCache cache = getAppControlCache();
                // The app-control lock guards only this read-modify-write and is released before
                // any sleep. An entry holds the owning collection and a reference count. A missing
                // entry is taken with count 1, an entry of this collection is re-entered by
                // raising the count, and an entry of another collection sharing the cache service
                // means waiting.
                cache.lock(sId, -1L);
                try
                    {
                    Object[] aoInfo = (Object[]) cache.get(sId);
                    if (aoInfo == null)
                        {
                        // not owned yet; take the ownership
                        cache.put(sId, new Object[] {this, makeInteger(1)});
                        fLocked = true;
                        break;
                        }
                    else if (aoInfo[0] == this)
                        {
                        // locked reentrantly; increment the reference count
                        Integer IRefs = (Integer) aoInfo[1];
                        // For example, a count of 2 becomes 3. releaseAppOwnership() must be
                        // called once per successful obtain.
                        aoInfo[1] = makeInteger(IRefs.intValue() + 1);
                        fLocked = true;
                        break;
                        }
                    }
                finally
                    {
                    cache.unlock(sId);
                    }

                // Without fWait, one attempt is made, and false is returned when another
                // collection owns the id.
                if (!fWait)
                    {
                    fLocked = false;
                    break;
                    }

                // throttle rate of server's obtaining a lock by sleeping for a few cycles
                if (cTries > 1)
                    {
                    // This uses the same throttle as cluster ownership, with the try count
                    // compared against the lock timeout. With a timeout of 5, tries 2 to 5 sleep
                    // 200, 300, 400 and 500 ms, and try 6 throws.
                    if (cTries > m_configuration.getLockTimeout())
                        {
                        throw new RequestTimeoutException(
                            "Failed to obtain application ownership for the session with id=" + sId);
                        }

                    try
                        {
                        Thread.sleep(Math.min(1000, cTries * 100));
                        }
                    catch (InterruptedException e)
                        {
                        Thread.currentThread().interrupt();
                        throw new WrapperException(e);
                        }
                    }
                }
            while (true);
            }
        else
            {
            // Without application locking, every caller succeeds and nothing is recorded.
            fLocked = true;
            }

        return fLocked;
        }

    /**
    * Release a lock for an application on Session ID.
    *
    * @param sId  the session id
    *
    * @exception IllegalStateException if app does not own the session
    * @see #obtainAppOwnership(String, boolean)
    */
    protected void releaseAppOwnership(String sId)
        {
        if (isAppLockingEnforced())
            {
            NamedCache cache = getAppControlCache();
            cache.lock(sId, -1L);
            try
                {
                Object[] aoInfo = (Object[]) cache.get(sId);
                // Releasing an id not owned by this collection is an error; this also catches a
                // release with no matching obtain.
                if (aoInfo == null || aoInfo[0] != this)
                    {
                    throw new IllegalStateException(
                        "Attempt to release application ownership for the"
                            + " unowned session with id=" + sId);
                    }

                Integer IRefs = (Integer) aoInfo[1];
                int cRefs = IRefs.intValue();
                // The last reference removes the entry so another collection can take the id. For
                // example, 3 drops to 2, and only a count of 1 removes it.
                if (cRefs == 1)
                    {
                    cache.remove(sId);
                    }
                else
                    {
                    aoInfo[1] = makeInteger(cRefs - 1);
                    }
                }
            finally
                {
                cache.unlock(sId);
                }
            }
        }

    /**
    * Lock the session id of the model object for the duration of the reading
    * or mutation of the session, unless thread locking is enforced.
    *
    * @param sId  the session id
    *
    * @return true if this method took out the lock
    */
    protected boolean obtainThreadOwnership(String sId)
        {
        boolean fLocked = false;
        // With thread locking enforced, enter() already kept the owned-cache lock for the owning
        // thread, so nothing is taken and false tells the caller not to release. Otherwise this
        // waits without limit.
        if (!isThreadLockingEnforced())
            {
            fLocked = getOwnedCache().lock(sId, /*wait*/ -1L);
            }
        return fLocked;
        }

    /**
    * Release the session id of the model object.
    *
    * @param sId  the session id
    */
    protected void releaseThreadOwnership(String sId)
        {
        // This unlocks unconditionally; callers decide from their own flags whether a lock is
        // theirs to release.
        getOwnedCache().unlock(sId);
        }

    /**
    * Returns true if local attributes are allowed (this is dependent on the
    * availability of the local attributes facility).
    *
    * @return true if local attributes are allowed
    */
    protected boolean isAllowLocalAttributes()
        {
        return m_configuration.isAllowLocalAttributes();
        }

    /**
    * Returns true if suspect attributes are generated
    *
    * @return true if suspect attributes are allowed to be generated
    */
    protected boolean isEnableSuspectAttributes()
        {
        return m_configuration.isEnableSuspectAttributes();
        }

    /**
    * Returns true if attribute listener calls are optimized
    *
    * @return true if attribute calls are optimized
    */
    protected boolean isEnableAttributeListenerOptimization()
        {
        return m_configuration.isEnableAttributeListenerOptimization();
        }

    /**
    * Returns true if the session reaper should assume session locality.
    *
    * @return true if the reaper assumes session locality
    */
    protected boolean isAssumeLocality()
        {
        return m_configuration.isReaperAssumeLocality();
        }

    /**
    * Returns the length of the Session Id String to generate in bytes of a
    * raw String, not the length of the encoded String.
    *
    * @return the configured session id length
    */
    public int getSessionIdLength()
        {
        return m_configuration.getSessionIdLength();
        }

    /**
    * Return the session id generator that is configured for this collection.
    *
    * @return a session id generator
    */
    public HttpSessionIdGenerator getSessionIdGenerator()
        {
        return m_sessionIdGenerator;
        }

    /**
    * Generate a new session id using the configured HttpSessionIdGenerator.
    *
    * @return a new session id
    */
    protected String generateSessionId()
        {
        return getSessionIdGenerator().generateSessionId(getSessionIdLength());
        }

    /**
    * Returns a new instance of a HttpSessionModel.
    *
    * @param session  the HttpSession interface
    * @param sId      the session id
    *
    * @return a new session model instance
    */
    protected abstract AbstractHttpSessionModel instantiateModel(HttpSession session,
        String sId);

    /**
    * Obtain the HttpSessionModel for the provided session id.  This will
    * ensure that the model returned is owned by this thread or throw an
    * exception if it is not owned.
    *
    * @param sId  the session id
    *
    * @return the owned AbstractHttpSessionModel
    */
    protected AbstractHttpSessionModel getOwnedModel(String sId)
        {
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);

        // A model that is present but owned by another thread fails the same way as a missing one.
        if (model != null && model.isOwnedByThisThread())
            {
            return model;
            }
        else
            {
            throw new IllegalStateException(
                "attempt to get session " + sId + " when it was not owned");
            }
        }

    /**
    * Get the HttpSessionModel from the owned cache, the local cache, if
    * available, or the cache delegator, otherwise return null.
    *
    * @param sId  the HttpSession id
    *
    * @return the AbstractHttpSessionModel, or null if not found
    */
    protected AbstractHttpSessionModel getModel(String sId)
        {
        // first, attempt to see if the session is being housed locally
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);
        // Lookup order is owned cache, then local cache when configured, then storage. Unlike
        // getOwnedModel(), no thread ownership is checked, and null means the id exists nowhere.
        if (model == null)
            {
            NamedCache cache = getLocalCache();
            if (cache != null)
                {
                model = (AbstractHttpSessionModel) cache.get(sId);
                }
            }
        if (model == null)
            {
            // check the session storage for the session
            model = getCacheDelegator().getModel(sId, this);
            }
        return model;
        }


    // ----- helper methods -------------------------------------------------

    /**
    * Populate values in a map without bothering to care what the old value
    * was, using putAll() instead of put().
    *
    * @param map    the map to populate
    * @param oKey   the key to put
    * @param oValue the value to put
    */
    protected static void putBlind(Map map, Object oKey, Object oValue)
        {
        Map mapPut = new LiteMap();
        mapPut.put(oKey, oValue);
        map.putAll(mapPut);
        }

    /**
    * Remove a key from a map through its key set, without obtaining the old
    * value. A null map is ignored.
    *
    * @param map   the cache or Map to be manipulated
    * @param oKey  the key to remove
    */
    protected static void removeBlind(Map map, Object oKey)
        {
        if (map != null)
            {
            map.keySet().remove(oKey);
            }
        }

    /**
    * Release the resources associated with a cache, ignoring any exception.
    *
    * @param cache  the cache to be released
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
                { /* ignore this exception*/ }
            }
        }

    /**
    * Return the average time (in seconds) that a model stayed alive before
    * being invalidated.
    *
    * @return the average model life (in seconds)
    */
    public int getAverageModelLifetime()
        {
        int cDeaths = m_cModelDeaths;
        // Zero deaths yield 0 instead of a division by zero; for example, 620 seconds over 4
        // deaths gives 155.
        return cDeaths == 0 ? 0 : m_cModelSeconds / cDeaths;
        }

    /**
    * Return the average size of a model (in bytes).
    *
    * @return the average model size (in bytes)
    */
    public int getAverageModelSize()
        {
        int cUpdates = m_cModelUpdates;
        // The long total is divided by the update count; for example, 10,000 bytes over 4 updates
        // gives 2,500.
        return cUpdates == 0 ? 0 : (int) (m_cbModelTotalSize / cUpdates);
        }

    /**
    * Return the maximum observed size (in bytes) of a stored model.
    *
    * @return the maximum observed model size (in bytes)
    */
    public int getMaxModelSize()
        {
        int cUpdates = m_cModelUpdates;
        // Returns 0 before any update, rather than the initial field value.
        return cUpdates == 0 ? 0 : m_cbModelMaxSize;
        }

    /**
    * Return the minimum observed (in bytes) size of a stored model.
    *
    * @return the minimum observed model size (in bytes)
    */
    public int getMinModelSize()
        {
        int cUpdates = m_cModelUpdates;
        // Returns 0 before any update, rather than the Integer.MAX_VALUE starting value.
        return cUpdates == 0 ? 0 : m_cbModelMinSize;
        }

    /**
    * Return the number of models that have been removed (including expired
    * sessions).
    *
    * @return the number of model deaths for this jvm
    */
    public int getModelDeaths()
        {
        return m_cModelDeaths;
        }

    /**
    * Return the number of model updates that have occured.
    *
    * @return the number of model updates
    */
    public int getModelUpdates()
        {
        return m_cModelUpdates;
        }

    /**
    * Reset the statistics.
    */
    public void resetStatistics()
        {
        m_cModelDeaths      = 0;
        m_cModelUpdates     = 0;
        m_cModelSeconds     = 0;
        m_cbModelMaxSize    = 0;
        // Starting at MAX_VALUE lets the first update become the minimum.
        m_cbModelMinSize    = Integer.MAX_VALUE;
        m_cbModelTotalSize  = 0;
        }

    /**
    * Notify the collection that a model was flushed.
    *
    * @param cb  the number of bytes that was updated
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

        // The total is a long, so the sum can exceed the int range before the average is taken.
        m_cbModelTotalSize += cb;
        ++m_cModelUpdates;
        }

    // ----- inner class: BaseSessionExpiryFilterFactory --------------------

    /**
    * This factory is responsible for creating the default
    * SessionExpiryFilter.
    */
    class BaseSessionExpiryFilterFactory
            implements SessionExpiryFilterFactory
        {
        /**
        * {@inheritDoc}
        */
        public Filter createSessionExpiryFilter(Filter baseFilter)
            {
            // The base filter argument is ignored. The filter selects sessions whose
            // SessionExpiryExtractor value is less than the current time, fixed when the filter is
            // built, so each call to getSessionExpiryFilter() yields a fresh cutoff.
            return new LessFilter(
                    new SessionExpiryExtractor(), new Long(getCurrentTime()));
            }
        }


    // ----- inner class: LocalController -----------------------------------

    /**
    * A SessionDistributionController that keeps all HttpSession models
    * and HttpSession Attributes local.
    */
    public static class LocalController
            implements SessionDistributionController
        {
        // ----- SessionDistributionController interface ------------------
        /**
        * {@inheritDoc}
        */
        public void init(HttpSessionCollection collection)
            {
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionDistributed(
                HttpSessionModel model)
            {
            return false;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            return false;
            }
        }
    // ----- inner class: DistributedController -----------------------------

    /**
    * DistributedController is a SessionDistributionController that maintains
    * all HttpSession models and HttpSession Attributes distributed across
    * servers.
    */
    public static class DistributedController
            implements SessionDistributionController
        {
        // ----- SessionDistributionController interface ------------------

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
        public boolean isSessionDistributed(
                HttpSessionModel model)
            {
            return true;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            return true;
            }
        }

    // ----- inner class: HybridController ----------------------------------

    /**
    * HybridController is a SessionDistributionController that maintains all
    * HttpSession models distributed across servers and keeps HttpSession
    * attributes that are not Serializable local.
    */
    public static class HybridController
            implements SessionDistributionController
        {
        // ----- SessionDistributionController interface ------------------

        /**
        * {@inheritDoc}
        */
        public void init(HttpSessionCollection collection)
            {
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionDistributed(
                HttpSessionModel model)
            {
            return true;
            }

        /**
        * {@inheritDoc}
        */
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            AttributeHolder holder =
                (AttributeHolder) ((AbstractHttpSessionModel) model).getAttributeMap().get(sName);
            // An attribute with no holder is treated as distributed.
            if (holder == null)
                {
                return true;
                }
            Object oValue = holder.getInternalValue();
            // Null and Serializable values are distributed; anything else is kept local.
            if (oValue == null || oValue instanceof Serializable)
                {
                return true;
                }
            else
                {
                String sClass = oValue.getClass().getName();

                Set setLocalClassNames = s_setLocalClassNames;
                // The unsynchronized contains() avoids the monitor once a class is known. add()
                // under the monitor returns true only once, so each class name is logged at most
                // once per JVM.
                if (!setLocalClassNames.contains(sClass))
                    {
                    // not-serializable class was added, inform the log
                    synchronized (setLocalClassNames)
                        {
                        // add() returns true if it was not already present
                        if (setLocalClassNames.add(sClass) &&
                                LOGGER.isLoggable(Level.INFO))
                            {
                            LOGGER.log(Level.INFO, new StringBuilder()
                                .append("The session attribute with name \"")
                                .append(sName)
                                .append("\" of type \"")
                                .append(sClass)
                                .append("\" does not implement Serializable; ")
                                .append("this attribute will be kept local and future messages for")
                                .append(" this class will not be reported").toString());
                            }
                        }
                    }

                // the attribute is kept local
                return false;
                }
            }
        
        /**
         * Add the class to the class-locality list
         *
         * @param c  the class whose name is added
         */
        public void addLocalClass(Class c)
            {
            // A class added here is no longer logged. Serializable values of that class are still
            // distributed, since that check comes first.
            s_setLocalClassNames.add(c.getName());
            }

        // list of non-serializable classes that appeared in the session
        // across this JVM (keys are class names)
        private static Set s_setLocalClassNames = new SegmentedHashSet();
        }

    // ----- inner class: ApplicationScopeController ------------------------

    /**
    * ApplicationScopeController is a {@link AttributeScopeController} that
    * ensures that all attribute names are qualified by an application's name,
    * providing independent scopes for attribute names based on the
    * application name.
    */
    public static class ApplicationScopeController
            implements AttributeScopeController
        {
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
            // Null or empty application or attribute names pass through unchanged; otherwise
            // "shop" and "cart" give "shop:cart".
            if (sApplication == null || sApplication.length() == 0 ||
                sAttribute   == null || sAttribute.length() == 0)
                {
                return sAttribute;
                }

            return sApplication + ':' + sAttribute;
            }

        /**
        * {@inheritDoc}
        */
        public String extractAttributeName(String sAttribute)
            {
            String sApplication = m_sApplication;
            int ich;

            // The prefix ends at the first colon: "shop:cart" gives "cart" and "shop:a:b" gives
            // "a:b". A name without a colon passes unchanged, and a name with another
            // application's prefix, such as "other:cart", gives null.
            if (sApplication == null || sApplication.length() == 0 ||
                sAttribute   == null ||
                (ich = sAttribute.indexOf(':')) == -1)
                {
                return sAttribute;
                }

            if (sApplication.equals(sAttribute.substring(0, ich)))
                {
                return sAttribute.substring(ich+1);
                }
            else
                {
                return null;
                }
            }

        // ----- data members -----------------------------------------

        private String m_sApplication;
        }

    // ----- inner class: GlobalScopeController -----------------------------

    /**
    * GlobalScopeController is a {@link AttributeScopeController}
    * implementation which ensures that all attribute names are shared among
    * all applications, i.e. it is the NO-OP scope controller, leaving
    * all attribute names unchanged.
    */
    public static class GlobalScopeController implements AttributeScopeController
        {
        // ----- AttributeScopeController interface -------------------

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

    // ----- inner class: ExitAgent -----------------------------------------

    /**
    * ExitAgent is the invocation task sent to other members to run the
    * local exit task for a session stuck there.
    */
    public static class ExitAgent
            extends AbstractInvocable
            implements ExternalizableLite
        {
        /**
        * Default constructor used for deserialization.
        */
        public ExitAgent()
            {
            }

        // ----- constructors -----------------------------------------------

        /**
        * Construct an ExitAgent.
        *
        * @param sId the session id
        */
        public ExitAgent(String sId)
            {
            m_sId = sId;
            }

        // ----- Invocable interface ----------------------------------------

        /**
        * {@inheritDoc}
        */
        public void run()
            {
            // This runs on the receiving member and uses that JVM's current collection. A missing
            // exit task, including when sticky mode is off there, is reported as FALSE.
            AbstractHttpSessionCollection collection = getCollection();

            NamedCache cache = collection.getStickyExitTaskCache();
            Invocable task = (cache == null ? null : (Invocable) cache.get(m_sId));

            // no exit task means the session is not stuck here
            if (task == null)
                {
                setResult(Boolean.FALSE);
                }
            else
                {
                // The exit task runs synchronously here, and its result goes back to the
                // requesting member's ExitObserver.
                task.run();
                setResult(task.getResult());
                }
            }


        // ----- ExternalizableLite interface ------------------------------

        /**
        * {@inheritDoc}
        */
        public void readExternal(DataInput in) throws IOException
            {
            // Fields are read in the order writeExternal() writes them: the id, then the result.
            m_sId = in.readUTF();
            setResult(in.readBoolean());
            }

        /**
        * {@inheritDoc}
        */
        public void writeExternal(DataOutput out) throws IOException
            {
            out.writeUTF(m_sId);
            // Autoboxed results are the canonical Boolean instances, so this identity test writes
            // true exactly for a TRUE result.
            out.writeBoolean(getResult() == Boolean.TRUE);
            }

        // ----- data members -----------------------------------------------

        /**
        * The sessionId whose exit task needs to be invoked locally.
        */
        private String m_sId;
        }

    // ----- inner class: ExitObserver --------------------------------------

    /**
    * ExitObserver is a InvocationObserver that reports when the exit
    * request has been completed, either because a member has released the
    * session or because all members have responded.
    */
    public static class ExitObserver
            implements InvocationObserver
        {
        /**
        * {@inheritDoc}
        */
        public void memberCompleted(Member member, Object oResult)
            {
            // The first member reporting TRUE ends the requester's wait early. Failures and
            // departing members are ignored, and completion then relies on invocationCompleted().
            if (oResult instanceof Boolean && ((Boolean) oResult).booleanValue())
                {
                setDone(true);
                }
            }

        /**
        * {@inheritDoc}
        */
        public void memberFailed(Member member, Throwable eFailure)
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
            setDone(true);
            }


        /**
        * Returns whether or not the overall operation is completed or not.
        *
        * @return true if the operation is done
        */
        public boolean isDone()
            {
            return m_fDone;
            }


        /**
        * Sets whether or not the overall operation is done, notifying the
        * waiting threads on a change.
        *
        * @param fDone the new done state
        */
        protected synchronized void setDone(boolean fDone)
            {
            // Waiters are woken only on a change, under this object's monitor, which the requester
            // holds while waiting.
            if (m_fDone != fDone)
                {
                m_fDone = fDone;
                notifyAll();
                }
            }

        /**
        * Done state.
        */
        private boolean m_fDone;
        }

    // ----- inner class: ExitTask ------------------------------------------

    /**
    * ExitTask is the local invocable task kept in the sticky exit task
    * cache which releases the stuck session on this member.
    */
    public static class ExitTask
            implements Invocable
        {
        /**
        * Constructs an exit task
        *
        * @param sId the HttpSession id
        */
        public ExitTask(String sId)
            {
            m_sId = sId;
            }

        /**
        * {@inheritDoc}
        */
        public void init(InvocationService service)
            {
            // This task is run directly by ExitAgent rather than through an InvocationService, so
            // init() is not supported.
            throw new UnsupportedOperationException();
            }

        /**
        * {@inheritDoc}
        */
        public Object getResult()
            {
            return m_fResult;
            }

        /**
        * {@inheritDoc}
        */
        public void run()
            {
            // This does not wait, so a remote request never blocks on a busy session; true means
            // the session is stuck here or busy.
            m_fResult = getCollection().releaseStuckSession(m_sId, /*fWait*/false);
            }

        // ----- data members -----------------------------------------------

        /**
        * The sessionId whose exit task needs to be invoked locally.
        */
        private String m_sId;

        /**
        * The outgoing result
        */

        private boolean m_fResult;
        }


    // ----- data members --------------------------------------------------

    /**
    * The logger.
    */
    private static final Logger LOGGER =
            Logger.getLogger(AbstractHttpSessionCollection.class.getName());

    /**
    * The XmlElement description of the SessionCollection
    */
    private XmlElement m_xmlConfig;

    /**
    * A set of registered HttpSessionListeners.
    */
    private Listeners m_listenersLifecycle = new Listeners();

    /**
    * A set of registered HttpSessionAttributeListeners.
    */
    private Listeners m_listenersAttributes = new Listeners();

    /**
     * Services' Cluster
     */
    private Cluster m_cluster;

    /**
     * Set to true if the local time is used instead of the cluster time.
     */
    private boolean m_fLocalTime;

    /**
    * A cache where the key is a String (HttpSession id) and the value is a
    * Boolean signifying whether or not the session is 'stuckHere'
    */
    private NamedCache m_cacheStuckHere;

    /**
     * A cache where the key is a String (HttpSession id) and the value is a
     * the ExitTask runnable.
     */
    private NamedCache m_cacheStickyExitTask;

    /**
     * A cache where the key is a String (HttpSession id) and the value is ownership
     * token for the application. A token is an array of two objects: the
     * first one is this collection and the second is the number of references
     * (enter() calls).
     */
    private NamedCache m_cacheAppControl;

    /**
    * The invocation service facilitating sticky session removal.
    */
    private InvocationService m_serviceOwnershipManagement;

    /**
    * A cache of active sessions, keyed by session id.
    */
    private NamedCache m_cacheActive = new WrapperNamedCache(
            new SegmentedConcurrentMap(),  "active-sessions");

    /**
    * A cache where the key is a String (Session id) and the value is the
    * session model owned by this JVM.
    */
    private NamedCache m_cacheOwned = new WrapperNamedCache(
            new SegmentedConcurrentMap(), "owned-session-models");

    /**
    * The cluster-wide session cache, keyed by session id.
    */
    private NamedCache m_cacheCluster;

    /**
    * A cache where the key is a String (Session id) and the value is the
    * destruction time if it no longer exists.
    */
    private NamedCache m_cacheDeathCerts;

    /**
    * The distribution controller being used to manage the distribution policy
    * for this collection. It determines when session models become local and
    * if session model attributes become local. null if not applicable.
    */
    private SessionDistributionController m_distcontroller;

    /**
    * The scope controller being used to manage the scope for this
    * application's collection's attributes. null if not applicable.
    */
    private AttributeScopeController m_scopecontroller;

    /**
    * A cache where the key is a String (Session id) and the value is the
    * local session model.
    */
    private NamedCache m_cacheLocal;

    /**
    * A cache where the keys are String ids of sessions and the values are
    * Maps whose keys are String attribute names and values are attribute
    * values.
    */
    private NamedCache m_cacheLocalAttributes;

    /**
    * Generates session identifiers.
    */
    private HttpSessionIdGenerator m_sessionIdGenerator;

    /**
    * The total number of session models that have been killed.
    */
    private int m_cModelDeaths;

    /**
    * The total number of session model updates (flushes) that
    * have occured.
    */
    private int m_cModelUpdates;

    /**
    * The total cumulative model life-times.
    */
    private int m_cModelSeconds;

    /**
    * The maximum size of an individual model that has been flushed the
    * collection since creation.
    */
    private int m_cbModelMaxSize;

    /**
    * The minimum size of an individual model that has been flushed to the
    * collection since creation.
    */
    private int m_cbModelMinSize = Integer.MAX_VALUE;

    /**
    * The sum of all model sizes (in bytes) that have been updated to this
    * cache.
    */
    private long m_cbModelTotalSize;

    /**
    * A HttpSessionCollectionConfiguration object containing configuration
    * specific details for the session collection.
    */
    private HttpSessionCollectionConfiguration m_configuration;

    /**
    * The single HttpSession Collection per JVM.
    */
    private static AbstractHttpSessionCollection s_collection;

    /**
    * The factories used to compose the session expiry filter.
    */
    private List<SessionExpiryFilterFactory> m_expiryFilterFactories = new ArrayList<SessionExpiryFilterFactory>();

    /**
    * The CacheDelegator used to delegate session cache operations.
    */

    private CacheDelegator m_cacheDelegator;

    /**
    * The context-init-param that turns on detailed debug logging of when the
    * servlet enter(), exit() and destroy() methods are called on sessions.
    */
    public static final String CTX_INIT_ENABLE_SESSION_ACCESS_DEBUG_LOGGING =
            "coherence-session-enable-debug-logging";
    /**
    * The context-init-param that specifies a filter which identifies the
    * sessions which should have the detailed debug logging enabled.
    */
    public static final String CTX_INIT_SESSION_ACCESS_DEBUG_LOGGING_FILTER =
            "coherence-session-debug-logging-filter";

    /**
    * Name of the session models cache in the servlet cache file.
    */
    public static final String CACHENAME_SESSIONS = "session-storage";

    /**
    * Name of the local session models cache in the servlet cache file.
    */
    public static final String CACHENAME_LOCAL_SESSIONS = "local-session-storage";

    /**
    * Name of the locally stored attributes cache in the servlet cache file.
    */
    public static final String CACHENAME_LOCAL_ATTRIBUTES = "local-attribute-storage";

    /**
    * Name of the death cert cache in the servlet cache file.
    */
    public static final String CACHENAME_DEATHCERTS = "session-death-certificates";

    /**
    * Name of the ownership management service.
    */
    public static final String SERVICENAME_OWNERSHIP = "SessionOwnership";
    }
