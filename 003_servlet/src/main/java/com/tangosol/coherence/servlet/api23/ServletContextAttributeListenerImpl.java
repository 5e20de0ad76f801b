package com.tangosol.coherence.servlet.api23;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.util.Base;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

/**
 * ServletContextAttributeListenerImpl dispatches ServletContext attribute
 * events whose names pass SessionHelper.NAME_FILTER to the SessionHelper of
 * the event's ServletContext, resolving that SessionHelper on first use.
 */
public class ServletContextAttributeListenerImpl
        extends Base
        implements ServletContextAttributeListener {
    // ----- ServletContextAttributeListener interface ----------------------

    /**
     * {@inheritDoc}
     */
    public void attributeAdded(ServletContextAttributeEvent evt) {
        // The codes 1, 2 and 3 are passed unchanged to dispatchAttributeEvent(). Added, removed
        // and replaced must keep these values.
        dispatch(1, evt);
    }

    /**
     * {@inheritDoc}
     */
    public void attributeRemoved(ServletContextAttributeEvent evt) {
        dispatch(2, evt);
    }

    /**
     * {@inheritDoc}
     */
    public void attributeReplaced(ServletContextAttributeEvent evt) {
        dispatch(3, evt);
    }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the SessionHelper associated with this listener.
     *
     * @return the SessionHelper or null
     */
    protected SessionHelper getSessionHelper() {
        return m_helper;
    }

    /**
     * Dispatch to the SessionHelper associated with the specified ServletContext.
     *
     * @param nEvent  the event indicator (1 added, 2 removed, 3 replaced)
     * @param evt     the corresponding ServletContextAttributeEvent
     */
    protected void dispatch(int nEvent, ServletContextAttributeEvent evt) {
        // Attributes whose names fail NAME_FILTER are ignored entirely, and no SessionHelper is
        // resolved for them.
        if (SessionHelper.NAME_FILTER.evaluate(evt.getName())) {
            SessionHelper helper = getSessionHelper();
            // The helper is resolved from the event's context on the first event that passes the
            // filter. It is then cached for all later events.
            if (helper == null) {
                m_helper = helper = SessionHelper.ensureSessionHelper(evt.getServletContext());
                azzert(helper != null);
            }
            helper.dispatchAttributeEvent(nEvent, evt);
        }
    }

    // ----- data members ---------------------------------------------------

    /**
     * SessionHelper.
     */
    private SessionHelper m_helper;
}
