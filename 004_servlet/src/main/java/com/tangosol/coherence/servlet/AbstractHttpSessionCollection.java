package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.AbstractInvocable;
import com.tangosol.net.CacheFactory;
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
import com.tangosol.net.internal.SessionOptimisticRemove;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.net.partition.PartitionedIterator;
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
import java.util.ConcurrentModificationException;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
* AbstractHttpSessionCollection implements a common set of features for session
* collection management.
*
* <pre>
* Important Code Hints
* --------------------
* - All map operations on the cache owned by the AbstractHttpSessionCollection must be performed while
*   BOTH a lock and an enter is held on the corresponding HttpSession
* - All map operations on the cluster cache must be performed while an enter is held on
*   the same HttpSession
* </pre>
*
* @see HttpSessionCollection
*/
public abstract class AbstractHttpSessionCollection
        extends    Base
        implements HttpSessionCollection, XmlConfigurable
    {
    // ----- context parameter names ----------------------------------------

    /**
    * The context parameter name for the Distributed Cache name that is used to store
    * the sessions.
    * <p>
    * Example:<br>
    * &lt;context-param>
    * <br>&lt;param-name>coherence-session-cachename&lt;/param-name>
    * <br>&lt;param-value>SessionStorage&lt;/param-value>
    * <br>&lt;/context-param>
    */
    public static final String CTX_INIT_CACHENAME_SESSIONS = "coherence-session-cachename";

    /**
    * The context parameter name for the Local Cache name that is used for
    * storing "local" sessions.
    */
    public static final String CTX_INIT_CACHENAME_LOCAL_SESSIONS = "coherence-local-session-cachename";

    /**
    * The context parameter name for the Local Cache name that is used for
    * storing "local" session attributes cache.
    */
    public static final String CTX_INIT_CACHENAME_LOCAL_ATTRIBUTES = "coherence-local-attribute-cachename";

    /**
    * The context parameter name for the Distributed Cache name that is used
    * for keeping session death certificates.
    * <p>
    * Example:<br>
    * &lt;context-param>
    * <br>&lt;param-name>coherence-session-deathcert-cachename&lt;/param-name>
    * <br>&lt;param-value>SessionDeathCertificates&lt;/param-value>
    * <br>&lt;/context-param>
    */
    public static final String CTX_INIT_CACHENAME_DEATHCERTS = "coherence-session-deathcert-cachename";

    /**
    * The context parameter name that is used to specify the number of seconds
    * during which a session is valid. Sessions that have been inactive for this
    * period of time may be discarded.
    */
    public static final String CTX_INIT_SESSION_EXPIRE_SECS   =
            "coherence-session-expire-seconds";

    /**
    * The context parameter name that is used to specify the optimum number
    * of characters to use for generated HttpSession ids.
    */
    public static final String CTX_INIT_SESSION_ID_LENGTH =
            "coherence-session-id-length";

    /**
    * The context parameter name. When specified, the value of the parameter
    * determines the class name of the generator to use for HttpSession ids.
    */
    public static final String CTX_INIT_SESSION_ID_GENERATOR_CLASS   =
            "coherence-session-id-generator-class";

    /**
    * The context parameter name that is used to indicate whether session
    * locking is enforced.
    */
    public static final String CTX_INIT_SESSION_LOCK          =
            "coherence-session-locking";

    /**
    * The context parameter name that is used to specify whether session
    * locking is enforced across the cluster.
    */
    public static final String CTX_INIT_SESSION_MEMBER_LOCK   =
            "coherence-session-member-locking";

    /**
    * The context parameter name that is used to specify whether application
    * locking is enforced across the cluster.
    */
    public static final String CTX_INIT_SESSION_APP_LOCK      =
            "coherence-session-app-locking";

    /**
    * The context parameter name that is used to specify whether thread
    * locking is enforced.
    */
    public static final String CTX_INIT_SESSION_THREAD_LOCK   =
            "coherence-session-thread-locking";

    /**
    * The context parameter name that is used to specify whether locality
    * should be assumed by the ReaperDaemon when expiring Sessions. If this
    * value is enabled, the ReaperDaemon will try to only select Sessions
    * owned locally. If the option is set to true and the configuration is
    * incorrect Sessions which are owned remotely will not be expired.
    */
    public static final String CTX_INIT_DAEMON_ASSUME_LOCALITY    =
            "coherence-reaperdaemon-assume-locality";

    /**
    * The context parameter name that is used to specify whether strict
    * compliance to the HTTP Session specification is required.
    */
    public static final String CTX_INIT_SESSION_STRICT_SPEC   =
            "coherence-session-strict-spec";

    /**
    * The context parameter name that is used to specify the name of the class
    * that should be used as the attribute distribution controller (see
    * {@link HttpSessionCollection.SessionDistributionController}). The class
    * must implement the corresponding interface.
    * <p>
    * Example:<br>
    * &lt;context-param>
    * <br>&lt;param-name>coherence-distributioncontroller-class&lt;/param-name>
    * <br>&lt;param-value>
    * com.tangosol.coherence.servlet.AbstractHttpSessionCollection$HybridController</param-value>
    * <br>&lt;/context-param>
    */
    public static final String CTX_INIT_DIST_CONTROLLER_CLASS =
            "coherence-distributioncontroller-class";

    /**
    * The context parameter name that is used to specify the name of the class
    * that should be used as the scope controller (see
    * {@link HttpSessionCollection.AttributeScopeController}). The class is
    * expected to implement the corresponding interface.
    * <p>
    * Example:<br>
    * &lt;context-param>
    * <br>&lt;param-name>coherence-scopecontroller-class&lt;/param-name>
    * <br>&lt;param-value>
    * com.tangosol.coherence.servlet.AbstractHttpSessionCollection$ApplicationScopeController
    * </param-value>
    * <br>&lt;/context-param>
    * @see ApplicationScopeController
    * @see GlobalScopeController
    */
    public static final String CTX_INIT_SCOPE_CONTROLLER_CLASS        =
            "coherence-scopecontroller-class";

    /**
    * The context parameter name that is used to specify whether or not
    * session models are "sticky", meaning that they are kept local to the
    * member that owns them.
    */
    public static final String CTX_INIT_SESSION_STICKY        =
            "coherence-sticky-sessions";

    /**
    * The context parameter name that is used to specify the name of the
    * InvocationService that should be used when the
    * {@link #CTX_INIT_SESSION_STICKY} mode is enabled.
    */
    public static final String CTX_INIT_SERVICENAME_OWNERSHIP =
            "coherence-ownership-service";

    /**
    * The context parameter name that is used to specify whether or not to
    * allow sessions to keep attributes locally.
    */
    public static final String CTX_INIT_ALLOW_LOCAL_ATTRIBUTES =
            "coherence-preserve-attributes";

    /**
    * The context parameter name that is used to specify whether or not to
    * enable the SuspectAttribute feature.
    */
    public static final String CTX_INIT_ENABLE_SUSPECT_ATTRIBUTES =
            "coherence-enable-suspect-attributes";

    /**
    * The context parameter name that is used to specify the full class name
    * of a SessionExpiryFilterFactory implementation whose filter is chained
    * after the base session expiry filter.
    */
    public static final String CTX_INIT_SESSION_EXPIRY_FILTER_FACTORY =
            "coherence-session-expiry-filter-factory-class";

    // ----- cache names ----------------------------------------------------

    /**
    * The default name of the cache used to store HttpSession models.
    */
    public static final String CACHENAME_SESSIONS       =
            "session-storage";

    /**
    * The default name of the Local Cache used to store local sessions.
    */
    public static final String CACHENAME_LOCAL_SESSIONS = "local-session-storage";


    /**
    * The default name of the Local Cache used to store session attributes.
    */
    public static final String CACHENAME_LOCAL_ATTRIBUTES = "local-attribute-storage";

    /**
    * The default name of the cache used to store unique HttpSession ids which
    * have been destroyed.
    */
    public static final String CACHENAME_DEATHCERTS     =
            "session-death-certificates";


    // ----- service names --------------------------------------------------

    /**
    * Name of the InvocationService that is used to support sticky sessions.
    */
    public static final String SERVICENAME_OWNERSHIP   = "SessionOwnership";

    // ----- constructors ---------------------------------------------------

    /**
    * Initialize the SessionCollection.
    */
    public AbstractHttpSessionCollection()
        {
        // keep a single instance per class-loader

        if (s_collection != null)
            {
            // Only the last constructed instance is reachable through getCollection. ExitAgent and
            // ExitTask use it when they run on this member.
            if (CacheFactory.isLogEnabled(3))
                {
                CacheFactory.log("HttpSessionCollection instance of "
                    + toString(s_collection.getClass())
                    + "\nis replaced by:"
                    + toString(getClass()), 3);
                }
            }
        s_collection = this;
        }

    // ----- static methods -------------------------------------------------

    /**
    * Accessor for the single instance.
    *
    * @return  the collection for this class loader
    */
    protected static AbstractHttpSessionCollection getCollection()
        {
        return s_collection;
        }

    // ----- HttpSessionCollection interface --------------------------------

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
    public void setConfig(XmlElement xmlConfig)
        {
        // Configuration may be set only once, and never to null.
        azzert(m_xmlConfig == null);
        azzert(xmlConfig != null);

        m_xmlConfig      = xmlConfig;

        // instantiate configuration
        HttpSessionCollectionConfiguration configuration =
            new ConfigurationImpl.XmlElementBuilder(SessionHelper.getConfigurableCacheFactory())
                .setXmlElement(xmlConfig).build();
        m_configuration = configuration;

        // instantiate and cache UserContext-based resources
        NamedCache cacheCluster = SessionHelper.getCache(
            configuration.getSessionCacheName());

        NamedCache cacheDeathCerts =
          SessionHelper.getCache(configuration.getDeathCertCacheName());

        m_cacheCluster   = cacheCluster;
        m_cacheDeathCerts = cacheDeathCerts;

        // lookup the application locking map
        if (configuration.isAppLockingEnforced())
            {
            CacheService service = cacheCluster.getCacheService();
            // All collections in this JVM that use the same cache service share one
            // application-control map, stored as the service's user context. The service monitor
            // makes sure only the first of them creates it.
            synchronized (service)
                {
                NamedCache cacheControl = (NamedCache) service.getUserContext();
                if (cacheControl == null)
                    {
                    cacheControl = new WrapperNamedCache(
                        new SegmentedConcurrentMap(), "application-control");
                    service.setUserContext(cacheControl);
                    }
                m_cacheAppControl = cacheControl;
                }
            }

        // instantiate the HttpSessionIdGenerator
        try
            {
            Class clz = Class.forName(
                configuration.getSessionIdGeneratorClassName());
            // The class must have a public no-argument constructor.
            m_sessionIdGenerator = (HttpSessionIdGenerator) clz.newInstance();
            }
        catch (Throwable t)
            {
            throw ensureRuntimeException(t,
                "Unable to instantiate the specified HttpSessionIdGenerator "
                    + "implementation: \""
                    + configuration.getSessionIdGeneratorClassName() + '\"');
            }

        // A configurable generator gets the same XML as this collection.
        if (m_sessionIdGenerator instanceof XmlConfigurable)
            {
            ((XmlConfigurable) m_sessionIdGenerator).setConfig(xmlConfig);
            }

      // connect to the ownership service if sticky sessions are enabled
      if (configuration.isOwnershipSticky())
          {
          InvocationService service;
          try
              {
              m_serviceOwnershipManagement = service = SessionHelper.getInvocationService(
                  configuration.getOwnershipServiceName());
              }
          catch (Throwable t)
              {
              throw ensureRuntimeException(t, "Error configuring "
                  + "InvocationService \""
                  + configuration.getOwnershipServiceName()
                  + "\" for sticky session optimization");
              }

          // check if member locking is enabled
          // (sticky sessions can not work without the per session cluster lock)
          if (!configuration.isMemberLockingEnforced())
              {
              azzertFailed("Configurator should not allow this state");
              }

          // The stuck-session and exit-task maps are shared through the ownership service's user
          // context, in the order {stuck models, exit tasks}.
          synchronized (service)
              {
              NamedCache[] acache = (NamedCache[]) service.getUserContext();
              if (acache == null)
                  {
                  m_cacheStuckHere = new WrapperNamedCache(
                      new SegmentedConcurrentMap(), "stuck-session-models");
                  m_cacheStickyExitTask = new WrapperNamedCache(
                      new SegmentedConcurrentMap(), "stuck-session-exit-tasks");
                  service.setUserContext(
                      new NamedCache[] {m_cacheStuckHere, m_cacheStickyExitTask});
                  }
              else
                  {
                  m_cacheStuckHere = acache[0];
                  m_cacheStickyExitTask = acache[1];
                  }
              }
          }

      // distributed controller - local sessions cache
      if (configuration.getDistControllerClassName().length() > 0)
          {
          NamedCache cacheLocal = SessionHelper.getCache(
              configuration.getLocalSessionCacheName());
          m_cacheLocal = cacheLocal;

          // instantiate and configure the distribution controller class
          SessionDistributionController distController;
          try
              {
              Class clz = Class.forName(
                  configuration.getDistControllerClassName());
              distController =
                      (SessionDistributionController) clz.newInstance();
              distController.init(this);
              }
          catch (Throwable t)
              {
              throw ensureRuntimeException(t,
                  "Unable to instantiate and configure the specified "
                  + "SessionDistributionController implementation: \""
                  + configuration.getDistControllerClassName() + '\"');
              }
          m_distcontroller = distController;
          }

      // scope controller
      if (configuration.getScopeControllerClassName().length() > 0)
          {
          AttributeScopeController scopeController;
          try
              {
              Class clz = Class.forName(
                  configuration.getScopeControllerClassName());
              scopeController = (AttributeScopeController) clz.newInstance();
              scopeController.init(configuration.getApplicationName());
              }
          catch (Throwable t)
              {
              throw ensureRuntimeException(t,
                  "Unable to instantiate and configure the specified "
                  + "AttributeScopeController implementation: \""
                  + configuration.getScopeControllerClassName() + '\"');
              }
          m_scopecontroller = scopeController;
          }

      if (configuration.isAllowLocalAttributes())
          {
          NamedCache cacheLocalAttributes = SessionHelper.getCache(
            configuration.getLocalAttributesCacheName());
          m_cacheLocalAttributes = cacheLocalAttributes;
          }

      if (CacheFactory.isLogEnabled(3))
          {
          StringBuilder sb = new StringBuilder();
          sb.append("Configured session model \"")
                  .append(ClassHelper.getSimpleName(getClass()))
                  .append("\":")
                  .append(configuration.toString());
          CacheFactory.log(sb.toString(), 3);
          }

      // The base expiry filter factory must come first; a configured factory is chained after it.
      m_expiryFilterFactories.add(new BaseSessionExpiryFilterFactory());

      String sExpiryFilterFactoryClassName =
              configuration.getSessionExpiryFilterFactoryClassName().trim();

      if (sExpiryFilterFactoryClassName.length() > 0)
          {
          try
              {
                Class clz = Class.forName(
                        configuration.getSessionExpiryFilterFactoryClassName());
              m_expiryFilterFactories.add((SessionExpiryFilterFactory) clz.newInstance());
              }
          catch (Throwable t)
              {
              throw ensureRuntimeException(t,
                  "Unable to instantiate the specified "
                  + "SessionExpiryFilterFactory implementation: \""
                  + configuration.getSessionExpiryFilterFactoryClassName()
                  + '\"');
              }
          }
        }

    /**
    * Construct a new Session Model associated with the specified
    * HttpSession and using a generated session id.
    *
    * @param session  the HttpSession used to request a new session
    *                 model; may be null
    *
    * @return the new session model
    */
    public HttpSessionModel create(HttpSession session)
        {
        AbstractHttpSessionModel model = null;
        do
            {
            // A null result means the generated id has a death certificate, is already owned, is
            // locked, or already exists in the cluster. A fresh id is generated and creation is
            // tried again.
            model = create(session, generateSessionId(), true);
            }
        while (model == null);
        return model;
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel create(HttpSession session, String sId)
        {
        // A caller-supplied id skips the death-certificate check.
        return create(session, sId, false);
        }

    /**
    * {@inheritDoc}
    */
    public void postCreate(HttpSession session)
        {
        Listeners listeners = getHttpSessionListeners();
        if (!listeners.isEmpty())
            {
            EventListener[] ael = listeners.listeners();
            HttpSessionEvent evt = new HttpSessionEvent(session);
            for (int i = 0, c = ael.length; i < c; i++)
                {
                try
                    {
                    ((HttpSessionListener) ael[i]).sessionCreated(evt);
                    }
                catch (EventDeathException e)
                    {
                    // EventDeathException silently stops notification of the remaining listeners.
                    break;
                    }
                catch (RuntimeException e)
                    {
                    boolean fStrict = isStrict();
                    SessionHelper.logEventException(e,
                        "sessionCreated(" + session.getId() + ')', !fStrict);
                    // In strict mode a listener failure aborts creation; otherwise it is only
                    // logged.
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
        if (sId == null)
            {
            return false;
            }

        // Looked up in the owned, local and cluster caches, in that order.
        if (getOwnedCache().containsKey(sId))
            {
            return true;
            }

        NamedCache cacheLocal = getLocalCache();
        if (cacheLocal != null && cacheLocal.containsKey(sId))
            {
            return true;
            }

        return getClusterCache().containsKey(sId);
        }

    /**
    * {@inheritDoc}
    */
    public void destroy(String sId)
        {
        NamedCache cacheOwned     = getOwnedCache();
        NamedCache cacheLocal     = getLocalCache();
        NamedCache cacheCluster   = getClusterCache();
        NamedCache cacheDeathCert = getDeathCertCache();

        boolean fSuccess = false;

        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            AbstractHttpSessionModel model =
                (AbstractHttpSessionModel) cacheOwned.get(sId);
            if (model != null && model.isOwnedByThisThread())
                {
                 // check if the model is active
                 if (!model.isActive())
                    {
                    throw new IllegalStateException(
                            "attempt to destroy session " + sId
                            + " when it was not active");
                    }

                if (isAppLockingEnforced())
                    {
                    // With application locking enforced, no other member can hold this session
                    // concurrently, so the remove needs no version check.
                    removeBlind(cacheCluster, sId);
                    }
                else
                    {
                    // NOTE: we'd like to protect against concurrent changes
                    Integer NVersionCur =
                        (Integer) cacheCluster.invoke(sId,
                            new SessionOptimisticRemove(model.getVersion()));
                    // SessionOptimisticRemove yields the current version negated when it differs
                    // from the expected one. For example, -7 means another update moved the
                    // session to version 7, so nothing was removed.
                    if (NVersionCur.intValue() < 0)
                        {
                        throw new ConcurrentModificationException(
                            "expected version=" +  model.getVersion()
                             + "; current version=" + (- NVersionCur.intValue()));
                        }
                    }
                // Set as soon as the cluster entry is gone. Even if a listener or unbind throws
                // below, the finally block still releases cluster, application and thread
                // ownership.
                fSuccess = true;

                if (CacheFactory.isLogEnabled(6))
                    {
                    CacheFactory.log("Destroying HttpSession \"" + sId + '"', 6);
                    }

                try
                    {
                    Listeners listeners = getHttpSessionListeners();
                    if (!listeners.isEmpty())
                        {
                        EventListener[] ael = listeners.listeners();
                        HttpSessionEvent evt = new HttpSessionEvent(model.getHttpSession());
                        // Listeners are notified in reverse registration order.
                        for (int i = ael.length - 1; i >= 0; i--)
                            {
                            // listeners are notified in the reverse order
                            // they were registered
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
                                // In strict mode the exception propagates, but the finally blocks
                                // below still unbind and discard the model.
                                if (isStrict())
                                    {
                                    throw e;
                                    }
                                else
                                    {
                                    SessionHelper.logEventException(e,
                                        "sessionDestroyed(" + sId + ')', true);
                                    }
                                }
                            }
                        }
                    }
                finally
                    {
                    try
                        {
                        // unbind HttpSessionBindingListeners
                        model.unbind();
                        }
                    finally
                        {
                        // remove the model from the owned and local caches
                        removeBlind(cacheOwned, sId);
                        removeBlind(cacheLocal, sId);
                        destroyLocalAttributesCache(sId);

                      // update statistics
                      long ldtCreation = model.getCreationTime();
                      long ldtDeath   = getCurrentTime();
                      // Lifetime is truncated to whole seconds. For example, created at 1,000 ms
                      // and destroyed at 61,500 ms adds 60 to m_cModelSeconds.
                      m_cModelSeconds += (int) ((ldtDeath - ldtCreation) / 1000L);
                      m_cModelDeaths++;

                      // indicate the model is no longer usable
                      model.discard();

                      // keep a death certificate for the destroyed session id
                      putBlind(cacheDeathCert, sId, makeLong(ldtDeath));
                        }
                    }
                }
            else if (model != null
                     || (cacheLocal != null && cacheLocal.containsKey(sId))
                     || cacheCluster.containsKey(sId))
                {
                throw new IllegalStateException("attempt to destroy session "
                       + sId + " when it was not owned");
                }
            }
        finally
            {
            // After a successful destroy, all three ownerships are released, cluster first and
            // then application. The thread lock is released even when this call didn't take it,
            // because with thread locking enforced it was held since enter.
            if (fSuccess)
                {
                releaseClusterOwnership(sId);
                releaseAppOwnership(sId);
                releaseThreadOwnership(sId);
                }
            else
                {
                if (fLocked)
                    {
                    releaseThreadOwnership(sId);
                    }
                }
            }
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
        // -1 waits indefinitely for the lock; 0 returns at once when another thread holds it.
        if (cacheOwned.lock(sId, fWait ? -1L : 0L))
            {
            try
                {
                AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                    cacheOwned.get(sId);
                // First access from this member: application ownership is taken before cluster
                // ownership. exit releases them in the reverse order.
                if (model == null)
                    {
                    if (obtainAppOwnership(sId, fWait))
                        {
                        try
                            {
                            if (obtainClusterOwnership(sId, fWait))
                                {
                                try
                                    {
                                    // pull the model from the cluster cache for
                                    // first time access during the request
                                    model = getModel(sId);
                                    if (model != null)
                                        {
                                        // NOTE: need to rewire the model to
                                        //       the new collection that replaced
                                        //       the one that serialized it
                                        model.setCollection(this);

                                        // cache the model in the owned cache
                                        // for other requests
                                        model.enter();
                                        cacheOwned.put(sId, model);
                                        if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                                            {
                                            model.addEnteredThread();
                                            }
                                        fSuccess = true;
                                        }
                                    }
                                finally
                                    {
                                    // The id has no model anywhere, or getModel threw; the
                                    // ownerships just taken are given back so the id stays free.
                                    if (!fSuccess)
                                        {
                                        releaseClusterOwnership(sId);
                                        }
                                    }
                                }
                            }
                        finally
                            {
                            if (!fSuccess)
                                {
                                releaseAppOwnership(sId);
                                }
                            }
                        }
                    }
                else
                    {
                    // Treated as already owned when this thread entered earlier, or when thread
                    // locking is off and any thread may share the model. The lock taken above is
                    // then given back below.
                    fAlreadyOwned =  model.isOwnedByThisThread()
                                     || !isThreadLockingEnforced();
                    model.enter();
                    fSuccess = true;
                    }
                }
            finally
                {
                // The owned-cache lock is kept past this method in two cases: an exclusive enter,
                // or a first enter by this thread while thread locking is enforced. In the second
                // case the held lock is the thread's ownership of the session, and exit releases
                // it through releaseThreadOwnership once the reference count reaches zero. A
                // failed enter, or a re-entry by the owning thread, always unlocks here, so each
                // successful enter leaves at most one hold on the lock.
                if (!fSuccess || (fSuccess
                                  && !fExclusive
                                  && (fAlreadyOwned  || !isThreadLockingEnforced()))
                    )
                    {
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
        return model != null && model.isOwnedByThisThread();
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
        NamedCache cacheOwned   = getOwnedCache();
        NamedCache cacheLocal   = getLocalCache();
        NamedCache cacheCluster = getClusterCache();

        boolean fSuccess = false;
        // if the thread-locking mode is disabled, lock the session while exiting
        boolean fLocked = fExclusive || obtainThreadOwnership(sId);

        Throwable eFlush = null;
        try
            {
            AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                cacheOwned.get(sId);
            if (model != null && model.getReferenceCount() > 0)
                {
                // Flush only on the outermost exit (reference count 1), so nested enters don't
                // write partial state. A flush failure is kept in eFlush and rethrown only after
                // the locks below have been released.
                if (fFlush && model.getReferenceCount() == 1)
                    {
                    try
                        {
                        model.flush();
                        }
                    catch (Throwable eFlush0)
                        {
                        eFlush = eFlush0;
                        }
                    }
                model.exit();
                if (model.getReferenceCount() == 0)
                    {
                    // Local models stay in the owned cache and keep their cluster and application
                    // ownership after the last exit. Only distributed models give them up here.
                    if (!model.isLocal())
                        {
                        cacheOwned.remove(sId);
                        if (model.isModified() && CacheFactory.isLogEnabled(3))
                            {
                            CacheFactory.log("HttpSession " + sId + " was exited (released by this JVM) but it"
                                + " had uncommitted changes", 3);
                            }
                        model.setCollection(null);
                        if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                            {
                            model.removeEnteredThread();
                            }

                        // NOTE: This order of cluster session and application
                        //       unlocking matters!
                        //       If the application unlocking were to happen
                        //       first, someone else (on some other node of the
                        //       cluster) could conceivably lock the application
                        //       resources and try request sync on the same
                        //       session while the session lock is still being
                        //       held, which is of course an error as it
                        //       introduces the deadlock scenario.
                        if (!isStuck(sId))
                            {
                            releaseClusterOwnership(sId);
                            }
                        releaseAppOwnership(sId);
                        }
                    // Releases the owned-cache lock held since enter, or the one taken above when
                    // thread locking is off.
                    releaseThreadOwnership(sId);
                    fSuccess = true;
                    }
                } // end of model with references
            else
                {
                if (model != null
                          || (cacheLocal != null && cacheLocal.containsKey(sId))
                          || cacheCluster.containsKey(sId))
                    {
                    throw new IllegalStateException("attempt to exit session "
                         + sId + " when it was not owned");
                    }
                }
            }
        finally
            {
            if (!fSuccess)
                {
                // On failure, unlock only a lock this call counts as held. When thread locking is
                // enforced the enter-time lock must survive until the final exit.
                if (fLocked) releaseThreadOwnership(sId);
                }
            }

        if (eFlush != null)
            {
            throw ensureRuntimeException(eFlush);
            }
        }

    /**
    * {@inheritDoc}
    */
    public void activate(String sId, HttpSession session)
        {
        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            // Activation requires that this thread has entered the session. The thread lock is
            // taken only when thread locking is off.
            getOwnedModel(sId).activate(session);
            }
        finally
            {
            if (fLocked) releaseThreadOwnership(sId);
            }
        }

    /**
    * {@inheritDoc}
    */
    public boolean isActive(String sId)
        {
        // Reads the state without taking the thread lock.
        return getOwnedModel(sId).isActive();
        }

    /**
    * {@inheritDoc}
    */
    public void passivate(String sId)
        {
        boolean fLocked = obtainThreadOwnership(sId);
        try
            {
            getOwnedModel(sId).passivate();
            }
        finally
            {
            if (fLocked) releaseThreadOwnership(sId);
            }
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iterateIds()
        {
        NamedCache cacheLocal   = getLocalCache();
        NamedCache cacheCluster = getClusterCache();

        // The union is needed only when local sessions exist. Otherwise a snapshot array of the
        // cluster keys is enough.
        if (cacheLocal != null && !cacheLocal.isEmpty())
            {
            Set setIds = new HashSet();
            setIds.addAll(cacheLocal.keySet());
            setIds.addAll(cacheCluster.keySet());
            return new IteratorEnumerator(setIds.iterator());
            }
        else
            {
            // The keys are copied into an array, so the iterator doesn't follow later changes to
            // the cache.
            return new SimpleEnumerator(cacheCluster.keySet().toArray());
            }
        }


    /**
    * {@inheritDoc}
    */
    public Iterator iteratePotentiallyExpiredIds()
        {
        NamedCache cacheCluster = getClusterCache();
        CacheService service = cacheCluster.getCacheService();
        if (service instanceof DistributedCacheService)
            {
            DistributedCacheService serviceDist = (DistributedCacheService) service;

            // restrict query to owned partitions when "assume locality" mode is enabled
            PartitionSet setPids = null;
            // Restricting the query to partitions owned by this member requires local storage.
            // Without it, sessions stored elsewhere would never be selected for expiry.
            if (isAssumeLocality())
                {
                if (serviceDist.isLocalStorageEnabled())
                    {
                    setPids = serviceDist.getOwnedPartitions(
                        serviceDist.getCluster().getLocalMember());
                    }
                else
                    {
                    azzertFailed("Configurator should not allow this state");
                    }
                }

            // query over all partitions
            if (setPids == null)
                {
                // All partitions are queried when locality isn't assumed.
                setPids = new PartitionSet(serviceDist.getPartitionCount());
                setPids.fill();
                }

            Filter filter = getSessionExpiryFilter();

            // option flags for the partitioned iteration
            int nOptions = 6;

            return new PartitionedIterator(cacheCluster, filter, setPids, nOptions);
            }
        else if (service.getInfo().getServiceType().equals("RemoteCache"))
            {
            Filter filter = getSessionExpiryFilter();
            return cacheCluster.keySet(filter).iterator();
            }
        else
            {
            // Warned once per class loader; the flag is static.
            if (!s_fWarnNotDistService)
                {
                if (CacheFactory.isLogEnabled(2))
                    {
                    CacheFactory.log("Session management was configured to use a "
                        + "non-partitioned cache service; this is "
                        + "sub-optimal and unsupported.", 2);
                    }
                s_fWarnNotDistService = true;
                }
            // Without a partitioned service, every known id is returned and no expiry filter is
            // applied.
            return iterateIds();
            }
        }


    /**
    * Builds a composite session expiry filter from the session expiry filter
    * factories.
    */
    private Filter getSessionExpiryFilter()
        {
        // Each factory wraps the filter built by the ones before it, in list order. The base
        // factory is always first and ignores its argument. The filter is rebuilt on every call
        // because it captures the current time.
        Filter filter = null;
        for (SessionExpiryFilterFactory f :  m_expiryFilterFactories)
            filter = f.createSessionExpiryFilter(filter);
        return filter;
        }

    /**
     * Returns the live list, in the order the filters are chained.
     */
    List<SessionExpiryFilterFactory> getExpiryFilterFactories()
        {
        return m_expiryFilterFactories;
        }

    /**
    * {@inheritDoc}
    */
    public HttpSessionModel get(String sId)
        {
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);
        // A model entered by another thread is an error; an absent model yields null.
        if (model != null && !model.isOwnedByThisThread())
            {
            throw new IllegalStateException("attempt to get session "
                    + sId + " when it was not owned");
            }
        return model;
        }

    /**
    * Add an HttpSessionListener to be notified of session lifecycle events.
    *
    * @param listener  a non-null HttpSessionListener
    */
    public void addHttpSessionListener(HttpSessionListener listener)
        {
        // Registering the same listener twice is rejected.
        azzert(listener != null
                && !getHttpSessionListeners().contains(listener));
        getHttpSessionListeners().add(listener);
        }

    /**
    * Remove a registered HttpSessionListener.
    *
    * @param listener  a non-null HttpSessionListener to remove
    */
    public void removeHttpSessionListener(
            HttpSessionListener listener)
        {
        azzert(listener != null
                && getHttpSessionListeners().contains(listener));
        getHttpSessionListeners().remove(listener);
        }

    /**
    * Add an HttpSessionAttributeListener to be notified of session attribute
    * lifecycle events.
    *
    * @param listener  a non-null
    *                                  HttpSessionAttributeListener
    */
    public void addHttpSessionAttributeListener(
            HttpSessionAttributeListener listener)
        {
        azzert(listener != null && !getHttpSessionAttributeListeners().contains(listener));
        getHttpSessionAttributeListeners().add(listener);
        }

    /**
    * Remove a registered HttpSessionAttributeListener.
    *
    * @param listener  a non-null
    *                                  HttpSessionAttributeListener to remove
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
        // manually trigger ownership release of the sessions stuck on this member
        NamedCache cacheSticky = getStickyCache();
        if (cacheSticky != null && !cacheSticky.isEmpty())
            {
            // The keys are copied first because releasing a stuck session removes its entry from
            // this cache.
            Iterator iter = new SimpleEnumerator(cacheSticky.keySet().toArray());
            while (iter.hasNext())
                {
                String sId = (String) iter.next();
                try
                    {
                    releaseStuckSession(sId, true);
                    }
                catch (Exception e) {}
                }
            }

        // Caches are released, not destroyed, so data in the cluster survives this member's
        // shutdown.
        releaseCache(getClusterCache());
        releaseCache(getLocalCache());
        releaseCache(getLocalAttributesCache());

        // the caches are released, not destroyed
        releaseCache(getOwnedCache());
        releaseCache(getDeathCertCache());
        }

    /**
    * {@inheritDoc}
    */
    public String toString()
        {
        return "AbstractHttpSessionCollection\n"
                + indentString(getDescription(), "  ");
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Accessor for the collection of HttpSessionListeners that will be
    * notified of session lifecycle events.
    *
    * @return the HttpSessionListeners that will be notified of session
    *         lifecycle events
    */
    protected Listeners getHttpSessionListeners()
        {
        return m_listenersLifecycle;
        }

    /**
    * Accessor for the collection of HttpSessionAttributeListeners that will
    * be notified when session attributes change.
    *
    * @return the HttpSessionAttributeListeners that will be notified when
    *         session attributes change
    */
    protected Listeners getHttpSessionAttributeListeners()
        {
        return m_listenersAttributes;
        }

    /**
    * Accessor for whether strict session specification is enforced.
    *
    * @return <tt>true</tt> if strict session specification is enforced
    *
    * @see #CTX_INIT_SESSION_STRICT_SPEC
    */
    public boolean isStrict()
        {
        return m_configuration.isStrict();
        }

    /**
    * Accessor for the default interval that a client session may remain
    * inactive before it may potentially be discarded.
    *
    * @return the default inactive period in seconds
    */
    public int getDefaultMaxInactiveInterval()
        {
        return m_configuration.getMaxInactiveSeconds();
        }

    /**
    * Accessor for whether session locking is enforced.
    *
    * @return <tt>true</tt> if the sessions should be locked and <tt>false</tt>
    *         otherwise
    */
    protected boolean isSessionLockingEnforced()
        {
        return m_configuration.isSessionLockingEnforced();
        }

    /**
    * Accessor for whether member locking is enforced.
    *
    * @return <tt>true</tt> if locking enforced across members; <tt>false</tt>
    *         otherwise
    */
    protected boolean isMemberLockingEnforced()
        {
        return m_configuration.isMemberLockingEnforced();
        }

    /**
    * Accessor for whether application locking is enforced.
    *
    * @return <tt>true</tt> if locking enforced across the cluster
    */
    protected boolean isAppLockingEnforced()
        {
        return m_configuration.isAppLockingEnforced();
        }

    /**
    * Accessor for whether thread locking is enforced on member.
    *
    * @return <tt>true</tt> if locking enforced on the member
    */
    protected boolean isThreadLockingEnforced()
        {
        return m_configuration.isThreadLockingEnforced();
        }


    /**
    * Accessor for the current time from the perspective of members of the
    * the cluster.
    *
    * @return  the current cluster-time in milliseconds since the epoch
    */
    protected long getCurrentTime()
        {
        // Once the cluster cache is found to be remote, local time is used from then on without
        // asking the service again.
        if (m_fLocalTime)
            {
            return System.currentTimeMillis();
            }

        Cluster cluster = m_cluster;
        if (cluster == null)
            {
            // a remote cache service has no cluster; fall back to local time
            CacheService service = getClusterCache().getCacheService();
            if ("RemoteCache".equals(service.getInfo().getServiceType()))
                {
                m_fLocalTime = true;
                return System.currentTimeMillis();
                }
            // The cluster is looked up once and cached for later calls.
            m_cluster = cluster = service.getCluster();
            }
        return cluster.getTimeMillis();
        }

    /**
    * Factory method for a new session model.
    *
    * @param session the new HttpSession
    * @param sId  the session id
    * @param fCheckDeathCert true to ensure that no death certificate is
    *        outstanding that would prevent creation
    *
    * @return the model, or null if the model could not be created with
    *         the specified id
    */
    protected AbstractHttpSessionModel create(HttpSession session,
                                              String sId, boolean fCheckDeathCert)
        {
        NamedCache cacheOwned     = getOwnedCache();
        NamedCache cacheCluster   = getClusterCache();
        NamedCache cacheDeathCert = getDeathCertCache();

        AbstractHttpSessionModel model  = null;

        // keep track of each lock
        boolean fLockedOwned   = false;
        boolean fLockedApp     = false;
        boolean fLockedCluster = false;

        try
            {
            // lock(sId) with no wait time returns immediately, so a concurrent create or enter on
            // the same id makes this return null rather than block.
            if (fLockedOwned = cacheOwned.lock(sId))
                {
                // the id must not have been destroyed before
                if (fCheckDeathCert && cacheDeathCert.containsKey(sId))
                    {
                    // Returning from inside the try still runs the finally block, which releases
                    // the owned-cache lock because model is null.
                    return null;
                    }

                // the id must not be owned by this member already
                if (cacheOwned.containsKey(sId))
                    {
                    return null;
                    }

                // obtain application lock and check whether session model is
                // present in the cluster
                if ((fLockedApp     = obtainAppOwnership(sId, false))
                    && (fLockedCluster = obtainClusterOwnership(sId, false))
                    && !cacheCluster.containsKey(sId))
                    {
                    model = instantiateModel(session, sId);
                    model.enter();
                    cacheOwned.put(sId, model);

                    if (m_configuration.logThreadsHoldingLock() && !isThreadLockingEnforced())
                        {
                        model.addEnteredThread();
                        }

                    if (CacheFactory.isLogEnabled(6))
                        {
                        CacheFactory.log("Created session model \"" + model + '"', 6);
                        }

                    // if not in "thread locked mode" then release the owned cache lock;
                    // the thread is expected to have exclusive access to the model
                    // until it calls exit
                    if (!isThreadLockingEnforced())
                        {
                        cacheOwned.unlock(sId);
                        fLockedOwned = false;
                        }
                    }
                }
            return model;
            }
        catch (Throwable e)
            {
            // release whatever locks are still held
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
            throw ensureRuntimeException(e);
            }
        finally
            {
            // null model indicates that the creation failed
            if (model == null)
                {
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
        }

    protected String getDescription()
        {
        StringBuilder sb = new StringBuilder();
        sb.append("Config=")
                .append(indentString(String.valueOf(getConfig()),
                                     "  ", false))
                .append("\nHttpSessionListeners[]=")
                .append(indentString(SessionHelper.formatListeners(
                            getHttpSessionListeners()), "  ", false))
                .append("\nHttpSessionAttributeListeners[]=")
                .append(indentString(SessionHelper.formatListeners(
                            getHttpSessionAttributeListeners()),
                                     "  ", false))
                .append("\nCluster=")
                .append(indentString(String.valueOf(m_cluster),
                                     "  ", false))
                .append("\nOwnedCache(")
                .append(SessionHelper.formatCacheName(getOwnedCache()))
                .append(").keySet=")
                .append(indentString(SessionHelper.formatMapKeys(getOwnedCache()),
                                     "  ", false))
                .append("\nClusterCache(")
                .append(SessionHelper.formatCacheName(getClusterCache()))
                .append(").keySet=")
                .append(indentString(SessionHelper.formatMapKeys(getClusterCache()),
                                     "  ", false))
                .append("\nDistributionController=")
                .append(indentString(String.valueOf(getDistributionController()),
                                     "  ", false))
                .append("\nLocalCache(")
                .append(SessionHelper.formatCacheName(getLocalCache()))
                .append(").keySet=")
                .append(indentString(SessionHelper.formatMapKeys(getLocalCache()),
                                     "  ", false))
                .append("\nLocalAttributesCache(")
                .append(SessionHelper.formatCacheName(getLocalAttributesCache()))
                .append(").keySet=")
                .append(indentString(
                        SessionHelper.formatMapKeys(getLocalAttributesCache()),
                    "  ", false))
                .append("\nDeathCertCache(")
                .append(SessionHelper.formatCacheName(getDeathCertCache()))
                .append(").keySet=")
                .append(indentString(SessionHelper.formatMapKeys(getDeathCertCache()),
                                     "  ", false))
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
    * Accessor for the sticky session storage map.
    *
    * If sticky sessions are enabled, this Map will be non-null, and will
    * be keyed by session IDs that are stuck on this member.
    *
    * @return the sticky session storage map or <tt>null</tt>
    */
    public NamedCache getStickyCache()
        {
        return m_cacheStuckHere;
        }

    /**
    * Accessor for the sticky session exit task storage map.
    *
    * If sticky sessions are enabled, this Map will be non-null, and will
    * be keyed by session IDs that are stuck on this member.
    *
    * @return the exit task map or <tt>null</tt>
    */
    public NamedCache getStickyExitTaskCache()
        {
        return m_cacheStickyExitTask;
        }
    /**
    * If sticky sessions are enabled, accessor for the InvocationService
    * used to release session ownership.
    *
    * @return the service or <tt>null</tt> if sticky mode disabled
    */
    protected InvocationService getStickyService()
        {
        return m_serviceOwnershipManagement;
        }

    /**
    * Accessor for the cache used for tracking application locks.
    *
    * @return the cache
    */
    protected NamedCache getAppControlCache()
        {
        return m_cacheAppControl;
        }

    /**
    * Accessor for the cache of active sessions.
    *
    * @return the active cache
    */
    protected NamedCache getActiveCache()
        {
        return m_cacheActive;
        }

    /**
    * Accessor for the cache storing AbstractHttpSessionModels to which
    * current member holds ownership.
    *
    * @return the owned cache
    */
    protected NamedCache getOwnedCache()
        {
        return m_cacheOwned;
        }

    /**
    * Accessor for the cache storing AbstractHttpSessionModels.
    *
    * @return the cluster cache
    */
    public NamedCache getClusterCache()
        {
        return m_cacheCluster;
        }

    /**
    * Set the Cluster Cache.  This method should only be necessary if the underlying
    * cache implementation should be changed after the initial configuration.
    *
    * @param cache  a ClusterCache implementation
    */
    void setClusterCache(NamedCache cache)
        {
        m_cacheCluster = cache;
        }

    /**
    * Accessor for the distribution controller.
    *
    * @return the distribution controller or <tt>null</tt> if not enabled
    */
    protected SessionDistributionController getDistributionController()
        {
        return m_distcontroller;
        }

    /**
    * Accessor for the AttributeScopeController instance.
    *
    * @return  the attribute scope controller that will be used for all HttpSession objects
    */
    protected AttributeScopeController getScopeController()
        {
        return m_scopecontroller;
        }

    /**
    * Accessor for the cache for storing local sessions on this member.
    *
    * @return the local session cache, or <tt>null</tt>
    */
    public NamedCache getLocalCache()
        {
        return m_cacheLocal;
        }

    /**
    * Accessor for the cache for storing the session attributes on a local member.
    *
    * @return the cache object associated with the underlying local session attribute storage
    */
    public NamedCache getLocalAttributesCache()
        {
        return m_cacheLocalAttributes;
        }

    /**
    * Make sure that a local cache instance storing local attribute values is created.
    *
    * @param sId  the session id for which local attributes cache will be be retrieved.
    *
    * @return the local  cache instance
    */
    protected Map ensureLocalAttributesCache(String sId)
        {
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession == null)
            {
            // Local attributes must be enabled for this cache to exist.
            throw new IllegalStateException(
                "request made for a local attributes cache when local attributes caches are not available");
            }

        // Double-checked creation: the common path reads without locking, and the second check
        // under the monitor keeps concurrent callers from installing two maps for one session.
        Map cacheAttributes = (Map) cacheBySession.get(sId);
        if (cacheAttributes == null)
            {
            // double-checked creation under the cache monitor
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
    * Make sure that a local cache instance storing local attribute values is destroyed.
    *
    * @param sId  the session id for local cache will be released
    */
    protected void destroyLocalAttributesCache(String sId)
        {
        NamedCache cacheBySession = getLocalAttributesCache();
        if (cacheBySession!=null)
            {
            cacheBySession.remove(sId);
            }
        }

    /**
    * Accessor for the cache used for storing "death certificates".  A death
    * certificate is generated each time an HttpSession is destroyed.  The keys
    * are the HttpSession IDs that have been destroyed and their corresponding
    * certificate values are the times the sessions were destroyed.
    *
    * @return the cache
    */
    public NamedCache getDeathCertCache()
        {
        return m_cacheDeathCerts;
        }

    /**
    * Are sessions sticky on cluster members?
    *
    * @return <tt>true</tt> if sticky sessions are enabled
    */
    public boolean isOwnershipSticky()
        {
        return m_configuration.isOwnershipSticky();
        }

    /**
    * Check if the session is stuck locally or not.
    *
    * @param sId  the session id
    *
    * @return <tt>true</tt> if the session is stuck locally
    */
    protected boolean isStuck(String sId)
        {
        boolean fStuck = false;
        if (isOwnershipSticky())
            {
            Boolean booleanStuck = (Boolean) getStickyCache().get(sId);
            // A FALSE marker means a release has been requested, so the session is no longer
            // treated as stuck.
            if (booleanStuck != null && booleanStuck)
                {
                fStuck = true;
                }
            }
        return fStuck;
        }

    /**
    * Get the {@link Member} that holds cluster ownership for the particular session.
    *
    * @param sId  the session id
    *
    * @return the cluster {@link Member} that holds the specified session's "cluster-lock"
    */
    protected Member getSessionOwnershipInfo(String sId)
        {
        Member member;
        try
            {
            // The lookup over a single key yields the lock holder's member id. A null id maps to a
            // null member.
            Integer IOwnerId = (Integer) getClusterCache().aggregate(Collections.singleton(sId),
                                                                     new LockHolderLookup());
            member = IOwnerId == null
                     ? null
                     : getClusterCache().getCacheService().getInfo().getServiceMember(IOwnerId.intValue());
            }
        catch (Exception e)
            {
            StringBuilder sb = new StringBuilder("Failed to obtain cluster ownership for the session with id=");
            sb.append(sId).append(". ");
            if (e instanceof RequestTimeoutException)
                {
                sb.append("Timed out requesting lock holder from ")
                        .append(((DistributedCacheService) getClusterCache().getCacheService()).getKeyOwner(sId));
                }
            else
                {
                sb.append("Could not identify lock holder due to ").append(e);
                }
            // Every failure is reported as a RequestTimeoutException. On a timeout, the message
            // names the member that owns the key.
            throw new RequestTimeoutException(sb.toString());
            }
        return member;
        }

    /**
    * Obtains the cluster ownership on the particular session.
    *
    * @param sId  the session id
    *
    * @param fWait  how long to wait for the ownership:
    *               <tt>true</tt>  - waits for the ownership
    *               <tt>false</tt> - if the ownership is not held, this
    *                                call will return immediately
    *
    * @return <tt>true</tt> if the cluster ownership has been obtained;
    *         <tt>false</tt> otherwise
    */
    protected boolean obtainClusterOwnership(String sId, boolean fWait)
        {
        boolean fLocked;

        boolean fSticky = isOwnershipSticky();
        if (!isMemberLockingEnforced())
            {
            fLocked = true;
            }
        else if (fSticky && getStickyCache().containsKey(sId))
            {
            // session is sticky on the current member
            fLocked = true;
            }
        else
            {
            if (fSticky)
                {
                int cTries = 0;

                do
                    {
                    ++cTries;
                    // Sticky mode never blocks on the cluster lock itself. It tries without
                    // waiting and, if the lock is held and the caller is willing to wait, asks the
                    // other members to release the session, then tries again.
                    if ((fLocked = getClusterCache().lock(sId, 0L))
                            // failed to get the lock and if willing to wait, send out the "release" to the cluster
                            || !fWait)
                        {

                        // successfully got the lock,
                        // or is not willing to wait
                        break;
                        }
                    else
                        {
                        InvocationService service = getStickyService();

                        // need to release the other member
                        Invocable     task     = new ExitAgent(sId);
                        ExitObserver observer = new ExitObserver();

                        // get the full set of members, but take out the local one
                        Set setMembers = service.getInfo().getServiceMembers();
                        setMembers.remove(service.getCluster().getLocalMember());

                        // wait() needs the observer's monitor, and setDone synchronizes on the
                        // same object. Holding it from before execute until wait makes the isDone
                        // check and the wait atomic with respect to the completion notification.
                        synchronized (observer)
                        {
                        service.execute(task, setMembers, observer);

                        try
                            {
                            while (!observer.isDone())
                                {
                                observer.wait();
                                }

                            // after a couple of retries assume there is a problem obtaining this cluster lock
                            // and fail once the lock timeout is exceeded
                            if (cTries > 1)
                                {
                                if (cTries > m_configuration.getLockTimeout())
                                    {
                                    Member lockHolder = getSessionOwnershipInfo(sId);
                                    failObtainClusterLock(sId, lockHolder);
                                    }
                                // otherwise give it a breather
                                Thread.sleep(Math.min(1000, (cTries * 100)));
                                }
                            }
                        catch (InterruptedException e)
                            {
                            // The interrupt flag is restored before wrapping, so callers further
                            // up can still see the interruption.
                            Thread.currentThread().interrupt();
                            throw new WrapperException(e);
                            }
                        }
                        }
                    }
                while (true);

                // The stuck marker and its ExitTask are written under the ownership service
                // monitor. releaseClusterOwnership and releaseStuckSession change the same entries
                // under that monitor.
                if (fLocked)
                    {
                    // mark the session as being sticky locally
                    // to prevent concurrent access
                    synchronized (getStickyService())
                        {
                        getStickyCache().put(sId, Boolean.TRUE);
                        getStickyExitTaskCache().put(sId, new ExitTask(sId));
                        }
                    }
                }
            else
                {
                // request cluster-wide lock, waiting for up to the lock timeout
                fLocked = getClusterCache().lock(sId, fWait ? m_configuration.getLockTimeout() * 1000L : 0L);

                // in the unlikely case that we've waited for too long
                if (fWait && !fLocked)
                    {
                    // failObtainClusterLock always throws, so a waiting caller never gets false
                    // back from this path.
                    Member lockHolder = getSessionOwnershipInfo(sId);
                    failObtainClusterLock(sId, lockHolder);
                    }
                }
            }

        return fLocked;
        }


    private void failObtainClusterLock(String sId,  Member lockHolder)
        {
        // The ownership service is set only in sticky mode, so the lock holder is asked to log its
        // lock-holding threads only then.
        InvocationService service = getStickyService();
        if (service != null && m_configuration.logThreadsHoldingLock())
            {
            Invocable task = new LogThreadsHoldingLockAgent(sId);
            Set<Member> setMembers = new HashSet<Member>(1);
            setMembers.add(lockHolder);

            service.execute(task, setMembers, null);
            }

        String sLockHolder = lockHolder == null ? "Unknown" : lockHolder.toString();

        throw new RequestTimeoutException("Failed to obtain cluster ownership "
            + " for the session with id=" + sId + " from: " + sLockHolder);
        }

    /**
    * Release the distributed session lock on the particular session.
    *
    * @param sId  the session id
    */
    protected void releaseClusterOwnership(String sId)
        {
        // When member locking is off, obtainClusterOwnership took no lock, so there is nothing to
        // release.
        if (isMemberLockingEnforced())
            {
            // Removing the sticky markers lets the session move to another member. Its locally
            // kept attributes are dropped too, because the next owner may be elsewhere.
            if (isOwnershipSticky())
                {
                // session is allowed to move to another member
                synchronized (getStickyService())
                    {
                    getStickyCache().remove(sId);
                    getStickyExitTaskCache().remove(sId);
                    }
                destroyLocalAttributesCache(sId);
                }

            getClusterCache().unlock(sId);
            }
        }

    /**
    * Release the session models stuck on the local member.
    *
    * @param sId    the session id of the stuck session model
    * @param fWait  if the lock is not immediately available, <tt>fWait</tt>
    *               indicates whether we should block until the lock can
    *               be obtained, or return immediately.
    *
    * @return <tt>true</tt> if the session has been stuck on the local member
    */
    protected boolean releaseStuckSession(String sId, boolean fWait)
        {
        boolean fStuckHere = false;
        NamedCache cacheOwned = getOwnedCache();
        if (cacheOwned.lock(sId, fWait ? -1L : 0L))
            {
            try
                {
                synchronized (getStickyService())
                    {
                    NamedCache cache = getStickyCache();
                    Boolean   booleanStuck =
                        (Boolean) cache.get(sId);
                    if (booleanStuck != null)
                        {
                        fStuckHere = true;

                        // Flipping the marker to FALSE makes isStuck false, so the exit below
                        // releases the cluster lock instead of keeping the session stuck.
                        if (booleanStuck)
                            {
                            cache.put(sId, Boolean.FALSE);
                            }
                        }
                    }

                // Enters without waiting only when no thread here owns the session. The exit in
                // the finally block is then the last one and gives up cluster ownership.
                if (fStuckHere && !isOwned(sId) && enter(sId, false))
                    {
                    try
                        {
                        // need to check if the session is local;
                        // local sessions, by definition, are not to be shared
                        if (getModel(sId).isLocal())
                            {
                            if (CacheFactory.isLogEnabled(3))
                                {
                                CacheFactory.log("Session stickiness has failed;" +
                                    " local session " + sId + " will be destroyed" +
                                    " because it is being requested by another server", 3);
                                }
                            destroy(sId);
                            }
                        }
                    finally
                        {
                        exit(sId, true);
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
            // the lock is taken, assume the session model is stuck locally
            fStuckHere = true;
            }

        return fStuckHere;
        }

    /**
    * Obtains the application-wide ownership on the particular session.
    *
    * @param sId  the session id
    * @param fWait  how long to wait for the ownership:
    *               <tt>true</tt>  - waits for the ownership
    *               <tt>false</tt> - if the ownership is not held, this
    *                                call will return immediately
    *
    * @return <tt>true</tt> if the application-wide ownership has been been
    *         obtained; <tt>false</tt> otherwise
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
                // wait indefinitely because the best we can do at this point
                // is to wait rather than throw
                cache.lock(sId, -1L);
                try
                    {
                    Object[] aoInfo = (Object[]) cache.get(sId);
                    // The entry holds {owning collection, reference count}. A missing entry means
                    // no collection holds the session.
                    if (aoInfo == null)
                        {
                        // session is currently un-owned
                        cache.put(sId, new Object[] {this, makeInteger(1)});
                        fLocked = true;
                        break;
                        }

                    // Ownership is counted per collection instance. The same collection nests by
                    // incrementing the count, while any other collection sharing this service's
                    // control map must wait.
                    if (aoInfo[0] == this)
                        {
                        // session is owned by this JVM
                        Integer IRefs = (Integer) aoInfo[1];
                        aoInfo[1] = makeInteger(IRefs.intValue() + 1);
                        fLocked = true;
                        break;
                        }
                    }
                finally
                    {
                    cache.unlock(sId);
                    }

                if (!fWait)
                    {
                    // don't wait: someone else owns the session cluster wide
                    fLocked = false;
                    break;
                    }

                // after a couple of retries back off, and give up
                // once the lock timeout is exceeded
                if (cTries > 1)
                    {
                    if (cTries > m_configuration.getLockTimeout())
                        {
                        throw new RequestTimeoutException("Failed to " +
                              "obtain application ownership for the session with id=" + sId);
                        }
                    try
                        {
                        Thread.sleep(Math.min(1000, (cTries * 100)));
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
            fLocked = true;

        return fLocked;
        }

    /**
    * Release an application-wide session lock.
    *
    * @param sId  the session id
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
                if (aoInfo == null || aoInfo[0] != this)
                    {
                    // session is currently not owned or is owned by
                    // a different collection
                    throw new IllegalStateException("Attempt to release application "
                        + "ownership for the unowned session with id=" + sId);
                    }

                Integer IRefs  = (Integer) aoInfo[1];
                int     cRefs = IRefs.intValue();
                // The entry is removed on the last release. For example, two obtains leave {this,
                // 2}; the first release leaves {this, 1} and the second removes the entry.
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
    * Obtains an HttpSession thread-safe lock when thread locking is not
    * enforced. This method blocks until the lock is obtained.
    *
    * @param sId the session id on which the lock should be obtained
    *
    * @return <tt>true</tt> if the lock was obtained
    */
    protected boolean obtainThreadOwnership(String sId)
        {
        boolean fLocked = false;
        // When thread locking is enforced the thread already holds the owned-cache lock from
        // enter, so this returns false and callers skip the matching release.
        if (!isThreadLockingEnforced())
            {
            // block and wait for the session model to be acquired
            fLocked = getOwnedCache().lock(sId, -1L);
            }
        return fLocked;
        }

    /**
    * Releases an HttpSession thread-safe lock on the particular
    * session id.
    *
    * @param sId the session id on which the read/write lock
    *            should be released.
    */
    protected void releaseThreadOwnership(String sId)
        {
        getOwnedCache().unlock(sId);
        }

    /**
    * Specifies whether or not session collection should allow "local" session
    * attributes. If it is true then session collection uses preserve attributes cache
    * to store local, non-Serializable and modifiable values.
    *
    * @return <tt>true</tt> if session collection allows local attribute values
    */
    protected boolean isAllowLocalAttributes()
        {
        return m_configuration.isAllowLocalAttributes();
        }

    /**
    * Specifies whether or not session collection should enable suspect attributes
    * detection mechanism.
    *
    * @return <tt>true</tt> if session collection allows suspect attributes detection
    */
    protected boolean isEnableSuspectAttributes()
        {
        return m_configuration.isEnableSuspectAttributes();
        }

    /**
    * Specifies whether or not session collection should enable special optimization
    * for attribute listeners of certain types.
    *
    * @return <tt>true</tt> if the attribute listener optimization is enabled
    */
    protected boolean isEnableAttributeListenerOptimization()
        {
        return m_configuration.isEnableAttributeListenerOptimization();
        }

    /**
    * Specifies whether or not only Sessions owned locally are considered for
    * expiry. If this option is enabled and the configuration of the service
    * is incorrect Session expiry will be broken (orphaned Sessions will not
    * be cleaned up).
    *
    * @return <tt>true</tt> if session collection will only expire Sessions
    *         owned locally
    */
    protected boolean isAssumeLocality()
        {
        return m_configuration.isReaperAssumeLocality();
        }

    /**
    * Accessor for the length of generated session ids.
    *
    * @return the number of characters to use for generated session ids
    */
    public int getSessionIdLength()
        {
        return m_configuration.getSessionIdLength();
        }

    /**
    * The HttpSessionIdGenerator being used by this
    * AbstractHttpSessionCollection.
    *
    * @return the HttpSessionIdGenerator for this
    *         AbstractHttpSessionCollection
    */
    public HttpSessionIdGenerator getSessionIdGenerator()
        {
        return m_sessionIdGenerator;
        }

    /**
    * Generate a session ID.
    *
    * @return a session id
    */
    protected String generateSessionId()
        {
        return getSessionIdGenerator().generateSessionId(getSessionIdLength());
        }

    // ----- helper methods -------------------------------------------------

    /**
    * Instantiate an appropriate HttpSessionModel.
    *
    * @param session  the HttpSession used to request a new session model; may
    *                 be null
    * @param sId  the session id associated with the model
    *
    * @return a new AbstractHttpSessionModel
    */
    protected abstract AbstractHttpSessionModel instantiateModel(
                HttpSession session, String sId);

    /**
    * Get the owned AbstractHttpSessionModel.
    *
    * @param sId  the session id associated with the model
    *
    * @return the AbstractHttpSessionModel owned by the current thread
    *
    * @throws IllegalStateException unless the model has been entered by the
    *         current thread
    */
    protected AbstractHttpSessionModel getOwnedModel(String sId)
        {
        // Unlike get, an absent model is an error here too.
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)
                getOwnedCache().get(sId);
        if (model != null && model.isOwnedByThisThread())
            {
            return model;
            }
        throw new IllegalStateException("attempt to get session "
                + sId + " when it was not owned");
        }

    /**
    * Retrieve the appropriate AbstractHttpSessionModel, looking in the owned,
    * local and cluster caches in that order.
    *
    * @param sId  the session id associated with the model
    *
    * @return the AbstractHttpSessionModel, or <tt>null</tt> if not found
    */
    protected AbstractHttpSessionModel getModel(String sId)
        {
        AbstractHttpSessionModel model;

        // check first in the locally owned cache
        model = (AbstractHttpSessionModel) getOwnedCache().get(sId);

        if (model == null)
            {
            // the session might be a "local" one
            NamedCache cache = getLocalCache();
            if (cache != null)
                {
                model =(AbstractHttpSessionModel) cache.get(sId);
                }
            }

        if (model == null)
            {
            model = (AbstractHttpSessionModel) getClusterCache().get(sId);
            }
        return model;
        }

    /**
    * Helper method to place an object in a Map without
    * deserializing the replaced value for performance reasons
    *
    * @param map     the Map to operate on
    * @param oKey    the key of the object to put in the Map
    * @param oValue  the new value associated with the key
    */
    protected static void putBlind(Map map, Object oKey, Object oValue)
        {
        // putAll with a one-entry map returns nothing, so the previous value never has to be
        // deserialized, unlike put.
        Map mapPut = new LiteMap();
        mapPut.put(oKey, oValue);
        map.putAll(mapPut);
        }

    /**
    * Helper method to remove an object from a Map and ignore
    * any de-serialization of the removed value.
    *
    * @param map   the Map to operate on
    * @param oKey  the key of the object to remove from the Map
    */
    protected static void removeBlind(Map map, Object oKey)
        {
        if (map != null)
            {
            // keySet().remove returns only a boolean, so the removed value isn't deserialized. A
            // null map is tolerated because the local cache may be absent.
            map.keySet().remove(oKey);
            }
        }


    /**
    * Releases a cache used by this collection, ignoring any failure.
    *
    * @param cache  the cache to release; may be null
    */
    public void releaseCache(NamedCache cache)
        {
        try
            {
            // Failures are ignored so shutdown can release the remaining caches.
            if (cache != null)
                {
                cache.release();
                }
            }
        catch (Exception e) {}
        }


    // ----- statistics -----------------------------------------------------

    /**
    * @return the average lifetime (in seconds) of the destroyed session
    *         models since statistics were last reset
    */
    public int getAverageModelLifetime()
        {
        int cDeaths = m_cModelDeaths;
        // Zero deaths yields 0 instead of dividing by zero. For example, 3 deaths totalling 900
        // seconds give 300.
        return cDeaths == 0 ? 0 : (m_cModelSeconds / cDeaths);
        }

    /**
    * @return the average session model size
    */
    public int getAverageModelSize()
        {
        int cUpdates = m_cModelUpdates;
        return cUpdates == 0 ? 0 : (int) (m_cbModelTotalSize / cUpdates);
        }

    /**
    * @return the maximum session model size
    */
    public int getMaxModelSize()
        {
        int cUpdates = m_cModelUpdates;
        // Returns 0 with no updates, hiding the MAX_VALUE starting value of the minimum.
        return cUpdates == 0 ? 0 : m_cbModelMaxSize;
        }

    /**
    * @return the minimum session model size
    */
    public int getMinModelSize()
        {
        int cUpdates = m_cModelUpdates;
        return cUpdates == 0 ? 0 : m_cbModelMinSize;
        }

    /**
    * @return the number of session models destroyed
    */
    public int getModelDeaths()
        {
        return m_cModelDeaths;
        }

    /**
    * @return the number of session model updates
    */
    public int getModelUpdates()
        {
        return m_cModelUpdates;
        }

     /**
    * Reset session model statistics.
    */
    public void resetStatistics()
        {
        m_cModelDeaths      = 0;
        m_cModelUpdates     = 0;
        m_cModelSeconds     = 0;
        m_cbModelMaxSize    = 0;
        // MAX_VALUE makes the first update's size become the minimum.
        m_cbModelMinSize    = Integer.MAX_VALUE;
        m_cbModelTotalSize  = 0;
        }

    /**
    * Callback method invoked when a model update/serialization occurs.
    *
    * @param cb  the model size in number of bytes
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

        // The total is a long so large sums of sizes don't overflow.
        m_cbModelTotalSize += cb;

        m_cModelUpdates++;
        }

    // ----- inner class: BaseSessionExpiryFilterFactory --------------------

    class BaseSessionExpiryFilterFactory
            implements SessionExpiryFilterFactory
        {
        public Filter createSessionExpiryFilter(Filter baseFilter)
            {
            // Selects sessions whose extracted expiry time is before the cluster time at the
            // moment the filter is built.
            return new LessFilter(new SessionExpiryExtractor(),
                                  new Long(getCurrentTime()));
            }
        }
    // ----- inner class: LocalController -----------------------------------

    /**
    * Distribution controller that places the session storage
    * completely on the local machine.
    */
    public static class LocalController
            implements SessionDistributionController
        {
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
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            return false;
            }
        }

    // ----- inner class: DistributedController -----------------------------

    /**
    * Standard {@link SessionDistributionController} that places the entire
    * session storage in the distributed SessionCache.
    */
    public static class DistributedController
            implements SessionDistributionController
        {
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
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            return true;
            }
        }

    // ----- inner class: HybridController ----------------------------------

    /**
    * {@link SessionDistributionController} that distributes sessions but
    * keeps non-Serializable attributes local.
    */
    public static class HybridController
            implements SessionDistributionController
        {
        /**
        * Construct a session attribute distribution controller.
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
        public boolean isSessionAttributeDistributed(
                HttpSessionModel model, String sName)
            {
            AttributeHolder holder =
                (AttributeHolder) ((AbstractHttpSessionModel) model).getAttributeMap().get(sName);

            // if the attribute has yet to be initialized, or
            // is a Serializable attribute, keep it distributed
            if (holder == null)
                {
                return true;
                }

            Object oValue = holder.getInternalValue();

            if (oValue == null || oValue instanceof Serializable)
                {
                return true;
                }

            String sClass = oValue.getClass().getName();
            Set    setLocalClassNames = s_setLocalClassNames;
            // The unsynchronized check keeps the common path lock-free. add returns false when
            // another thread recorded the class first, so each class is logged at most once.
            if (!setLocalClassNames.contains(sClass))
                {
                synchronized (setLocalClassNames)
                    {
                    if (setLocalClassNames.add(sClass)
                        && CacheFactory.isLogEnabled(3))
                        {
                        CacheFactory.log("The session attribute with name \"" + sName
                            + "\" of type \"" + sClass
                            + "\" does not implement Serializable;"
                            + " this attribute will be kept local and"
                            + " future messages for this class will not be reported",
                            3);
                        }
                    }
                }

            // keep it local
            return false;
            }

        /**
        * Add a class that should be kept local.
        *
        * @param clz  a Class that should be kept local
        */
        public void addLocalClass(Class clz)
            {
            // A registered class is only kept out of the log; non-Serializable values are kept
            // local either way.
            s_setLocalClassNames.add(clz.getName());
            }

        private static Set s_setLocalClassNames = new SegmentedHashSet();
        }

    // ----- inner class: ApplicationScopeController -------------------------

    /**
    * Provides support for storage of session attributes using keys using
    * Application as namespace.
    *
    * @see #CTX_INIT_SCOPE_CONTROLLER_CLASS
    */
    public static class ApplicationScopeController
            implements HttpSessionCollection.AttributeScopeController
        {
        private String m_sApplication;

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
            // The application name is used as a prefix. For example, application "shop" and
            // attribute "cart" give "shop:cart"; a null or empty name on either side leaves the
            // attribute unchanged.
            return sApplication == null
                   || sApplication.length() == 0
                   || sAttribute == null
                   || sAttribute.length() == 0
                   ? sAttribute
                   : sApplication + ':' + sAttribute;
            }

        /**
        * {@inheritDoc}
        */
        public String extractAttributeName(String sAttribute)
            {
            String sApplication = m_sApplication;
            int ich;
            // The name is split at the first colon. "shop:cart" gives "cart", "admin:cart" gives
            // null because it belongs to another application, and "cart" is returned unchanged.
            return sApplication == null
                   || sApplication.length() == 0
                   || sAttribute == null
                   || (ich = sAttribute.indexOf(':')) == -1
                   ? sAttribute
                   : (sApplication.equals(sAttribute.substring(0, ich))
                       ?  sAttribute.substring(ich + 1)
                       : null);
            }
        }

    // ----- inner class: GlobalScopeController ------------------------------

    /**
    * Provides support for storage of session attributes as global entities
    * rather than local.
    *
    * @see #CTX_INIT_SCOPE_CONTROLLER_CLASS
    */
    public static class GlobalScopeController
            implements HttpSessionCollection.AttributeScopeController
        {
        /**
        * {@inheritDoc}
        */
        public void init(String sApplication)
            {
            // no action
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

    // ----- inner class: ExitAgent ---------------------------------------

    /**
    * Invocable that does the job of releasing session ownership
    * cluster-wide lock.
    */
    public static class ExitAgent
            extends AbstractInvocable
            implements ExternalizableLite
        {
        // ----- constructors -----------------------------------------------

        /**
        * Deserialization constructor.
        */
        public ExitAgent()
            {
            }

        /**
        * Construct a new ExitAgent that needs to release the session model
        * locked on other member(s) of the cluster.
        *
        * @param sId  the session id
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
            // Runs on the members asked to release the session, using that member's collection. A
            // member without an exit task for the id reports FALSE.
            NamedCache cache = getCollection().getStickyExitTaskCache();
            Invocable task =  (cache == null ? null
                    : (Invocable) cache.get(m_sId));
            if (task == null)
                {
                // the session is not stuck on this member
                setResult(Boolean.FALSE);
                }
            else
                {
                task.run();
                setResult(task.getResult());
                }
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
        * {@inheritDoc}
        */
        public void readExternal(DataInput in)
                throws IOException
            {
            // Fields are read in the order writeExternal writes them: id, then result.
            m_sId = in.readUTF();
            setResult(in.readBoolean());
            }

        /**
        * {@inheritDoc}
        */
        public void writeExternal(DataOutput out)
                throws IOException
            {
            out.writeUTF(m_sId);
            // Only a result identical to Boolean.TRUE is written as true; ExitTask produces its
            // result with Boolean.valueOf.
            out.writeBoolean(getResult() == Boolean.TRUE);
            }

        // ----- data members -----------------------------------------------

        /**
        * The session id.
        */
        private String m_sId;
        }

    // ----- inner class: ExitObserver --------------------------------------

    /**
    * {@link InvocationObserver} to mark the completion. It is
    * necessary to determine when it is safe to exit out of the token
    * request loop.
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
            // if one of the members released the session,
            // done waiting; the lock will be tried again next time around
            if (oResult instanceof Boolean && ((Boolean) oResult).booleanValue())
                {
                // One member reporting that the session was stuck there is enough to stop waiting.
                // The lock is then tried again.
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
            // Ends the wait once all members have answered. Failures and departures are only
            // waited out.
            setDone(true);
            }

        // ----- accessors --------------------------------------------------

        /**
        * Check whether all the requests have been satisfied.
        */
        public boolean isDone()
            {
            return m_fDone;
            }

        /**
        * Set the indicator of whether all the requests has been satisfied.
        */
        protected synchronized void setDone(boolean fDone)
            {
            // Waiters are notified only when the flag actually changes.
            if (m_fDone != fDone)
                {
                m_fDone = fDone;
                notifyAll();
                }
            }

        // ----- data members -----------------------------------------------

        /**
        * Done indicator. Used to notify the thread waiting for the
        * invocations to complete.
        */
        private boolean m_fDone;
        }

    // ----- inner class: ExitTask ------------------------------------------

    /**
    * This is a task to do a "stuck session check-in".
    */
    public static class ExitTask
        implements Invocable
        {
        /**
        * Constructs the ExitTask.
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
            // ExitTask is run directly by ExitAgent, never submitted to a service.
            throw new UnsupportedOperationException();
            }

        /**
        * {@inheritDoc}
        */
        public Object getResult()
            {
            return Boolean.valueOf(m_fResult);
            }

        /**
        * Check the session out of this member.
        */
        public void run()
            {
            // release the stuck session without waiting for the owned lock
            m_fResult = AbstractHttpSessionCollection.getCollection().
                    releaseStuckSession(m_sId, false);
            }

        /**
        * The session id.
        */
        private String m_sId;

        /**
        * Field that contains the result of a "check-in" task.
        */
        private boolean m_fResult;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The configuration XML.
    */
    private XmlElement m_xmlConfig;

    /**
    * The collection of registered HttpSessionListeners.
    */
    private Listeners m_listenersLifecycle = new Listeners();

    /**
    * The collection of registered HttpSessionAttributeListeners.
    */
    private Listeners m_listenersAttributes = new Listeners();

    /**
    * Cached reference to the Cluster.
    */
    private Cluster m_cluster;

    /**
    * Whether local time is used because the cluster cache is a remote cache.
    */
    private boolean m_fLocalTime;

    /**
    * The cache used to store data about sessions that are "stuck" (sticky)
    * on this member.
    */
    private NamedCache m_cacheStuckHere;

    /**
    * The cache constaining "Exit tasks" that are used to release
    * the session locally from a "stuck" session.
    */
    private NamedCache m_cacheStickyExitTask;

    /**
    * The cache used to track application ownership of sessions.
    */
    private NamedCache m_cacheAppControl;

    /**
    * Reference to the Invocation service for the ownership management.
    */
    private InvocationService m_serviceOwnershipManagement;

    /**
    * The cache of active sessions.
    */
    private NamedCache m_cacheActive =
        new WrapperNamedCache(new SegmentedConcurrentMap(), "active-sessions");

    /**
    * The HttpSessionModel storage for sessions this member has
    * exclusive ownership of.
    */
    private NamedCache m_cacheOwned =
        new WrapperNamedCache(new SegmentedConcurrentMap(), "owned-session-models");

    /**
    * The Cluster cache for the sessions
    */
    private NamedCache m_cacheCluster;

    /**
    * The Death Certs cache
    */
    private NamedCache m_cacheDeathCerts;

    /**
    * The distribution controller being uesed by this collection.
    */
    private SessionDistributionController m_distcontroller;

    /**
    * The scope controller being used by this collection.
    */
    private AttributeScopeController m_scopecontroller;

    /**
    * The cache used to store data about non-distributed sessions. May be
    * null when no distribution controller is configured.
    */
    private NamedCache m_cacheLocal;

    /**
    * The local attributes cache.
    */
    private NamedCache m_cacheLocalAttributes;

    /**
    * The generator of session ids.
    */
    private HttpSessionIdGenerator m_sessionIdGenerator;

    /**
    * Number of models that have died.
    */
    private int m_cModelDeaths;

    /**
    * Number of model updates.
    */
    private int m_cModelUpdates;

    /**
    * Total number of seconds that destroyed models were alive.
    */
    private int m_cModelSeconds;

    /**
    * Maximum model size, in bytes.
    */
    private int m_cbModelMaxSize;

    /**
    * Minimum model size, in bytes.
    */
    private int m_cbModelMinSize = Integer.MAX_VALUE;

    /**
    * Total model sizes (used to calculate average).
    */
    private long m_cbModelTotalSize;

    /**
    * Configuration of the SessionCollection.
    */
    private HttpSessionCollectionConfiguration m_configuration;

    // ----- static data members --------------------------------------------

    private static AbstractHttpSessionCollection s_collection;
    private static boolean s_fWarnNotDistService;

    private List<SessionExpiryFilterFactory> m_expiryFilterFactories = new ArrayList<SessionExpiryFilterFactory>();
    }
