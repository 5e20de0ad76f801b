/*
 * Declares the getters through which a session helper reads its settings as ints, strings and
 * flags. As a ValidatingConfiguration, it can also be compared with another member's settings and
 * name the parameters that differ.
 */
package com.tangosol.coherence.servlet;

/**
 * The settings of a SessionHelper: session id cookies and URL encoding, the collection class.
 */
interface SessionHelperConfiguration
        extends ValidatingConfiguration
    {
    public int getAsyncExitDelayMillis();

    public int getDaemonMaxThreads();

    public int getDaemonMinThreads();

    public int getDaemonQueueSize();

    public String getManagementCacheName();

    /**
     * Gives the collection class as a name, not a Class, so loading that class is left to the
     * caller.
     */
    public String getHttpSessionCollectionClassName();

    public int getReaperCycleSeconds();

    public int getReaperPriority();

    public String getSessionIdAffinityToken();

    public String getSessionIdCookieDomain();

    public int getSessionIdCookieMaxAgeSeconds();

    public String getSessionIdCookieName();

    public String getSessionIdCookiePath();

    public String getSessionIdEncodingName();

    public boolean isReapingParallel();

    public boolean isSessionContextEnabled();

    public boolean isSessionIdCookieEnabled();

    public boolean isSessionIdCookieSecure();

    public boolean isSessionIdEncodingEnabled();

    public boolean isStrict();

    public boolean isUseDefaultSessionIdDecoding();

    public boolean isUseDefaultSessionIdEncoding();
    }
