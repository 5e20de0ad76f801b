/*
 * Presents one session id as an HttpSession whose state lives in an HttpSessionModel held by the
 * collection; the object itself keeps only the helper, the collection and the id. Most methods
 * bracket their work with enter() and exit(): enter asks for ownership of the id when it is
 * neither owned nor sticky, then enters the collection for the id, and exit runs in a finally
 * block so every enter is matched even when the model lookup throws. The model is fetched through
 * ensureUsableModel, which throws IllegalStateException when the model is missing or unusable, or
 * ensureActiveModel, which also activates the id with this object when the collection reports it
 * inactive. Timing and flag accessors need only a usable model; attribute access, creation time
 * and invalidation need an active one.
 */
package com.tangosol.coherence.servlet.api23;

import com.tangosol.coherence.servlet.AbstractHttpSessionCollection;
import com.tangosol.coherence.servlet.HttpSessionCollection;
import com.tangosol.coherence.servlet.HttpSessionModel;
import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.util.Base;
import com.tangosol.util.SimpleEnumerator;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Servlet 2.3 HttpSession implementation backed by an HttpSessionCollection.
 */
public class HttpSessionImpl
        extends Base
        implements HttpSession
    {
    /**
     * Creating the model in the collection registers this object and supplies the id; the other
     * constructor binds to a given id without checking that the collection holds it.
     */
    public HttpSessionImpl(SessionHelper helper, HttpSessionCollection collection)
        {
        m_helper     = helper;
        m_collection = collection;
        m_sId        = collection.create(this).getId();
        }

    public HttpSessionImpl(SessionHelper helper, HttpSessionCollection collection, String sId)
        {
        m_helper     = helper;
        m_collection = collection;
        m_sId        = sId;
        }

    public Object getAttribute(String sName)
        {
        enter();
        try
            {
            return ensureActiveModel().getAttribute(sName);
            }
        finally
            {
            exit();
            }
        }

    public Enumeration getAttributeNames()
        {
        enter();
        try
            {
            return new SimpleEnumerator(ensureActiveModel().getAttributeNameArray());
            }
        finally
            {
            exit();
            }
        }

    public long getCreationTime()
        {
        enter();
        try
            {
            return ensureActiveModel().getCreationTime();
            }
        finally
            {
            exit();
            }
        }

    public String getId()
        {
        // The id is fixed at construction, so it is read without enter/exit and stays available
        // after the session is invalidated.
        return m_sId;
        }

    public long getLastAccessedTime()
        {
        enter();
        try
            {
            return ensureUsableModel().getLastAccessedTime();
            }
        finally
            {
            exit();
            }
        }

    public int getMaxInactiveInterval()
        {
        enter();
        try
            {
            return ensureUsableModel().getMaxInactiveInterval();
            }
        finally
            {
            exit();
            }
        }

    public ServletContext getServletContext()
        {
        enter();
        try
            {
            // These helper lookups never touch the model but still go through enter/exit, so they
            // can still trigger an ownership request for the id.
            return getSessionHelper().getServletContext();
            }
        finally
            {
            exit();
            }
        }

    public HttpSessionContext getSessionContext()
        {
        enter();
        try
            {
            return getSessionHelper().getHttpSessionContext();
            }
        finally
            {
            exit();
            }
        }

    public Object getValue(String sName)
        {
        // per API docs, this method is deprecated
        return getAttribute(sName);
        }

    public String[] getValueNames()
        {
        enter();
        try
            {
            return ensureActiveModel().getAttributeNameArray();
            }
        finally
            {
            exit();
            }
        }

    public void invalidate()
        {
        enter();
        try
            {
            // The id destroyed is the model's; a later call on this object throws
            // IllegalStateException if the collection then returns no usable model.
            getCollection().destroy(ensureActiveModel().getId());
            }
        finally
            {
            exit();
            }
        }

    public boolean isNew()
        {
        enter();
        try
            {
            return ensureUsableModel().isNew();
            }
        finally
            {
            exit();
            }
        }

    public void putValue(String sName, Object oValue)
        {
        // per API docs, this method is deprecated
        setAttribute(sName, oValue);
        }

    public void removeAttribute(String sName)
        {
        enter();
        try
            {
            ensureActiveModel().removeAttribute(sName);
            }
        finally
            {
            exit();
            }
        }

    public void removeValue(String sName)
        {
        // per API docs, this method is deprecated
        removeAttribute(sName);
        }

    public void setAttribute(String sName, Object oValue)
        {
        enter();
        try
            {
            // A null value removes the attribute, so setAttribute(name, null) behaves as
            // removeAttribute(name).
            if (oValue == null)
                {
                ensureActiveModel().removeAttribute(sName);
                }
            else
                {
                ensureActiveModel().setAttribute(sName, oValue);
                }
            }
        finally
            {
            exit();
            }
        }

    public void setMaxInactiveInterval(int cSeconds)
        {
        enter();
        try
            {
            // Changing the interval needs only a usable model, so it does not activate the
            // session.
            ensureUsableModel().setMaxInactiveInterval(cSeconds);
            }
        finally
            {
            exit();
            }
        }

    public String toString()
        {
        return "HttpSessionImpl (2.3)\n" + indentString(getDescription(), "  ");
        }

    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer();
        sb.append("SessionHelper")
                .append(getSessionHelper() == null ? "==null" : "!=null")
                .append("\nCollection")
                .append(getCollection() == null ? "==null": "!=null "
                        + getCollection().getClass().getName())
                .append("\nId=").append(getId())
                .append("\nModel=").append(indentString(
                        String.valueOf(getCollection().get(getId())), "  ", false));
        return sb.toString();
        }

    protected HttpSessionModel ensureUsableModel()
        {
        HttpSessionModel model = getCollection().get(getId());
        // A model that exists but reports itself unusable is rejected the same way as a missing
        // one.
        if (model != null && model.isUsable())
            {
            return model;
            }
        throw new IllegalStateException("no usable session model for id=" + getId());
        }


    protected HttpSessionModel ensureActiveModel()
        {
        HttpSessionModel model = ensureUsableModel();
        String            sId  = model.getId();
        HttpSessionCollection collection = getCollection();

        // Activation happens only when the collection reports the id inactive, so repeated calls
        // in one request activate it once.
        if (!collection.isActive(sId))
            {
            collection.activate(sId, this);
            }

        return model;
        }

    protected void enter()
        {
        HttpSessionCollection collection = getCollection();
        String                sId        = getId();
        // Sticky ownership is recognised only on AbstractHttpSessionCollection; any other
        // collection counts as not sticky.
        boolean fSticky = collection instanceof AbstractHttpSessionCollection &&
                ((AbstractHttpSessionCollection) collection).isOwnershipSticky();

        // For example, an id that is unowned in a non-sticky collection gets an asynchronous
        // ownership request before entering; an owned id goes straight to enter.
        if (!collection.isOwned(sId) && !fSticky)
            {
            getSessionHelper().requestAsyncOwnership(sId);
            }
        collection.enter(sId, true);
        }

    protected void exit()
        {
        // Must pair with one enter call for the same id; callers do this in finally blocks.
        getCollection().exit(getId());
        }

    protected SessionHelper getSessionHelper()
        {
        return m_helper;
        }

    protected HttpSessionCollection getCollection()
        {
        return m_collection;
        }

    private SessionHelper m_helper;
    private HttpSessionCollection m_collection;
    private String m_sId;
    }
