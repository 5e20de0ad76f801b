package com.tangosol.coherence.servlet.websphere60;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.util.ClassHelper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A WebSphere 6.0 specific implementation of the Session helper
 *
 * <b>Note:</b> This code manipulates the WebSphere 6.0 session cookie.
 * It is, deliberately, a non-standard solution.
 */
public class CookieHelper
        extends SessionHelper
    {

    // ----- constructors ---------------------------------------------------

    /**
     * Constrct a session helper for WebSphere 6.0
     *
     * @param factory the session helper factory instance
     * @param ctx     the wrapped servlet context
     */
    public CookieHelper(Factory factory, ServletContext ctx)
        {
        super(factory, ctx);
        }

    // ----- SessionHelper methods ------------------------------------------

    protected void configure(int nVerMajor, int nVerMinor)
        {
        super.configure(nVerMajor, nVerMinor);
        // The suffix and separator stay null until this runs, and the encode and decode methods
        // rely on both.
        configureAffinitySuffix();
        }

    public String decodeCookie(HttpServletRequest req)
        {
        // WebSphere 6.0 cluster id is stored within the session
        // cookie, within the session id
        String sSessionId = super.decodeCookie(req);

        // The length check of more than 4 guarantees that at least one character is left once the
        // four-character prefix is stripped. The prefix is removed without checking its content.
        if (sSessionId != null && sSessionId.length() > SESSION_ID_PREFIX.length())
            {
            // remove the session id prefix (of 0000) which was added within
            // #encodeCookie
            int ofSeparator;

            sSessionId = sSessionId.substring(SESSION_ID_PREFIX.length());
            ofSeparator = sSessionId.indexOf(getSuffixSeparator());
            // For example, the cookie value "0000abc:123" becomes "abc:123", giving the id "abc"
            // and the suffix ":123". If this server's suffix is ":456", the pair abc -> ":123" is
            // recorded as failed over.
            if (ofSeparator >= 0)
                {
                String sServerSuffix  = getAffinitySuffix();
                String sSessionSuffix = sSessionId.substring(ofSeparator);

                // extract the actual session id
                sSessionId = sSessionId.substring(0, ofSeparator);

                // see if it is different from the server suffix
                if (!sSessionSuffix.equals(sServerSuffix))
                    {
                    // store the old suffix within our failover cache
                    m_cacheFailover.put(sSessionId, sSessionSuffix);
                    }
                }
            }

        return sSessionId;
        }

    public void encodeCookie(HttpServletRequest req,
            HttpServletResponse resp, String sId, boolean fNew)
        {
        // ensure we set a new cookie if the session has failed over
        if (m_cacheFailover.remove(sId) != null)
            {
            // A failed-over session is forced to get a fresh cookie, so the client picks up this
            // server's suffix in place of the old one. The failover entry is removed, so this is
            // done only once per recorded failover.
            fNew = true;
            }

        // The encoded form is prefix + id + suffix, e.g. "0000abc:9366464129828690958". When the
        // suffix is empty, only the prefix is added.
        super.encodeCookie(req, resp, SESSION_ID_PREFIX + sId +
                getAffinitySuffix(), fNew);
        }

    public String decodeUri(String uri)
        {
        // WebSphere 6.0 cluster id is stored within the session
        // id, within the URI
        String sSessionId = super.decodeUri(uri);

        if (sSessionId != null && sSessionId.length() > SESSION_ID_PREFIX.length())
            {
            // remove the session id prefix (of 0000) which was added within
            // #encodeUrl
            int ofSeparator;

            sSessionId = sSessionId.substring(SESSION_ID_PREFIX.length());
            ofSeparator = sSessionId.indexOf(getSuffixSeparator());
            if (ofSeparator >= 0)
                {
                // The URI path drops the suffix but records no failover, so only a cookie decode
                // can force a new cookie in encodeCookie.
                sSessionId = sSessionId.substring(0, ofSeparator);
                }
            }

        return sSessionId;
        }

    protected String encodeUrl(String sUrl, String sId)
        {
        return super.encodeUrl(sUrl, SESSION_ID_PREFIX + sId +
                getAffinitySuffix());
        }

    /**
     * Configure the affinity suffix that WebSphere 6.0 appends to JSESSION
     * session ids.
     *
     * The affinity suffix is of the form:
     * :9366464129828690958

     * where : is the clone separator and 9366464129828690958 is the cloneId.
     */
    protected void configureAffinitySuffix()
        {
        // start with an empty suffix
        String sCloneId   = "";
        // default the separator to :
        String sSeparator = ":";

        ServletContext ctx = getWrappedServletContext();

        // Any failure along the reflective chain leaves the clone id empty and the suffix "". The
        // separator keeps ":" unless getCloneSeparator had already returned a value.
        try
            {
            // access the webapp configuration
            Object oCfg = ClassHelper.invoke(ctx, "getWebAppConfig", ClassHelper.VOID);
            // ... the web app
            Object oApp = ClassHelper.invoke(oCfg, "getWebApp", ClassHelper.VOID);
            // ... the session context
            Object oCtx = ClassHelper.invoke(oApp, "getSessionContext", ClassHelper.VOID);

            // getting the cloneId isn't publicly available, but we can read
            // it from the config when converted to string
            String sCtx = (String) ClassHelper.invoke(oCtx, "toHTML", ClassHelper.VOID);
            // get the clone separator
            sSeparator = (String) ClassHelper.invoke(oCtx, "getCloneSeparator",
                    ClassHelper.VOID);

            // the output is a bit weird
            // Session Context =
            //   cloneId: 9366464129828690958<generation: 0001<separator: :
            // we want the cloneId
            int i = sCtx.indexOf("cloneId");

            if (i != -1)
                {
                i = sCtx.indexOf(':', i);
                if (i != -1)
                    {
                    int j = sCtx.indexOf('<', i);
                    if (j != -1)
                        {
                        // The text between the ':' after "cloneId" and the next '<' is trimmed.
                        // For example, "cloneId: 9366464129828690958<generation" yields
                        // "9366464129828690958".
                        sCloneId = sCtx.substring(i + 1, j).trim();
                        }
                    }
                }
            }
        catch (Throwable e)
            {
            // ignore; fall back to the values gathered so far
            }

        // the affinity suffix is the separator followed by the cloneId,
        // e.g. :9366464129828690958
        String sSuffix;

        // With no clone id, the suffix is empty, and nothing is logged.
        if (sCloneId.length() > 0)
            {
            sSuffix = sSeparator + sCloneId;

            if (CacheFactory.isLogEnabled(4))
                {
                CacheFactory.log("Configured affinity suffix: " + sSuffix,
                        4);
                }
            }
        else
            {
            sSuffix = "";
            }

        m_sSuffixSeparator = sSeparator;
        m_sAffinitySuffix = sSuffix;
        }

    /**
     * Obtain the affinity suffix.
     *
     * Set during #configure
     *
     * @return the affinity suffix
     */
    public String getAffinitySuffix()
        {
        return m_sAffinitySuffix;
        }

    /**
     * Obtain the suffix separator.
     *
     * Set during #configure
     *
     * @return the suffix separator.
     */
    public String getSuffixSeparator()
        {
        return m_sSuffixSeparator;
        }

    /**
     * Set the affinity suffix
     *
     * @param affinitySuffix the affinity suffix
     */
    protected void setAffinitySuffix(String affinitySuffix)
        {
        m_sAffinitySuffix = affinitySuffix;
        }

    /**
     * Set the suffix separator
     *
     * @param suffixSeparator the suffix separator
     */
    protected void setSuffixSeparator(String suffixSeparator)
        {
        m_sSuffixSeparator = suffixSeparator;
        }

    // ----- constants ------------------------------------------------------

    /**
     * The WebSphere Session ID prefix
     */
    private static final String SESSION_ID_PREFIX = "0000";

    // ----- data members ---------------------------------------------------

    /**
     * A failover cache used to store sessionId's for which we have
     * decoded a failover cluster id
     */
    private LocalCache m_cacheFailover = new LocalCache(128);

    /**
     * The affinity suffix for this server
     */
    private String m_sAffinitySuffix;

    /**
     * The separator to identify if a sessionId contains a failover cluster id
     */
    private String m_sSuffixSeparator;
    }
