/*
 * Read-only view of the settings a session collection needs: application name, cache and service
 * names, controller and generator class names, locking rules and lock timeout, session id length,
 * inactivity limit, attribute options, and reaper and expiry settings. It extends
 * ValidatingConfiguration.
 */
package com.tangosol.coherence.servlet;

interface HttpSessionCollectionConfiguration
        extends ValidatingConfiguration
    {

    public String getApplicationName();

    public  boolean isStrict();

    public boolean isOwnershipSticky();

    public boolean logThreadsHoldingLock();

    public String getOwnershipServiceName();

    public String getSessionCacheName();

    String getDeathCertCacheName();

    String getDistControllerClassName();

    String getScopeControllerClassName();

    String getLocalSessionCacheName();

    String getLocalAttributesCacheName();

    boolean isAllowLocalAttributes();

    boolean isEnableSuspectAttributes();

    boolean isEnableAttributeListenerOptimization();

    int getMaxInactiveSeconds();

    int getSessionIdLength();

    String getSessionIdGeneratorClassName();

    boolean isSessionLockingEnforced();

    boolean isMemberLockingEnforced();

    boolean isAppLockingEnforced();

    boolean isThreadLockingEnforced();

    int getLockTimeout();

    boolean isReaperAssumeLocality();

    String getSessionExpiryFilterFactoryClassName();
    }
