package com.tangosol.coherence.servlet.websphere51;

import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.WLM;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.httpsession.SessionContext;
import com.ibm.ws.webcontainer.util.EncodeCloneID;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.cache.LocalCache;

import java.beans.beancontext.BeanContextServices;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SessionHelper implementation specific to WebSphere 5.1.
 * <p>
 * This SessionHelper supports routing to WebSphere instances by appending
 * the clone separator and the clone id of the local server to the session id.
 */
public class CookieHelper
        extends SessionHelper
    {
    /**
     * @param factory a <code>Factory</code> that maintains configuration and
     *                cache instances
     * @param ctx     servlet context to be used for attribute substitution
     */
    public CookieHelper(Factory factory, ServletContext ctx)
        {
        super(factory, ctx);
        }


    // ----- Helper methods -------------------------------------------------

    /**
     * Configure the settings for the SessionHelper and register cache listeners
     * as appropriate.
     * <p>
     * This must be invoked before the first use of the helper and must be
     * re-invoked before use if {@link #shutdown} has been invoked.
     *
     * @param nVersionMajor  the Coherence major version number
     * @param nVersionMinor  the Coherence minor version number
     */
    protected void configure(int nVersionMajor, int nVersionMinor)
        {
        // call super class method to connect caches
        super.configure(nVersionMajor, nVersionMinor);

        // configure the affinity of the affinitized suffix
        configureAffinitySuffix();
        }


    // ----- CookieTranslator interface -------------------------------------

    /**
     * Return the unencoded session id from the value of the session cookie
     * presented by the HTTP client. The format of the session id is designed
     * to hold routing information.
     * <p>
     * This method will parse the cookie into its component portions. If the
     * session id suggests a server other than the local one, then the session
     * id will be registered in the failover cache so that a new cookie is
     * issued when it is next encoded.
     *
     * @param req  the request that was sent as a part of the HttpSessionEvent
     *
     * @return     the unescaped session identifier, or null if the cookie
     *             is missing or cannot be interpreted
     */
    public String decodeCookie(HttpServletRequest req)
        {
        // call super class method for basic decoding
        String sSessionId = super.decodeCookie(req);

        // look for routing information
        if (sSessionId != null)
            {
            // The separator comes from the container's session context, with ":" as the default.
            // It is only set once configureAffinitySuffix has run.
            int    ofSeparator = sSessionId.indexOf(getSuffixSeparator());

            if (ofSeparator >= 0)
                {
                // register server id for potential failover
                String sServerSuffix  = getAffinitySuffix();
                // For separator ":" and clone id "abc", the id "X:abc" decodes to "X" with suffix
                // ":abc", which matches this server.
                String sSessionSuffix = sSessionId.substring(ofSeparator);

                sSessionId = sSessionId.substring(0, ofSeparator);
                // When no clone id is known the suffix is empty, so any suffix found marks the id
                // for failover.
                if (!sSessionSuffix.equals(sServerSuffix))
                    {
                    m_cacheFailover.put(sSessionId, sSessionSuffix);
                    }
                }
            }

        return sSessionId;
        }

    /**
     * Encode the specified session id as a value for the session cookie to be
     * returned to the HTTP client. The format of the session id is designed
     * to hold routing information.
     * <p>
     * This method will construct the cookie from its component portions into a
     * single session identifier. If the specified session id was originally
     * suggested as a cookie that called to a server other than the local one,
     * then a new cookie will be created to reference the new server.
     *
     * @param req    the request that was sent as a part of the HttpSessionEvent
     * @param resp   the response that will be sent as a part of the
     *               HttpSessionEvent
     * @param sId    the unescaped session identifier
     * @param fNew   if true, the session is new
     */
    public void encodeCookie(HttpServletRequest req,
            HttpServletResponse resp, String sId, boolean fNew)
        {
        // when the invalid cookie response is encountered, advise the client
        // of the new session assignment
        if (m_cacheFailover.remove(sId) != null)
            {
            // Forcing fNew makes the superclass treat the reissued cookie as a new assignment.
            // Because remove() consumes the entry, this happens once per recorded id.
            fNew = true;
            }

        // create session ID including server identifier
        sId = sId + getAffinitySuffix();

        // call super method for application-specific processing
        super.encodeCookie(req, resp, sId, fNew);
        }

    /**
     * Return the unencoded session id from given request.
     *
     * @return the unencoded session id or null if not found/applicable
     */
    public String decodeUrl(HttpServletRequest request)
        {
        // call super class method for basic decoding
        String sSessionId = super.decodeUrl(request);

        // strip out routing information
        if (sSessionId != null)
            {
            // Ids carried in URLs are cut at the first separator but never recorded for failover.
            int ofSeparator = sSessionId.indexOf(getSuffixSeparator());
            if (ofSeparator >= 0)
                {
                sSessionId = sSessionId.substring(0, ofSeparator);
                }
            }

        return sSessionId;
        }

    /**
     * Return the encoded URL for the specified session id.
     *
     * @param sUrl  the URL being parsed, unescaped
     * @param sId   the unescaped session identifier
     *
     * @return      the escaped URL with the session id encoded into it
     */
    protected String encodeUrl(String sUrl, String sId)
        {
        // call super method for application-specific processing
        return super.encodeUrl(sUrl, sId + getAffinitySuffix());
        }


    // ---- support methods -------------------------------------------------

    /**
     * Determine the clone separator and the clone id of this server and
     * configure the affinity suffix from them.
     */
    protected void configureAffinitySuffix()
        {
        // extract the clone separator and "this" VM's clone id
        String sSeparator    = ":";
        // An empty clone id means unknown; each lookup below replaces it only on success.
        String sCloneId      = "";
        WebApp webApp        = null;
        SessionContext ctx   = null;

        // obtain the clone separator from the session context
        try 
            {
            webApp     = (WebApp)getServletContext();
            ctx        = (SessionContext)webApp.getWebAppContext().getSessionContext();
            // Stays ":" if the servlet context is not a WebApp or any call in this chain fails.
            sSeparator = ctx.getCloneSeparator();
            }
        catch (Throwable e) {}

        // obtain the clone id from the WLM service
        WebContainer webContainer = null;
        BeanContextServices beanCtx = null;
        ComponentImpl component = null;
        WLM wlm = null;

        try 
            {
            webContainer = WebContainer.getWebContainer();
            component = (ComponentImpl)webContainer.getMetaDataService();
            beanCtx = (BeanContextServices)component.getBeanContext();                  
            wlm = (WLM)beanCtx.getService(
                        component, component, WLM.class, null, component);
            // The raw member UID is encoded before use, and a null result is normalised to the
            // empty string.
            sCloneId = wlm.getMemberUID();
            if (sCloneId !=null) 
                {
                sCloneId = EncodeCloneID.encodeString(sCloneId);
                }
            if (sCloneId == null) 
                {
                sCloneId = ""; 
                }
            }
        // catch nulls from uninitialized WebSphere services
        catch (Throwable e) {}
        finally
            {
            // A non-null beanCtx implies component was already set. The WLM service is released
            // even when getMemberUID failed.
            if (beanCtx !=null)
                {
                try
                    {
                    beanCtx.releaseService(component, component, wlm);
                    }
                catch (Throwable e) {}
                }
            }
       
        // detect if the CloneID is empty
        // if empty, attempt to parse the servlet context for the cloneID
        if (sCloneId.length() == 0)
            try
                {
                // As a fallback, the clone id is read from the session context's HTML dump: the
                // text after the first ':' following "cloneId", up to the next '<'. For "cloneId :
                // abc123<br>" this gives "abc123".
                webApp       = (WebApp)getServletContext();
                ctx          = (SessionContext)webApp.getWebAppContext().getSessionContext();
                String sCtx  = ctx.toHTML();
                int i        = sCtx.indexOf("cloneId");
                if (i != -1)
                    {
                    i = sCtx.indexOf(':',i);
                    if (i != -1)
                        {
                        int j = sCtx.indexOf('<',i);
                        if (j != -1)
                                {
                                sCloneId = sCtx.substring(i+1,j).trim();
                                }
                        }
                    }
                }
            catch (Throwable t) {}

        // now that we have SessionSeparator & the cloneId
        String sSuffix;

        // Without a clone id no suffix is appended, and every incoming suffix counts as foreign.
        if (sCloneId.length() > 0)
            {
            sSuffix = sSeparator + sCloneId;
            // configuration is complete
            if (CacheFactory.isLogEnabled(4))
                {
                CacheFactory.log("Configured affinity suffix: " + sSuffix, 4);
                }
            }
        else
            {
            // no clone id is known; do not use a suffix
            sSuffix = "";
            }

        // Both fields are written only here, so a failed lookup leaves ":" and "" rather than
        // nulls.
        m_sSuffixSeparator = sSeparator;
        // With separator ":" and clone id "abc123" the suffix is ":abc123", so session "ABC" is
        // encoded as "ABC:abc123".
        m_sAffinitySuffix = sSuffix;
        }

    /**
     * Return the affinity suffix.
     *
     * @return the affinity suffix
     */
    public String getAffinitySuffix()
        {
        return m_sAffinitySuffix;
        }
    /**
     * Return the separator for the suffix.
     *
     * @return the separator for the suffix
     */
    public String getSuffixSeparator()
        {
        return m_sSuffixSeparator;
        }
    // ----- data members ---------------------------------------------------

    /**
     * Cache to keep track of session identifiers that have been reported
     * as invalid.
     */
    private LocalCache m_cacheFailover = new LocalCache(128);

    /**
     * This helper server's affinity suffix, which consists of a separator
     * and the clone id, or an empty string if no clone id is known.
     */
    private String m_sAffinitySuffix;

    /**
     * The suffix separator as designated by the hosting servlet container.
     */
    private String m_sSuffixSeparator;
    }
