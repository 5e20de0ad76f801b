package com.tangosol.coherence.servlet;

import com.tangosol.coherence.servlet.api23.HttpServletRequestWrapper;
import com.tangosol.coherence.servlet.api23.HttpSessionImpl;
import com.tangosol.coherence.servlet.commonj.WorkManager;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.InvocationService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.ServiceInfo;
import com.tangosol.net.cache.WrapperNamedCache;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.run.xml.SimpleElement;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.FilterEnumerator;
import com.tangosol.util.Listeners;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionListener;

/**
 * Joins the session collection to a servlet context: one helper per context (a context
 * attribute), created by a Factory. It wraps the context, the configs and the requests, reads
 * and writes the session id (cookie or URL), hands out the HttpSession objects of the
 * collection, holds a request's session from its first use to the end of the request, and
 * passes the context's events to the application listeners.
 */
public class SessionHelper
        extends Base
    {
    // ----- constructors ---------------------------------------------------

    public SessionHelper(Factory factory, ServletContext ctx)
        {
        azzert(factory != null && ctx != null);
        m_factory = factory;
        m_ctxOrig = ctx;
        m_ctx     = (ServletContext) Proxy.newProxyInstance(SessionHelper.class.getClassLoader(),
                new Class[] {ServletContext.class}, new ContextHandler(ctx));
        }

    /**
     * Read the configuration from the context's "coherence-" init parameters (a system property
     * of the same name with dots for dashes overrides one) and create the session collection.
     */
    protected void configure(int nVersionMajor, int nVersionMinor)
        {
        ServletContext ctx = m_ctxOrig;
        XmlElement     xml = new SimpleElement("coherence-web");
        for (Enumeration enmr = ctx.getInitParameterNames(); enmr.hasMoreElements(); )
            {
            String sName = (String) enmr.nextElement();
            if (sName.startsWith(PREFIX))
                {
                xml.ensureElement(sName).setString(ctx.getInitParameter(sName));
                }
            }
        for (Iterator iter = System.getProperties().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            String    sProp = String.valueOf(entry.getKey());
            if (sProp.startsWith("coherence."))
                {
                xml.ensureElement(sProp.replace('.', '-')).setString(String.valueOf(entry.getValue()));
                }
            }

        ConfigurationImpl config = new ConfigurationImpl.XmlElementBuilder(
                CacheFactory.getConfigurableCacheFactory()).setXmlElement(xml)
                .setVersionMajor(nVersionMajor).setVersionMinor(nVersionMinor).build();
        m_config = config;

        String sClass = config.getHttpSessionCollectionClassName();
        AbstractHttpSessionCollection collection;
        try
            {
            collection = (AbstractHttpSessionCollection) Class.forName(sClass).newInstance();
            }
        catch (Exception e)
            {
            throw ensureRuntimeException(e, "Unable to instantiate the session collection class \""
                    + sClass + '"');
            }
        collection.setConfig(xml);
        m_collection = collection;
        m_daemon     = new SessionReaperDaemon();
        m_daemon.start();

        CacheFactory.log(PRODUCT_BANNER + ": configured " + ctx.getServletContextName()
                + " (Servlet API " + nVersionMajor + '.' + nVersionMinor + ", "
                + ClassHelper.getSimpleName(collection.getClass()) + "):" + config, 3);
        }

    // ----- helper lookup (static) ----------------------------------------

    /**
     * Obtain the SessionHelper of the context, creating it (through the Factory that fits the
     * context) on first use.
     */
    public static SessionHelper ensureSessionHelper(ServletContext ctx)
        {
        azzert(ctx != null);
        SessionHelper helper = (SessionHelper) ctx.getAttribute(ATTR_HELPER);
        if (helper == null)
            {
            synchronized (SessionHelper.class)
                {
                helper = (SessionHelper) ctx.getAttribute(ATTR_HELPER);
                if (helper == null)
                    {
                    int nMajor = ctx.getMajorVersion();
                    int nMinor = ctx.getMinorVersion();
                    String  sServer = String.valueOf(ctx.getServerInfo());
                    Factory factory = sServer.startsWith("Apache Tomcat/6.")
                            ? new com.tangosol.coherence.servlet.tomcat60.DefaultFactory()
                            : sServer.startsWith("Apache Tomcat/5.5")
                            ? new com.tangosol.coherence.servlet.tomcat55.DefaultFactory()
                            : nMajor > 2 || nMinor >= 5
                            ? new com.tangosol.coherence.servlet.api25.DefaultFactory()
                            : new com.tangosol.coherence.servlet.api24.DefaultFactory();
                    // the WebLogic and WebSphere cookie helpers, created as the Tomcat factories
                    // create theirs, with the factory of the servlet version
                    helper = sServer.startsWith("WebLogic Server 8.1")
                            ? new com.tangosol.coherence.servlet.weblogic81.CookieHelper(factory, ctx)
                            : sServer.startsWith("IBM WebSphere Application Server/5.1")
                            ? new com.tangosol.coherence.servlet.websphere51.CookieHelper(factory, ctx)
                            : sServer.startsWith("IBM WebSphere Application Server/6.0")
                            ? new com.tangosol.coherence.servlet.websphere60.CookieHelper(factory, ctx)
                            : null;
                    if (helper == null)
                        {
                        helper = factory.instantiateSessionHelper(ctx);
                        }
                    else
                        {
                        factory.setServletContext(ctx);
                        factory.setSessionHelper(helper);
                        }
                    helper.configure(nMajor, nMinor);
                    ctx.setAttribute(ATTR_HELPER, helper);
                    }
                }
            }
        return helper;
        }

    /**
     * Obtain the wrapper of the context that the application and its listeners see.
     */
    public static ServletContext ensureWrappedServletContext(ServletContext ctx)
        {
        return Proxy.isProxyClass(ctx.getClass())
                && Proxy.getInvocationHandler(ctx) instanceof ContextHandler
                ? ctx : ensureSessionHelper(ctx).getServletContext();
        }

    // ----- context life cycle ----------------------------------------------

    public void contextInitialized()
        {
        CacheFactory.log(PRODUCT_BANNER + ": context initialized: "
                + m_ctxOrig.getServletContextName(), 3);
        }

    public void contextDestroyed()
        {
        try
            {
            shutdown();
            }
        finally
            {
            m_ctxOrig.removeAttribute(ATTR_HELPER);
            CacheFactory.log(PRODUCT_BANNER + ": context destroyed: "
                    + m_ctxOrig.getServletContextName(), 3);
            }
        }

    protected void shutdown()
        {
        SessionReaperDaemon daemon = m_daemon;
        if (daemon != null)
            {
            daemon.stop();
            }
        Timer timer = m_timer;
        if (timer != null)
            {
            timer.cancel();
            }
        getHttpSessionCollection().shutdown();
        }

    // ----- listeners -------------------------------------------------------

    public Listeners getListeners()
        {
        return m_listeners;
        }

    /**
     * Set the application listeners; the session and session attribute listeners among them are
     * registered with the session collection.
     */
    public void setListeners(Listeners listeners)
        {
        HttpSessionCollection collection = getHttpSessionCollection();
        EventListener[] aOld = m_listeners.listeners();
        for (int i = 0; i < aOld.length; ++i)
            {
            if (aOld[i] instanceof HttpSessionListener)
                {
                collection.removeHttpSessionListener((HttpSessionListener) aOld[i]);
                }
            if (aOld[i] instanceof HttpSessionAttributeListener)
                {
                collection.removeHttpSessionAttributeListener((HttpSessionAttributeListener) aOld[i]);
                }
            }
        EventListener[] aNew = listeners.listeners();
        for (int i = 0; i < aNew.length; ++i)
            {
            if (aNew[i] instanceof HttpSessionListener)
                {
                collection.addHttpSessionListener((HttpSessionListener) aNew[i]);
                }
            if (aNew[i] instanceof HttpSessionAttributeListener)
                {
                collection.addHttpSessionAttributeListener((HttpSessionAttributeListener) aNew[i]);
                }
            }
        m_listeners = listeners;
        }

    /**
     * Pass a context attribute event (1 added, 2 removed, 3 replaced) to the application's
     * ServletContextAttributeListeners, with the wrapped context as its source.
     */
    public void dispatchAttributeEvent(int nEvent, ServletContextAttributeEvent evt)
        {
        EventListener[] alistener = getListeners().listeners();
        ServletContextAttributeEvent evtWrapped = null;
        for (int i = 0, c = alistener.length; i < c; ++i)
            {
            if (alistener[i] instanceof ServletContextAttributeListener)
                {
                ServletContextAttributeListener listener = (ServletContextAttributeListener) alistener[i];
                if (evtWrapped == null)
                    {
                    evtWrapped = new ServletContextAttributeEvent(getServletContext(),
                            evt.getName(), evt.getValue());
                    }
                try
                    {
                    switch (nEvent)
                        {
                        case 1:
                            listener.attributeAdded(evtWrapped);
                            break;
                        case 2:
                            listener.attributeRemoved(evtWrapped);
                            break;
                        case 3:
                            listener.attributeReplaced(evtWrapped);
                            break;
                        }
                    }
                catch (EventDeathException e)
                    {
                    break;
                    }
                catch (RuntimeException e)
                    {
                    logEventException(e, "ServletContextAttributeListener(" + evt.getName() + ')', !isStrict());
                    if (isStrict())
                        {
                        throw e;
                        }
                    }
                }
            }
        }

    // ----- wrapping --------------------------------------------------------

    /**
     * Wrap the config so that the servlet sees the wrapped context.
     */
    public ServletConfig wrapServletConfig(final ServletConfig cfg)
        {
        return new ServletConfig()
            {
            public String getServletName()
                {
                return cfg.getServletName();
                }

            public ServletContext getServletContext()
                {
                return SessionHelper.this.getServletContext();
                }

            public String getInitParameter(String sName)
                {
                return cfg.getInitParameter(sName);
                }

            public Enumeration getInitParameterNames()
                {
                return cfg.getInitParameterNames();
                }
            };
        }

    /**
     * Wrap an HTTP request so that its sessions come from the session collection; the requested
     * session id is read from the cookie, else from the URL.
     */
    public ServletRequest wrapServletRequest(ServletRequest req, ServletResponse res)
        {
        if (!(req instanceof HttpServletRequest) || req instanceof HttpServletRequestWrapper)
            {
            return req;
            }
        HttpServletRequest reqHttp = (HttpServletRequest) req;
        String  sId     = null;
        boolean fCookie = false;
        boolean fUrl    = false;
        if (isSessionIdCookieEnabled())
            {
            sId     = decodeCookie(reqHttp);
            fCookie = sId != null;
            }
        if (sId == null && m_config.isSessionIdEncodingEnabled())
            {
            sId  = decodeUrl(reqHttp);
            fUrl = sId != null;
            }
        return m_factory.instantiateHttpServletRequestWrapper(this, reqHttp,
                (HttpServletResponse) res, sId, fCookie, fUrl);
        }

    /**
     * The container's own request under any wrappers.
     */
    public ServletRequest unwrapServletRequest(ServletRequest req)
        {
        while (req instanceof ServletRequestWrapper)
            {
            req = ((ServletRequestWrapper) req).getRequest();
            }
        return req;
        }

    /**
     * Start the service of a request: wrap the request and the response, and count the nested
     * service calls of the request.
     */
    public RequestContext preService(ServletRequest req, ServletResponse res)
        {
        HttpServletRequest reqWrapped = (HttpServletRequest) wrapServletRequest(req, res);
        HttpServletResponse resWrapped = (HttpServletResponse) res;
        if (m_config.isSessionIdEncodingEnabled() && !m_config.isUseDefaultSessionIdEncoding())
            {
            resWrapped = new UrlEncodingResponse(resWrapped, reqWrapped);
            }
        RequestContext ctx = new HttpRequestContext(this, reqWrapped, resWrapped);
        ctx.incReferenceCount();
        return ctx;
        }

    /**
     * End the service of a request: after the outermost call, the request's session is flushed to
     * the collection and released.
     */
    public void postService(RequestContext ctx)
        {
        if (ctx.decReferenceCount() == 0)
            {
            ServletRequest req     = unwrapServletRequest(ctx.getServletRequest());
            HttpSession    session = getHttpSession(req);
            if (session != null)
                {
                setHttpSession(req, null);
                releaseHttpSession(session.getId(), true);
                }
            }
        }

    // ----- sessions --------------------------------------------------------

    /**
     * Create a new session (held for the current request) and tell the session listeners.
     */
    public HttpSession createHttpSession()
        {
        HttpSessionCollection collection = getHttpSessionCollection();
        HttpSession session = m_factory.instantiateHttpSession(this, collection);
        collection.postCreate(session);
        return session;
        }

    /**
     * Obtain the session of an existing id, taking (and touching) it for the current request if
     * it is not held yet; null if the collection does not have it.
     */
    public HttpSession ensureHttpSession(String sId)
        {
        HttpSessionCollection collection = getHttpSessionCollection();
        if (!collection.isOwned(sId))
            {
            if (!collection.enter(sId, true))
                {
                return null;
                }
            HttpSessionModel model = collection.get(sId);
            if (model == null)
                {
                collection.exit(sId);
                return null;
                }
            model.touch();
            }
        HttpSessionModel model   = collection.get(sId);
        HttpSession      session = model instanceof AbstractHttpSessionModel
                ? ((AbstractHttpSessionModel) model).getHttpSession() : null;
        return session == null ? m_factory.instantiateHttpSession(this, collection, sId) : session;
        }

    /**
     * The session already bound to the request, or null.
     */
    public HttpSession getHttpSession(ServletRequest req)
        {
        return (HttpSession) unwrapServletRequest(req).getAttribute(ATTR_SESSION);
        }

    public void setHttpSession(ServletRequest req, HttpSession session)
        {
        req = unwrapServletRequest(req);
        if (session == null)
            {
            req.removeAttribute(ATTR_SESSION);
            }
        else
            {
            req.setAttribute(ATTR_SESSION, session);
            }
        }

    /**
     * A session used outside of a request: hold it for a while (the "contextless" retain time),
     * then flush and release it, so that the changes made through it are kept.
     */
    public void requestAsyncOwnership(final String sId)
        {
        HttpSessionCollection collection = getHttpSessionCollection();
        if (!collection.enter(sId, true))
            {
            return;
            }
        synchronized (this)
            {
            if (m_timer == null)
                {
                m_timer = new Timer("SessionHelper retain", true);
                }
            m_timer.schedule(new TimerTask()
                {
                public void run()
                    {
                    try
                        {
                        releaseHttpSession(sId, false);
                        }
                    catch (RuntimeException e)
                        {
                        CacheFactory.log("Failed to release session " + sId + ": "
                                + getStackTrace(e), 2);
                        }
                    }
                }, Math.max(0, m_config.getAsyncExitDelayMillis()));
            }
        }

    /**
     * Flush a held session to the collection and release this hold on it.
     */
    protected void releaseHttpSession(String sId, boolean fReturned)
        {
        HttpSessionCollection collection = getHttpSessionCollection();
        if (collection.isOwned(sId))
            {
            try
                {
                HttpSessionModel model = collection.get(sId);
                if (model != null && model.isUsable())
                    {
                    if (fReturned)
                        {
                        model.sessionReturned();
                        }
                    collection.flush(sId);
                    }
                }
            finally
                {
                if (collection.isOwned(sId))
                    {
                    collection.exit(sId);
                    }
                }
            }
        }

    /**
     * The session context of the deprecated API: it enumerates no session.
     */
    public HttpSessionContext getHttpSessionContext()
        {
        return m_config.isSessionContextEnabled() ? new HttpSessionContext()
            {
            public HttpSession getSession(String sId)
                {
                return null;
                }

            public Enumeration getIds()
                {
                return Collections.enumeration(Collections.EMPTY_LIST);
                }
            } : null;
        }

    // ----- session id: cookie and URL --------------------------------------

    /**
     * The session id of the request's session cookie (without the affinity token), or null.
     */
    public String decodeCookie(HttpServletRequest req)
        {
        String sValue = getCookieValue(req);
        String sToken = m_config.getSessionIdAffinityToken();
        if (sValue != null && sToken != null && sValue.endsWith(sToken))
            {
            sValue = sValue.substring(0, sValue.length() - sToken.length());
            }
        return sValue == null || sValue.length() == 0 ? null : sValue;
        }

    /**
     * Send the session cookie (the id with the affinity token) unless the request already
     * carries it or it was already sent with this response.
     */
    public void encodeCookie(HttpServletRequest req, HttpServletResponse res, String sId, boolean fNew)
        {
        if (res == null)
            {
            return;
            }
        SessionHelperConfiguration config = m_config;
        String sToken = config.getSessionIdAffinityToken();
        String sValue = sToken == null ? sId : sId + sToken;
        ServletRequest reqOrig = unwrapServletRequest(req);
        if (sValue.equals(reqOrig.getAttribute(ATTR_COOKIE))
                || !fNew && sValue.equals(getCookieValue(req)))
            {
            return;
            }
        Cookie cookie = new Cookie(config.getSessionIdCookieName(), sValue);
        String sPath  = config.getSessionIdCookiePath();
        if (sPath == null)
            {
            sPath = req.getContextPath();
            sPath = sPath == null || sPath.length() == 0 ? "/" : sPath;
            }
        cookie.setPath(sPath);
        if (config.getSessionIdCookieDomain() != null)
            {
            cookie.setDomain(config.getSessionIdCookieDomain());
            }
        cookie.setMaxAge(config.getSessionIdCookieMaxAgeSeconds());
        cookie.setSecure(config.isSessionIdCookieSecure());
        res.addCookie(cookie);
        reqOrig.setAttribute(ATTR_COOKIE, sValue);
        }

    /**
     * The session id encoded in the request's URL, or null.
     */
    public String decodeUrl(HttpServletRequest req)
        {
        if (m_config.isUseDefaultSessionIdDecoding() && req.isRequestedSessionIdFromURL())
            {
            return req.getRequestedSessionId();
            }
        return decodeUri(req.getRequestURI());
        }

    /**
     * The value of the ";name=" path parameter of a URI, or null.
     */
    public String decodeUri(String sUri)
        {
        String sKey = ';' + m_config.getSessionIdEncodingName() + '=';
        int    of   = sUri == null ? -1 : sUri.indexOf(sKey);
        if (of < 0)
            {
            return null;
            }
        of += sKey.length();
        int ofEnd = of;
        while (ofEnd < sUri.length() && ";?#/".indexOf(sUri.charAt(ofEnd)) < 0)
            {
            ++ofEnd;
            }
        return ofEnd > of ? sUri.substring(of, ofEnd) : null;
        }

    /**
     * Add the session id to a URL as the ";name=" path parameter.
     */
    protected String encodeUrl(String sUrl, String sId)
        {
        int of = sUrl.length();
        for (int i = 0; i < 2; ++i)
            {
            int ofCh = sUrl.indexOf("?#".charAt(i));
            if (ofCh >= 0 && ofCh < of)
                {
                of = ofCh;
                }
            }
        return sUrl.substring(0, of) + ';' + m_config.getSessionIdEncodingName() + '=' + sId
                + sUrl.substring(of);
        }

    protected String getCookieValue(HttpServletRequest req)
        {
        Cookie[] acookie = req.getCookies();
        String   sName   = m_config.getSessionIdCookieName();
        for (int i = 0, c = acookie == null ? 0 : acookie.length; i < c; ++i)
            {
            if (acookie[i].getName().equals(sName))
                {
                return acookie[i].getValue();
                }
            }
        return null;
        }

    // ----- accessors -------------------------------------------------------

    /**
     * The time between the starts of two reaping cycles.
     */
    public long getDaemonCycleMillis()
        {
        return Math.max(1, m_config.getReaperCycleSeconds()) * 1000L;
        }

    public SessionReaperDaemon getSessionReaperDaemon()
        {
        return m_daemon;
        }

    /**
     * Drop what this server still holds of a session that is gone (reaped).
     */
    public void killSession(String sId)
        {
        AbstractHttpSessionCollection.removeBlind(m_collection.getOwnedCache(), sId);
        }

    /**
     * The cache shared by the members that registers each member's server id (the session
     * management cache).
     */
    public NamedCache getConfigurationCache()
        {
        return getCache(m_config.getManagementCacheName());
        }

    public Factory getFactory()
        {
        return m_factory;
        }

    /**
     * The wrapped context, which the application sees.
     */
    public ServletContext getServletContext()
        {
        return m_ctx;
        }

    /**
     * The container's context, which the wrapper of getServletContext() wraps.
     */
    public ServletContext getWrappedServletContext()
        {
        return m_ctxOrig;
        }

    public HttpSessionCollection getHttpSessionCollection()
        {
        return m_collection;
        }

    public boolean isSessionIdCookieEnabled()
        {
        return m_config.isSessionIdCookieEnabled();
        }

    public boolean isStrict()
        {
        return m_config.isStrict();
        }

    public String toString()
        {
        return "SessionHelper\n" + indentString("ServletContext=" + m_ctxOrig.getServletContextName()
                + "\nConfiguration=" + m_config + "\nCollection=" + m_collection, "  ");
        }

    // ----- static helpers --------------------------------------------------

    /**
     * The cache of the given name from the cache configuration.
     */
    public static NamedCache getCache(String sName)
        {
        NamedCache cache = CacheFactory.getCache(sName, SessionHelper.class.getClassLoader());
        // a cache held in this process (a local scheme) has no service; it is given the local
        // one, whose time is this process's
        return cache.getCacheService() != null ? cache : new WrapperNamedCache(cache, sName)
            {
            public CacheService getCacheService()
                {
                return LOCAL_SERVICE;
                }
            };
        }

    /**
     * The invocation service of the given name from the cache configuration.
     */
    public static InvocationService getInvocationService(String sName)
        {
        return (InvocationService) CacheFactory.getConfigurableCacheFactory().ensureService(sName);
        }

    /**
     * Log an exception thrown by an application listener.
     */
    public static void logEventException(Throwable e, String sCall, boolean fContinue)
        {
        CacheFactory.log("An exception was thrown by an application listener in " + sCall
                + (fContinue ? " (continuing)" : " (rethrowing)") + ":\n" + getStackTrace(e), 2);
        }

    public static String formatListeners(Listeners listeners)
        {
        StringBuilder sb = new StringBuilder();
        EventListener[] a = listeners == null ? new EventListener[0] : listeners.listeners();
        for (int i = 0; i < a.length; ++i)
            {
            sb.append(i == 0 ? "" : "\n").append(a[i].getClass().getName());
            }
        return sb.toString();
        }

    public static String formatCacheName(NamedCache cache)
        {
        return cache == null ? "none" : cache.getCacheName();
        }

    public static String formatMapKeys(Map map)
        {
        return map == null ? "none" : String.valueOf(map.keySet());
        }

    // ----- inner class: Factory --------------------------------------------

    /**
     * Creates the helper of a context and the container-specific objects it hands out.
     */
    public abstract static class Factory
            extends Base
        {
        public abstract SessionHelper instantiateSessionHelper(ServletContext ctx);

        public HttpSession instantiateHttpSession(SessionHelper helper, HttpSessionCollection collection)
            {
            return new HttpSessionImpl(helper, collection);
            }

        public HttpSession instantiateHttpSession(SessionHelper helper,
                HttpSessionCollection collection, String sId)
            {
            return new HttpSessionImpl(helper, collection, sId);
            }

        public HttpServletRequest instantiateHttpServletRequestWrapper(SessionHelper helper,
                HttpServletRequest req, HttpServletResponse res, String sId, boolean fCookie, boolean fUrl)
            {
            return new HttpServletRequestWrapper(helper, req, res, sId, fCookie, fUrl);
            }

        public ServletContext getServletContext()
            {
            return m_ctx;
            }

        protected void setServletContext(ServletContext ctx)
            {
            m_ctx = ctx;
            }

        public SessionHelper getSessionHelper()
            {
            return m_helper;
            }

        protected void setSessionHelper(SessionHelper helper)
            {
            m_helper = helper;
            }

        protected String getDescription()
            {
            return "ServletContext=" + (m_ctx == null ? "null" : m_ctx.getServletContextName())
                 + "\nSessionHelper" + (m_helper == null ? "==null" : "!=null");
            }

        private ServletContext m_ctx;
        private SessionHelper  m_helper;
        }

    // ----- inner class: SessionReaperDaemon ---------------------------------

    /**
     * Invalidates the expired sessions: one thread runs a reaping cycle every cycle period (the
     * incremental task, which checks the sessions in chunks, or the parallel task, which checks
     * them on the pool of a work manager).
     */
    public class SessionReaperDaemon
            extends Base
        {
        /**
         * Start the daemon's thread (and the work manager of the parallel task), and schedule
         * the first cycle.
         */
        protected void start()
            {
            SessionHelperConfiguration config = m_config;
            m_executor = new ScheduledThreadPoolExecutor(1, r ->
                {
                Thread thread = new Thread(r, "SessionReaper");
                thread.setDaemon(true);
                thread.setPriority(config.getReaperPriority());
                return thread;
                });
            if (config.isReapingParallel())
                {
                m_workManager = new WorkManager("SessionReaperWorker", config.getDaemonMinThreads(),
                        config.getDaemonMaxThreads(), config.getDaemonQueueSize());
                }
            scheduleTask(instantiateStartReapingTask(), getSafeTimeMillis() + getDaemonCycleMillis());
            }

        /**
         * The task that starts a reaping cycle over the ids of the sessions this server reaps.
         */
        public Runnable instantiateStartReapingTask()
            {
            return () ->
                {
                Iterator iterIds = getHttpSessionCollection().iterateLocalIds();
                Runnable task    = m_workManager == null
                        ? new IncrementalReapTask(SessionHelper.this, m_statistics, iterIds, m_cEstimated)
                        : new ParallelReapTask(SessionHelper.this, m_statistics, iterIds, m_workManager);
                task.run();
                };
            }

        /**
         * Run the task on the daemon's thread at the given time.
         */
        public void scheduleTask(Runnable task, long ldt)
            {
            ScheduledThreadPoolExecutor executor = m_executor;
            if (executor != null && !executor.isShutdown())
                {
                executor.schedule(task, Math.max(0L, ldt - getSafeTimeMillis()), TimeUnit.MILLISECONDS);
                }
            }

        public void setEstimatedReaperSessionCount(int cSessions)
            {
            m_cEstimated = cSessions;
            }

        protected void stop()
            {
            if (m_executor != null)
                {
                m_executor.shutdownNow();
                }
            if (m_workManager != null)
                {
                m_workManager.shutdown();
                }
            }

        private ScheduledThreadPoolExecutor m_executor;
        private final SessionReaperStatistics m_statistics = new SessionReaperStatistics();
        private WorkManager m_workManager;
        private volatile int m_cEstimated;
        }

    // ----- inner class: ContextHandler --------------------------------------

    /**
     * The wrapped context: the container's, with the internal attribute names hidden.
     */
    protected static class ContextHandler
            implements InvocationHandler
        {
        protected ContextHandler(ServletContext ctx)
            {
            m_ctx = ctx;
            }

        public Object invoke(Object proxy, Method method, Object[] aoArg)
                throws Throwable
            {
            String sName = method.getName();
            if (sName.equals("getAttributeNames"))
                {
                return new FilterEnumerator(m_ctx.getAttributeNames(), NAME_FILTER);
                }
            if (sName.equals("equals"))
                {
                return Boolean.valueOf(proxy == aoArg[0]);
                }
            if (sName.equals("hashCode"))
                {
                return Integer.valueOf(System.identityHashCode(proxy));
                }
            if (sName.equals("toString"))
                {
                return "ServletContext wrapper of " + m_ctx;
                }
            try
                {
                return method.invoke(m_ctx, aoArg);
                }
            catch (InvocationTargetException e)
                {
                throw e.getTargetException();
                }
            }

        private final ServletContext m_ctx;
        }

    // ----- inner class: UrlEncodingResponse ---------------------------------

    /**
     * A response that encodes the id of the request's session in the URLs it is given.
     */
    protected class UrlEncodingResponse
            extends HttpServletResponseWrapper
        {
        protected UrlEncodingResponse(HttpServletResponse res, HttpServletRequest req)
            {
            super(res);
            m_req = req;
            }

        public String encodeURL(String sUrl)
            {
            HttpSession session = m_req.getSession(false);
            return session == null || sUrl == null ? sUrl
                    : SessionHelper.this.encodeUrl(sUrl, session.getId());
            }

        public String encodeRedirectURL(String sUrl)
            {
            return encodeURL(sUrl);
            }

        private final HttpServletRequest m_req;
        }

    // ----- constants and data members ---------------------------------------

    /**
     * The name shown in the log and the servlet info.
     */
    public static final String PRODUCT_BANNER = "Clustered HTTP Session Management";

    /**
     * Passes the attribute names that the application sees: all but the internal ones.
     */
    public static final Filter NAME_FILTER = new Filter()
        {
        public boolean evaluate(Object o)
            {
            return o instanceof String && !((String) o).startsWith(PREFIX);
            }
        };

    /**
     * The service of the caches held in this process.
     */
    private static final CacheService LOCAL_SERVICE = (CacheService) Proxy.newProxyInstance(
            SessionHelper.class.getClassLoader(), new Class[] {CacheService.class}, (p, m, a) ->
        {
        switch (m.getName())
            {
            case "getCluster":
                return Proxy.newProxyInstance(SessionHelper.class.getClassLoader(),
                        new Class[] {Cluster.class}, (p2, m2, a2) ->
                            m2.getName().equals("getTimeMillis") ? (Object) getSafeTimeMillis() : null);
            case "getInfo":
                return Proxy.newProxyInstance(SessionHelper.class.getClassLoader(),
                        new Class[] {ServiceInfo.class}, (p2, m2, a2) ->
                            m2.getName().equals("getServiceType") || m2.getName().equals("getServiceName")
                                ? "LocalCache" : null);
            case "toString":
                return "LocalCacheService";
            default:
                throw new UnsupportedOperationException(m.getName());
            }
        });

    /**
     * The prefix of the configuration parameters and of the internal attribute names.
     */
    private static final String PREFIX = "coherence-";

    private static final String ATTR_HELPER  = "coherence-session-helper";
    private static final String ATTR_SESSION = "coherence-session";
    private static final String ATTR_COOKIE  = "coherence-session-cookie";

    private final Factory        m_factory;
    private final ServletContext m_ctxOrig;
    private final ServletContext m_ctx;
    private SessionHelperConfiguration m_config;
    private AbstractHttpSessionCollection m_collection;
    private Listeners m_listeners = new Listeners();
    private Timer m_timer;
    private SessionReaperDaemon m_daemon;
    }
