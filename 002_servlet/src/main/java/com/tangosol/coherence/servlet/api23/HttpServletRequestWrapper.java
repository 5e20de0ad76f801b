/*
 * Wraps a container request so that session lookups go through the SessionHelper's clustered
 * session collection instead of the container's own sessions, and reports the requested session id
 * and its source (cookie or URL) exactly as given at construction. getSession resolves a session
 * in order: the session the helper already bound to this request, then the requested id if the
 * collection still holds it, then a newly created one when asked. Each session found or created is
 * bound to the request through helper.setHttpSession so later calls reuse it. When session id
 * cookies are enabled, a cookie is encoded on the stored response for whatever session is
 * returned, and creating a new session then needs a non-null response.
 */
package com.tangosol.coherence.servlet.api23;

import com.tangosol.coherence.servlet.HttpSessionCollection;
import com.tangosol.coherence.servlet.HttpSessionModel;
import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.util.Base;
import com.tangosol.util.FilterEnumerator;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HttpServletRequestWrapper
        extends javax.servlet.http.HttpServletRequestWrapper
    {
    /**
     * The id and both source flags are stored as given and never recomputed; res may be null,
     * which only matters when getSession must create a session with cookies enabled.
     */
    public HttpServletRequestWrapper(SessionHelper helper,
            HttpServletRequest req, HttpServletResponse res,
            String sSessionId, boolean fCookie, boolean fUrl)
        {
        super(req);

        m_helper = helper;
        m_res = res;
        m_sSessionId = sSessionId;
        m_fCookie = fCookie;
        m_fUrl = fUrl;
        }

    public Object getAttribute(String sName)
        {
        // The name "coherence-test" always yields its own name as the value, whatever the wrapped
        // request holds; every other name is read from the wrapped request, and a null name throws
        // NullPointerException here.
        return sName.equals("coherence-test")
                ? sName : getRequest().getAttribute(sName);
        }

    public Enumeration getAttributeNames()
        {
        // Names rejected by SessionHelper.NAME_FILTER are left out of the enumeration, although
        // getAttribute still returns their values from the wrapped request.
        return new FilterEnumerator(getHttpServletRequest().getAttributeNames(),
                SessionHelper.NAME_FILTER);
        }

    public String getRequestedSessionId()
        {
        // This is the id passed to the constructor, not the container's, and getSession falls back
        // to it when no session is bound yet.
        return m_sSessionId;
        }

    public HttpSession getSession()
        {
        return getSession(true);
        }

    public HttpSession getSession(boolean fCreate)
        {
        HttpServletRequest req   = getHttpServletRequest();
        HttpServletResponse res  = getHttpServletResponse();
        SessionHelper       helper = getSessionHelper();
        boolean fCookies = helper.isSessionIdCookieEnabled();
        boolean fNew     = false;
        boolean fInvalid = false;

        // access the container's session first; a RuntimeException thrown
        // by the container here is ignored
        try
            {
            getHttpServletRequest().getSession(false);
            }
        catch (RuntimeException ignore) {}
        // The helper returns the session it bound to this request on an earlier call, or null the
        // first time.
        HttpSession session = helper.getHttpSession(req);
        if (session != null)
            {
            HttpSessionCollection collection = helper.getHttpSessionCollection();
            String sId = session.getId();
            // A bound session whose id the collection still holds is kept; if the collection does
            // not report it owned, ownership is taken, the model touched, and a session object for
            // the id is fetched again and rebound.
            if (collection.isExistent(sId))
                {
                if (!collection.isOwned(sId))
                    {
                    // take ownership of the session
                    collection.enter(sId, true);

                    // "touch" the existing model to extend the lifespan
                    // of the HttpSession
                    HttpSessionModel model = collection.get(sId);
                    if (model != null)
                        {
                        model.touch();
                        }

                    session = helper.ensureHttpSession(sId);
                    helper.setHttpSession(req, session);
                    }
                }
            else
                {
                // invalid session - remove it
                fInvalid = true;
                // The stale binding is cleared and the container's session invalidated; fInvalid
                // then skips the requested-id fallback, so only a new session (when fCreate is
                // true) can follow.
                session  = null;
                helper.setHttpSession(req, session);
                try
                    {
                    HttpSession sessionExt = getHttpServletRequest().getSession(false);
                    if (sessionExt != null)
                        {
                        sessionExt.invalidate();
                        }
                    }
                catch (RuntimeException ignore) {}
                }
            }

        // Fallback to the id the request arrived with: if the request carried id A and the
        // collection still holds A, a session for A is bound; if the collection lacks A and
        // fCreate is false, null is returned.
        if (session == null && !fInvalid)
            {
            String sId = getRequestedSessionId();
            if (helper.getHttpSessionCollection().isExistent(sId))
                {
                session = helper.ensureHttpSession(sId);
                helper.setHttpSession(req, session);
                }
            }

        if (session == null && fCreate)
            {
            if (fCookies)
                {
                // we need the response to create a new session;
                // in certain cases we might not have it
                if (res == null)
                    {
                    throw new IllegalStateException("Failed to create a new "
                        + "session because the response object is not yet "
                        + "available");
                    }
                else if (res.isCommitted() && helper.isStrict())
                    {
                    // commit has already started sending the output back;
                    // it is too late to send newly allocated cookie
                    throw new IllegalStateException("Failed to create a new "
                        + "session because the response was already committed");
                    }
                }

            // create new session
            session = helper.createHttpSession();

            // associate the session with the request
            helper.setHttpSession(req, session);
            // fNew tells encodeCookie that the id was just allocated rather than carried by the
            // request.
            fNew = true;
            }

        // The cookie is encoded for existing sessions too, not only new ones, whenever cookies are
        // enabled.
        if( fCookies && session != null )
            {
            helper.encodeCookie(this, res, session.getId(), fNew);
            }

        return session;
        }

    public boolean isRequestedSessionIdFromCookie()
        {
        return m_fCookie;
        }

    public boolean isRequestedSessionIdFromURL()
        {
        return m_fUrl;
        }

    public boolean isRequestedSessionIdFromUrl()
        {
        return isRequestedSessionIdFromURL();
        }

    public boolean isRequestedSessionIdValid()
        {
        // Validity is checked live against the collection on every call, so the answer can change
        // within one request once the session is destroyed.
        return getSessionHelper()
            .getHttpSessionCollection()
                .isExistent(getRequestedSessionId());
        }

    public String toString()
        {
        return "HttpServletRequestWrapper (2.3)\n"
            + Base.indentString(getDescription(), "  ");
        }

    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer();
        // toString nests this text under its header, indenting it by two spaces.
        sb.append("HttpServletRequest=")
                .append(Base.indentString(
                String.valueOf(getHttpServletRequest()), "  ", false));
        return sb.toString();
        }

    public SessionHelper getSessionHelper()
        {
        return m_helper;
        }

    public HttpServletRequest getHttpServletRequest()
        {
        // The cast holds for the request passed to the constructor, which is typed
        // HttpServletRequest.
        return (HttpServletRequest) getRequest();
        }

    public HttpServletResponse getHttpServletResponse()
        {
        return m_res;
        }

    private SessionHelper m_helper;
    private HttpServletResponse m_res;
    private String m_sSessionId;
    private boolean m_fCookie;
    private boolean m_fUrl;
    }
