package com.tangosol.coherence.servlet.api23;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.Base;
import com.tangosol.util.Listeners;

import java.util.EventListener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * ServletContextListenerImpl supports both initialization and cleanup. It
 * performs basic initialization and cleanup using the SessionHelper API, and
 * dispatches the context events to the application ServletContextListeners.
 * On initialization the listeners are notified after the basic
 * initialization; on destruction they are notified in reverse order before
 * the basic cleanup.
 * <p>
 * The application listeners are configured by the "coherence-eventlisteners"
 * context parameter, a comma separated list of listener class names. Each
 * class must declare a public no arg constructor.
 */
public class ServletContextListenerImpl
        extends Base
        implements ServletContextListener {
    // ----- ServletContextListener interface -------------------------------

    /**
     * {@inheritDoc}
     */
    public void contextInitialized(ServletContextEvent evt) {
        Exception    eFirst = null;
        ServletContext ctx  = getServletContext();

        // init() runs only if no context is cached yet. Its first instantiation error is held back
        // and thrown only after default initialization and every listener have run.
        if (ctx == null) {
            eFirst = init(evt);
            ctx    = getServletContext();
            azzert(ctx != null);
        }

        // default initialization
        getSessionHelper().contextInitialized();

        // listener initialization
        Listeners listeners = getListeners();
        if (!listeners.isEmpty()) {
            // Listeners get a new event built on the wrapped context, not the container's event.
            ServletContextEvent evtWrapped = new ServletContextEvent(ctx);
            EventListener[] alisteners     = listeners.listeners();

            for (int i = 0, c = alisteners.length; i < c; i++) {
                ServletContextListener listener =
                    (ServletContextListener) alisteners[i];
                try {
                    listener.contextInitialized(evtWrapped);
                } catch (EventDeathException e) {
                    break;
                } catch (RuntimeException e) {
                    // Other runtime exceptions are logged and the loop continues. Only the first
                    // error, including one from init(), is thrown at the end.
                    ctx.log(SessionHelper.PRODUCT_BANNER + ": " +
                        "ServletContextListener encountered an exception while " +
                        "initializating an application listener: " +
                        listener.getClass().getName(), e);
                    if (eFirst == null) {
                        eFirst = e;
                    }
                }
            }
        }

        if (eFirst != null) {
            // The first error may be a checked exception from class loading or instantiation, so
            // it is wrapped as a RuntimeException.
            throw ensureRuntimeException(eFirst);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void contextDestroyed(ServletContextEvent evt) {
        try {
            Exception    eFirst = null;
            ServletContext ctx  = getServletContext();

            // A context that is destroyed without having been initialized is still initialized
            // here, so its listeners and helper can be cleaned up.
            if (ctx == null) {
                eFirst = init(evt);
                ctx    = getServletContext();
                azzert(ctx != null);
            }

            // listener cleanup in reverse order of initialization
            Listeners listeners = getListeners();
            if (!listeners.isEmpty()) {
                ServletContextEvent evtWrapped = new ServletContextEvent(ctx);
                EventListener[] alisteners     = listeners.listeners();

                // Listeners are called in reverse order; for example, with listeners [A, B, C] the
                // calls go C, B, A.
                for (int i = alisteners.length - 1; i >= 0; --i) {
                    ServletContextListener listener =
                        (ServletContextListener) alisteners[i];
                    try {
                        listener.contextDestroyed(evtWrapped);
                    } catch (EventDeathException e) {
                        break;
                    } catch (RuntimeException e) {
                        ctx.log(SessionHelper.PRODUCT_BANNER + ": " +
                            "ServletContextListener encountered an exception while " +
                            "destroying an application listener: " +
                            listener.getClass().getName(), e);
                        if (eFirst == null) {
                            eFirst = e;
                        }
                    }
                }
            }

            // default cleanup
            getSessionHelper().contextDestroyed();

            // The first error is thrown only after the helper's default cleanup has run.
            if (eFirst != null) {
                throw ensureRuntimeException(eFirst);
            }
        } finally {
            // State is cleared even when an exception is thrown, so a later contextInitialized()
            // on this instance runs init() again.
            m_listeners = null;
            m_ctx       = null;
            m_helper    = null;
        }
    }

    // ----- accessors ------------------------------------------------------

    /**
     * Get the SessionHelper associated with this ServletContext.
     *
     * @return the SessionHelper
     */
    protected SessionHelper getSessionHelper() {
        return m_helper;
    }

    /**
     * Get the configured ServletContext.
     *
     * @return the ServletContext
     */
    protected ServletContext getServletContext() {
        return m_ctx;
    }

    /**
     * Get the configured application event listeners.
     *
     * @return the Listeners object
     */
    protected Listeners getListeners() {
        return m_listeners;
    }

    // ----- internal -------------------------------------------------------

    /**
     * Initialize the context event listener using the specified event.
     *
     * @param evt  the context event to use for initialization
     *
     * @return  the first exception encountered while instantating a listener
     */
    protected Exception init(ServletContextEvent evt) {
        // already initialized
        if (m_ctx != null) {
            // A repeated call returns null, so an error from the first initialization is not
            // reported twice.
            return null;
        }

        Exception eFirst = null;

        // resolve the SessionHelper and wrap the ServletContext
        azzert(evt != null);
        azzert(evt.getServletContext() != null);
        ServletContext ctx = evt.getServletContext();
        // The helper is resolved from the container's context before that context is replaced by
        // its wrapper.
        SessionHelper  helper = SessionHelper.ensureSessionHelper(ctx);
        ctx = SessionHelper.ensureWrappedServletContext(ctx);
        azzert(helper != null);
        azzert(ctx != null);

        // construct all app listeners by looking at the listeners init param
        Listeners listeners = new Listeners();
        String    sListeners = ctx.getInitParameter("coherence-eventlisteners");
        if (sListeners != null) {
            // Names are split on commas, trimmed, and blank entries skipped; for example, "a.B,
            // ,c.D" yields two class names.
            String[] asListener = parseDelimitedString(sListeners, ',');
            for (int i = 0, c = asListener.length; i < c; i++) {
                String sListener = asListener[i].trim();
                if (sListener.length() > 0) {
                    try {
                        // A class that fails to load or instantiate, or that is not an
                        // EventListener, is logged and skipped. The remaining classes are still
                        // added.
                        listeners.add((EventListener) Class.forName(sListener).
                                      newInstance());
                    } catch (Exception e) {
                        ctx.log(SessionHelper.PRODUCT_BANNER + ": " +
                            "ServletContextListener encountered an exception " +
                            "while instantiating application listener class: " +
                            sListener, e);
                        if (eFirst == null) {
                            eFirst = e;
                        }
                    }
                }
            }
        }

        // set the listeners on the SessionHelper
        helper.setListeners(listeners);

        // only context listeners should be used for the context event
        Listeners listenersCtx = new Listeners();
        // The helper receives every configured listener, but this class keeps only the
        // ServletContextListeners among them.
        EventListener[] alisteners = listeners.listeners();
        for (int i = 0, c = alisteners.length; i < c; i++) {
            EventListener listener = alisteners[i];
            if (listener instanceof ServletContextListener) {
                listenersCtx.add(listener);
            }
        }

        // cache the SessionHelper and listeners
        m_ctx       = ctx;
        // These fields are assigned last, so a non-null m_ctx means initialization has completed.
        m_listeners = listenersCtx;
        m_helper    = helper;

        return eFirst;
    }

    // ----- data members ---------------------------------------------------

    /**
     * SessionHelper associated with this ServletContext.
     */
    private SessionHelper m_helper;

    /**
     * Wrapped ServletContext.
     */
    private ServletContext m_ctx;

    /**
     * Application ServletContextListeners.
     */
    private Listeners m_listeners;
}
