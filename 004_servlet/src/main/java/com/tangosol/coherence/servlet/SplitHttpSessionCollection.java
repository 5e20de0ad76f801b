package com.tangosol.coherence.servlet;

import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlElement;

import javax.servlet.http.HttpSession;

/**
 * A AbstractHttpSessionCollection implementation for managing low-locking
 * HttpSession implementations with attribute-level optimization (using
 * SplitHttpSessionModel).
 */
public class SplitHttpSessionCollection
        extends TraditionalHttpSessionCollection
    {

    // ----- AbstractHttpSessionCollection methods --------------------


    /**
     * Shutdown the collection and release the external attribute cache.
     */
    public void shutdown()
        {
        // The superclass shuts down first, then the overflow cache is released.
        super.shutdown();

        releaseCache(getExternalAttributeCache());
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConfig(XmlElement xmlConfig)
        {
        super.setConfig(xmlConfig);

        // Falls back to "session-overflow" when the init-param is absent.
        String sExternalCacheName = xmlConfig.getSafeElement(CTX_INIT_CACHENAME_OVERFLOW)
            .getString(CACHENAME_OVERFLOW);
        // The current value, 1024 bytes, is kept when the init-param is absent.
        m_cbMinExternalSize = xmlConfig.getSafeElement(CTX_INIT_ATTR_OVERFLOW_THRESHOLD)
            .getInt(m_cbMinExternalSize);

        NamedCache cacheExternal = SessionHelper.getCache(sExternalCacheName);
        m_cacheExternal = cacheExternal;

        // Ordered index on the session id extractor, so externalized attributes can be queried by
        // session.
        cacheExternal.addIndex(SplitHttpSessionModel.SESSION_ID_EXTRACTOR, true, null);
        }

    /**
     * Return the minimum size (in bytes) of the attribute in order to use
     * the external cache.
     *
     * @return the minimum size
     */
    public int getMinExternalAttributeSize()
        {
        return m_cbMinExternalSize;
        }

    /**
     * Return the cache used to store externalized attributes.
     *
     * @return a NamedCache instance
     */
    public NamedCache getExternalAttributeCache()
        {
        return m_cacheExternal;
        }

    /**
     * Return a String description of the object.
     *
     * @return a String description of the object
     */
    public String toString()
        {
        return "SplitHttpSessionCollection\n"
                + indentString(getDescription(), "  ");
        }

    /**
     * Instantiate a new session model of the type required by this
     * implementation.
     *
     * @param session  the session to wrap a model around
     * @param sId      the session id
     *
     * @return the model
     */
    protected AbstractHttpSessionModel instantiateModel(HttpSession session, String sId)
        {
        // Every session in this collection uses the split model.
        return new SplitHttpSessionModel(this, session, sId);
        }

// ----- statistics -----------------------------------------------

    /**
     * Return the average size of an externalized attribute.
     *
     * @return the average size (0 if no externalized session attribute was ever
     *         stored)
     */
    public int getAverageExternalAttributeSize()
        {
        int cUpdates = m_cExternalAttributeUpdates;
        // Returns 0 when nothing was recorded, which avoids dividing by zero. The total is a long,
        // so it can grow past the int range. Example: 5000 bytes over 4 updates gives 1250.
        return cUpdates == 0 ?
                0 :
                (int) (m_cbExternalAttributeTotalSize / cUpdates);
        }

    /**
     * Return the maximum size of an externalized attribute.
     *
     * @return the maximum size (0 if no externalized session attribute was ever
     *         stored)
     */
    public int getMaxExternalAttributeSize()
        {
        int cUpdates = m_cExternalAttributeUpdates;
        // Returns 0 when nothing was recorded, even though the stored maximum starts at 0 anyway.
        return cUpdates == 0 ?
                0 :
                m_cbExternalAttributeMaxSize;
        }

    /**
     * Return the number of externalized attributes updates.
     *
     * @return the number of externalized attributes updates
     */
    public int getExternalAttributeUpdates()
        {
        return m_cExternalAttributeUpdates;
        }

    /**
     * Reset statistics.
     */
    public void resetStatistics()
        {
        super.resetStatistics();
        // Only the external-attribute counters are cleared here. The superclass resets its own
        // counters.
        m_cExternalAttributeUpdates    = 0;
        m_cbExternalAttributeMaxSize   = 0;
        m_cbExternalAttributeTotalSize = 0;
        }

    /**
     * Callback notification of an external attribute being updated.
     *
     * @param cb  the size of the attribute, in bytes
     */
    protected void onExternalAttributeUpdate(int cb)
        {
        if (cb > m_cbExternalAttributeMaxSize)
            {
            m_cbExternalAttributeMaxSize = cb;
            }
        // The total is a long, so many large attributes do not overflow it; the average is
        // narrowed to int only when read.
        m_cbExternalAttributeTotalSize += cb;
        m_cExternalAttributeUpdates++;
        }


    // ----- constants ------------------------------------------------

    /**
     * web.xml init-param: name of the overflow cache name.
     */
    public final static String CTX_INIT_CACHENAME_OVERFLOW = "coherence-session-overflow-cachename";

    /**
     * web.xml init-param: threshold for externalizing attributes.
     */
    public final static String CTX_INIT_ATTR_OVERFLOW_THRESHOLD = "coherence-attribute-overflow-threshold";

    /**
     * Default cache name for externalized session attributes.
     */
    public final static String CACHENAME_OVERFLOW = "session-overflow";


    // ----- data members ---------------------------------------------

    /**
     * Size threshold for externalizing the per-session attribute.
     */
    private int m_cbMinExternalSize = 1024;

    /**
     * The cache used to hold externalized attributes.
     */
    private NamedCache m_cacheExternal;


    // ----- data members: statistics ---------------------------------

    /**
     * The number of externalized attribute updates.
     */
    private int m_cExternalAttributeUpdates;

    /**
     * The maximum external attribute size ever measured.
     */
    private int m_cbExternalAttributeMaxSize;

    /**
     * The total size of all measured externalized attributes.
     */
    private long m_cbExternalAttributeTotalSize;
    }
