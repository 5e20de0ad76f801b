package com.tangosol.coherence.servlet;

import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlElement;

import javax.servlet.http.HttpSession;

/**
 * Stores attribute binaries larger than a configured size in a separate "overflow" cache, keyed
 * per session and attribute. The main session entry keeps only a marker for these attributes.
 */
public class SplitHttpSessionCollection
        extends TraditionalHttpSessionCollection
    {
    // ----- AbstractHttpSessionCollection methods --------------------------

    /**
    * Shutdown the collection of sessions, terminating any background
    * threads.
    */
    public void shutdown()
        {
        super.shutdown();
        // The overflow cache is released after the base collection has shut down.
        releaseCache(getExternalAttributeCache());
        }

    /**
    * Perform any one-time-only configuration.
    *
    * @param xml  the configuration data arranged in an XmlElement
    */
    public void setConfig(XmlElement xml)
        {
        super.setConfig(xml);

        // Explicitly look up the "overflow" cache name
        String sExternalCache = xml.getSafeElement(CTX_INIT_CACHENAME_OVERFLOW)
                .getString(CACHENAME_OVERFLOW);
        // allow a configured threshold; otherwise keep the default
        m_cbMinExternalSize = xml.getSafeElement(CTX_INIT_ATTR_OVERFLOW_THRESHOLD).getInt(m_cbMinExternalSize);

        NamedCache cache = m_cacheExternal =
            SessionHelper.getCache(sExternalCache);
        // Without member locking, orphaned external attributes are deleted by a query on session
        // id; this index serves that query.
        if (!isMemberLockingEnforced())
            {
            cache.addIndex(SplitHttpSessionModel.SESSION_ID_EXTRACTOR, true, null);
            }
        }

    /**
    * Obtain the configured number of bytes an attribute binary value must
    * exceed before the attribute is externalized. The default value is 1024.
    *
    * @return the threshold
    */
    public int getMinExternalAttributeSize()
        {
        return m_cbMinExternalSize;
        }

    /**
    * Returns the NamedCache that backs the externalized attribute values for
    * this application.
    *
    * @return a NamedCache containing externalized attribute binaries
    */
    public NamedCache getExternalAttributeCache()
        {
        return m_cacheExternal;
        }

    /**
    * Returns a String representation of this HttpSessionCollection object,
    * used for debugging.
    *
    * @return a String description of this object
    */
    public String toString()
        {
        return "SplitHttpSessionCollection\n"
             + indentString(getDescription(), "  ");
        }

    /**
    * Instantiate a new HttpSessionModel instance.
    * <p>
    * Implementations may choose which HttpSessionModel implementation they
    * wish to provide.  This choice may be as simple as which serialization
    * implementation they use, or may go as far as whether or not they
    * distribute any/some/all of the session state or name/value attributes.
    *
    * @param session  the HttpSession to back with the model
    * @param sId      the HttpSession id
    *
    * @return a HttpSessionModel instance for the passed HttpSession
    */
    protected AbstractHttpSessionModel instantiateModel(HttpSession session, String sId)
        {
        return new SplitHttpSessionModel(this, session, sId);
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the average size (serialized binary) of all externalized
    * session attribute updates.
    *
    * @return the average external attribute binary size
    */
    public int getAverageExternalAttributeSize()
        {
        int cUpdates = m_cExternalAttributeUpdates;
        // Returns 0 when there have been no updates, which avoids dividing by zero. For example,
        // sizes of 1000, 2000 and 3000 give 6000 / 3 = 2000.
        return cUpdates == 0
               ? 0 : (int) (m_cbExternalAttributeTotalSize / cUpdates);
        }

    /**
    * Return the maximum size (serialized binary) of any externalized
    * session attribute updates.
    *
    * @return the maximum external attribute binary size
    */
    public int getMaxExternalAttributeSize()
        {
        int cUpdates = m_cExternalAttributeUpdates;
        return cUpdates == 0
               ? 0 : m_cbExternalAttributeMaxSize;
        }

    /**
    * Return the number of external session attribute updates (sets)
    * performed since the collection was instantiated or the statistics
    * last reset.
    *
    * @return the number of external session attribute updates
    */
    public int getExternalAttributeUpdates()
        {
        return m_cExternalAttributeUpdates;
        }

    /**
    * Reset the statistics, including the external attribute statistics.
    */
    public void resetStatistics()
        {
        super.resetStatistics();

        // All three counters are reset together, so the average and maximum describe the same
        // window.
        m_cExternalAttributeUpdates     = 0;
        m_cbExternalAttributeMaxSize    = 0;
        m_cbExternalAttributeTotalSize  = 0;
        }

    /**
    * Called by external attribute holders after updating the binary to
    * record statistics regarding the size of the externalized data.
    *
    * @param cb  the externalized data size emitted in bytes
    */
    protected void onExternalAttributeUpdate(int cb)
        {
        if (cb > m_cbExternalAttributeMaxSize)
            {
            m_cbExternalAttributeMaxSize = cb;
            }
        m_cbExternalAttributeTotalSize += cb;
        m_cExternalAttributeUpdates++;
        }

    private NamedCache m_cacheExternal;
    private int  m_cbMinExternalSize = 1024;
    private int  m_cExternalAttributeUpdates;
    private int  m_cbExternalAttributeMaxSize;
    /**
     * The total is kept as a long because summing many int sizes can exceed the int range.
     */
    private long m_cbExternalAttributeTotalSize;
    }
