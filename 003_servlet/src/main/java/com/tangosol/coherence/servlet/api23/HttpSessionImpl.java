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
 * HttpSessionImpl represents a wrapper session object passed into servlets,
 * which are essentially "flyweight" proxies. All of the actual session data is
 * kept in the corresponding HttpSessionModel, which is looked up in the
 * backing collection by the session Id whenever the session is touched.
 *
 * @see HttpSessionModel
 */
public class HttpSessionImpl
        extends Base
        implements HttpSession {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a new session.
     *
     * @param helper      the session helper
     * @param collection  the backing collection for the new session
     */
    public HttpSessionImpl(SessionHelper helper,
                           HttpSessionCollection collection) {
        m_helper     = helper;
        m_collection = collection;
        // The session is created in the collection here and only its id is kept. Every later call
        // looks the model up again by this id, so the wrapper holds no session data of its own.
        m_sId        = collection.create(this).getId();
    }

    /**
     * Construct a session wrapper from an existing session model.
     *
     * @param helper      the session helper
     * @param collection  the backing collection for the new session
     * @param sId         a valid session Id
     */
    public HttpSessionImpl(SessionHelper helper,
                           HttpSessionCollection collection, String sId) {
        m_helper     = helper;
        m_collection = collection;
        m_sId        = sId;
    }

    // ----- HttpSession interface ------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String sName) {
        // Every model access is bracketed by enter() and exit(). The finally block releases the
        // entry even when ensureActiveModel() throws IllegalStateException.
        enter();
        try {
            return ensureActiveModel().getAttribute(sName);
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getAttributeNames() {
        enter();
        try {
            return new SimpleEnumerator(
                ensureActiveModel().getAttributeNameArray());
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public long getCreationTime() {
        enter();
        try {
            return ensureActiveModel().getCreationTime();
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        // No enter() or exit() is needed because only the stored id is read. This still returns
        // the id after the session has been invalidated.
        return m_sId;
    }

    /**
    * {@inheritDoc}
    */
    public long getLastAccessedTime() {
        enter();
        try {
            // This uses ensureUsableModel() rather than ensureActiveModel(), so reading the access
            // time does not activate the session. The same holds for the inactive interval and
            // isNew().
            return ensureUsableModel().getLastAccessedTime();
        } finally {
            exit();
        }
    }

    /**
    * {@inheritDoc}
    */
    @SuppressWarnings("deprecation")
    public int getMaxInactiveInterval() {
        enter();
        try {
            return ensureUsableModel().getMaxInactiveInterval();
        } finally {
            exit();
        }
    }

    /**
    * {@inheritDoc}
    */
    public ServletContext getServletContext() {
        enter();
        try {
            return getSessionHelper().getServletContext();
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public HttpSessionContext getSessionContext() {
        enter();
        try {
            return getSessionHelper().getHttpSessionContext();
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue(String sName) {
        return getAttribute(sName);
    }

    /**
     * {@inheritDoc}
     */
    public String[] getValueNames() {
        enter();
        try {
            return ensureActiveModel().getAttributeNameArray();
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void invalidate() {
        enter();
        try {
            // The id is taken through ensureActiveModel(), so invalidating a missing or unusable
            // session throws IllegalStateException before anything is destroyed. The model is
            // destroyed in the collection first, and only then is the wrapper removed from the
            // helper's map.
            String sId = ensureActiveModel().getId();

            // destroy and detach from the collection
            getCollection().destroy(sId);

            // detach from the facade
            m_helper.removeHttpSessionFromMap(sId);
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNew() {
        enter();
        try {
            return ensureUsableModel().isNew();
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void putValue(String sName, Object oValue) {
        setAttribute(sName, oValue);
    }

    /**
     * {@inheritDoc}
     */
    public void removeAttribute(String sName) {
        enter();
        try {
            ensureActiveModel().removeAttribute(sName);
        } finally {
            exit();
        }
    }

    /**
    * {@inheritDoc}
    */
    public void removeValue(String sName) {
        removeAttribute(sName);
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String sName, Object oValue) {
        enter();
        try {
            // A null value removes the attribute instead of storing null, which matches the
            // HttpSession contract for setAttribute.
            if (oValue == null) {
                ensureActiveModel().removeAttribute(sName);
            } else {
                ensureActiveModel().setAttribute(sName, oValue);
            }
        } finally {
            exit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public void setMaxInactiveInterval(int cSeconds) {
        enter();
        try {
            ensureUsableModel().setMaxInactiveInterval(cSeconds);
        } finally {
            exit();
        }
    }

    // ----- Object methods -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "HttpSessionImpl (2.3)\n" + indentString(getDescription(), "  ");
    }

    /**
     * Get a session description.
     *
     * @return a human-readable description of the session
     */
    protected String getDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append("SessionHelper")
          .append(getSessionHelper() == null ? "==null" : "!=null")
          .append("\nCollection")
          .append(getCollection() == null ? "==null" :
                    "!=null " + getCollection().getClass().getName())
          .append("\nId=")
          .append(getId())
          .append("\nModel=")
          .append(indentString(String.valueOf(getCollection().get(getId())), "  ", false));

        return sb.toString();
    }

    // ----- Session implementation -----------------------------------------

    /**
     * Return the underlying session model, ensuring that it exists and is
     * usable.
     *
     * @return HttpSessionModel  the underlying session model
     */
    protected HttpSessionModel ensureUsableModel() {
        HttpSessionModel model = getCollection().get(getId());
        // A model that is gone or no longer usable is reported as IllegalStateException. That is
        // the exception the HttpSession contract prescribes for an invalidated session.
        if (model == null || !model.isUsable()) {
            throw new IllegalStateException("no usable session model for id="
                                            + getId());
        }
        return model;
    }

    /**
     * Return the underlying session model, ensuring that it exists, is usable
     * and is active.
     *
     * @return HttpSessionModel  the underlying session model
     */
    protected HttpSessionModel ensureActiveModel() {
        HttpSessionModel model = ensureUsableModel();

        String sId = model.getId();

        HttpSessionCollection collection = getCollection();

        // activate the session associated with the id if necessary
        if (!collection.isActive(sId)) {
            collection.activate(sId, this);
        }

        return model;
    }

    /**
     * Enter the session in the backing collection, first requesting
     * ownership of the session asynchronously if it is not owned and
     * ownership is not sticky.
     * <p>
     * The enter() method and the exit() method work together in a try-finally
     * block.
     *
     * @see #exit()
     */
    protected void enter() {
        HttpSessionCollection collection = getCollection();
        String sId                      = getId();
        // Ownership counts as sticky only for an AbstractHttpSessionCollection that says so. Any
        // other collection is treated as non-sticky and may trigger an ownership request.
        boolean fSticky                 =
               collection instanceof AbstractHttpSessionCollection
            && ((AbstractHttpSessionCollection) collection).isOwnershipSticky();

        // reserve the session ownership, using asynchronous requests to
        // reserve ownership
        if (!collection.isOwned(sId) && !fSticky) {
            // The request is made only when this member does not already own the session and
            // ownership is not sticky. It is issued before collection.enter() below.
            getSessionHelper().requestAsyncOwnership(sId);
        }
        collection.enter(sId, true);
    }

    /**
     * Exit the session entered by calling the enter() method.
     *
     * @see #enter()
     */
    protected void exit() {
        // This must pair with the enter() call made by the same method, and it is always called
        // from a finally block.
        getCollection().exit(getId(), false);
    }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the SessionHelper instance associated with this session.
     *
     * @return the SessionHelper
     */
    protected SessionHelper getSessionHelper() {
        return m_helper;
    }

    /**
     * Return the session collection this wrapper was constructed with.
     *
     * @return the collection
     */
    protected HttpSessionCollection getCollection() {
        return m_collection;
    }

    // ----- data members ---------------------------------------------------

    /**
     * SessionHelper.
     */
    private SessionHelper m_helper;

    /**
     * Collection that contains the underlying session model.
     */
    private HttpSessionCollection m_collection;

    /**
     * Session Id.
     */
    private String m_sId;
}
