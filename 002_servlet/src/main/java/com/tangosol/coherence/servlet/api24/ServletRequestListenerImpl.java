/*
 * Receives container servlet request events and forwards them to the application's
 * ServletRequestListeners registered with the SessionHelper, giving them a wrapped request and a
 * wrapped servlet context. The first event lazily builds the listener subset, the context and the
 * helper in init. Because m_helper is volatile and assigned last, a thread that reads it as
 * non-null also sees the listener list and context written before it. dispatch wraps the request
 * once per event and calls each listener in the order listeners() returns them. It stops at an
 * EventDeathException, and logs any other RuntimeException and carries on, rethrowing the first
 * one after the loop.
 */
package com.tangosol.coherence.servlet.api24;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.Base;
import com.tangosol.util.Listeners;

import java.util.EventListener;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

public class ServletRequestListenerImpl
        extends Base
        implements ServletRequestListener
    {
    // ----- event handlers ---------------------------------------

    public void requestInitialized(ServletRequestEvent evt)
        {
        dispatch(EVT_INITIALIZED, evt);
        }

    public void requestDestroyed(ServletRequestEvent evt)
        {
        dispatch(EVT_DESTROYED, evt);
        }


    // ----- internal methods -------------------------------------

    protected SessionHelper getSessionHelper()
        {
        return m_helper;
        }

    protected ServletContext getServletContext()
        {
        return m_ctx;
        }

    protected Listeners getListeners()
        {
        return m_listeners;
        }

    protected void init(ServletRequestEvent evt)
        {
        // A null helper means initialization has not finished, so only events arriving before then
        // build the listener list.
        if (m_helper == null)
            {
            ServletContext ctxOrig  = evt.getServletContext();
            SessionHelper  helper   = SessionHelper.ensureSessionHelper(ctxOrig);
            ServletContext ctx      = SessionHelper.ensureWrappedServletContext(ctxOrig);

            Listeners  listenersAll = helper.getListeners();
            EventListener[] alistenersAll = listenersAll.listeners();
            Listeners listeners = new Listeners();
            // Keeps only ServletRequestListener instances: a helper holding one session listener
            // and two request listeners yields a list of two.
            for (int i = 0, c = alistenersAll.length; i < c; ++i)
                {
                EventListener listener = alistenersAll[i];
                if (listener instanceof ServletRequestListener)
                    {
                    listeners.add(listener);
                    }
                }

            // set the helper last, since it marks initialization as done
            m_listeners = listeners;
            m_ctx       = ctx;
            m_helper    = helper;
            }
        }

    protected void dispatch(int nEvent, ServletRequestEvent evt)
        {
        init(evt);
        Listeners listeners = getListeners();

        // With no request listeners the request is never wrapped and the event is dropped.
        if (!listeners.isEmpty())
            {
            SessionHelper  helper  = getSessionHelper();
            // A request event carries no response, so null is passed for it.
            ServletRequest req     = helper.wrapServletRequest(evt.getServletRequest(), null);
            ServletContext ctx     = getServletContext();
            // The new event replaces the container's, so listeners see the wrapped context and
            // request.
            evt = new ServletRequestEvent(ctx, req);

            RuntimeException eFirst = null;

            EventListener[] alisteners = listeners.listeners();
            for (int i = 0, c = alisteners.length; i < c; ++i)
                {
                ServletRequestListener listener =
                        (ServletRequestListener) alisteners[i];
                try
                    {
                    // An nEvent other than the two constants calls no listener.
                    switch (nEvent)
                    {
                    case EVT_INITIALIZED:
                        listener.requestInitialized(evt);
                        break;
                    case EVT_DESTROYED:
                        listener.requestDestroyed(evt);
                        break;
                    }
                    }
                catch (EventDeathException e)
                    {
                    // Ends dispatch for the remaining listeners without logging; a
                    // RuntimeException recorded earlier is still rethrown below.
                    break;
                    }
                catch (RuntimeException e)
                    {
                    ctx.log(SessionHelper.PRODUCT_BANNER + ": "
                             + "ServletRequestListener encountered an exception "
                             + "while invoking an application listener: "
                             + listener.getClass().getName(), e);
                    // Only the first failure is kept for rethrowing; later ones are logged only.
                    if (eFirst == null)
                        {
                        eFirst = e;
                        }
                    }
                }

            if (eFirst != null)
                {
                throw eFirst;
                }
            }
        }


    // ----- constants and data members ---------------------------

    public static final int EVT_INITIALIZED = 1;
    /**
     * The two values serve only as switch keys in dispatch.
     */
    public static final int EVT_DESTROYED   = 2;

    private volatile SessionHelper m_helper;
    private ServletContext m_ctx;
    private Listeners m_listeners;
    }
