/*
 * Holds one web application's session-management settings as a snapshot built through the nested
 * Builder and read through the getters of the configuration interfaces it implements.
 * XmlElementBuilder reads most settings from a JVM system property first, named by turning the
 * parameter's dashes into dots. Failing that it uses the XML element of that name, and failing
 * that it keeps the builder's current value. Builder.build() runs ensureConsistent() first, which
 * derives, corrects or rejects combinations of settings and may look up caches through the
 * ConfigurableCacheFactory. It then copies every builder field into a new ConfigurationImpl.
 * checkCompatible() compares the settings that must agree between nodes and returns a message
 * naming those that differ.
 */
package com.tangosol.coherence.servlet;

import com.tangosol.net.CacheService;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlElement;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationImpl
        implements SessionHelperConfiguration, HttpSessionCollectionConfiguration, SplitSessionCollectionConfiguration, Serializable {
    /**
     * Prefix of the message returned by checkCompatible(). The names of the differing parameters
     * are appended right after its trailing space.
     */
    private static final String INCONSISTENCY_LEAD = "Incompatibilities were detected between this configuration and "
            + "that of other nodes in the system. Please "
            + "check the setting of the following Coherence Web configuration "
            + "parameter(s): ";

    /**
     * Used by the static Builder classes as well, for the notices ensureConsistent() writes when
     * it changes, derives or rejects a setting.
     */
    private static final Logger LOGGER = Logger.getLogger(ConfigurationImpl.class.getName());

    /**
     * Each final field below is copied once from the Builder in the constructor and has no setter.
     * A built instance therefore keeps exactly the values the builder held after
     * ensureConsistent() ran.
     */
    private final String applicationName;
    private final int versionMajor;
    private final int versionMinor;
    private final String cacheConfigurationPath;
    private final boolean clusterOwned;
    private final boolean contextClustered;
    private final boolean sessionContextEnabled;
    private final int asyncExitDelayMillis;
    private final int shutdownDelaySeconds;
    private final boolean sessionIdCookieEnabled;
    private final String sessionIdCookieName;
    private final String sessionIdCookieDomain;
    private final String sessionIdCookiePath;
    private final int sessionIdCookieMaxAgeSeconds;
    private final boolean sessionIdCookieSecure;
    private final boolean sessionIdEncodingEnabled;
    private final String sessionIdEncodingName;
    private final boolean useDefaultSessionIdDecoding;
    private final boolean useDefaultSessionIdEncoding;
    private final String sessionIdAffinityToken;
    private final boolean strict;
    private final int reaperPriority;
    private final int reaperCycleSeconds;
    private final int reaperCheckCollectionModulo;
    private final boolean reaperCheckCoordinated;
    private final boolean lazySessionAccess;
    private final boolean reaperAssumeLocality;
    private final String managementCacheName;
    private final boolean applicationNameGenerated;
    private final int daemonMaxThreads;
    private final int daemonMinThreads;
    private final boolean reaperParallel;
    private final boolean configurationConsistencyRequired;
    private final String httpSessionCollectionClassName;
    private final boolean ownershipSticky;
    private final String ownershipServiceName;
    private final String sessionCacheName;
    private final String deathCertCacheName;
    private final String distControllerClassName;
    private final String scopeControllerClassName;

    private final String localSessionCacheName;
    private final String localAttributesCacheName;
    private final boolean allowLocalAttributes;
    private final boolean enableSuspectAttributes;
    private final boolean enableAttributeListenerOptimization;
    private final int maxInactiveSeconds;
    private final int sessionIdLength;
    private final String cacheDelegatorClassName;
    private final String sessionIdGeneratorClassName;
    private final boolean logInvalidationExceptions;
    private final boolean sessionLocking;
    private final boolean memberLocking;
    private final boolean appLocking;
    private final boolean threadLocking;
    private final int getLockTimeout;
    private final boolean logThreadsHoldingLock;
    private final boolean enableSessionAccessDebugLogging;
    private final String sessionAccessDebugLoggingFilter;

    /**
     * These four fields are not final, though nothing in this class assigns them outside the
     * constructor.
     */
    private String sessionExpiryFilterFactoryClassName;
    private int daemonQueueSize;
    private String overflowCacheName;
    private int overflowThreshold;

    /**
     * Copies the builder's fields, including any adjustments ensureConsistent() made to them. It
     * is reached only through Builder.build() or the no-argument constructor, so the builder's
     * state at that moment is what the instance keeps.
     */
    private ConfigurationImpl(Builder builder) {
        applicationName = builder.applicationName;
        versionMajor = builder.versionMajor;
        versionMinor = builder.versionMinor;
        cacheConfigurationPath = builder.cacheConfigurationPath;
        clusterOwned = builder.clusterOwned;
        contextClustered = builder.contextClustered;
        sessionContextEnabled = builder.sessionContextEnabled;
        asyncExitDelayMillis = builder.asyncExitDelayMillis;
        sessionIdCookieEnabled = builder.sessionIdCookieEnabled;
        sessionIdCookieName = builder.sessionIdCookieName;
        sessionIdCookieDomain = builder.sessionIdCookieDomain;
        sessionIdCookiePath = builder.sessionIdCookiePath;
        sessionIdCookieMaxAgeSeconds = builder.sessionIdCookieMaxAgeSeconds;
        sessionIdCookieSecure = builder.sessionIdCookieSecure;
        sessionIdEncodingEnabled = builder.sessionIdEncodingEnabled;
        sessionIdEncodingName = builder.sessionIdEncodingName;
        sessionIdAffinityToken = builder.sessionIdAffinityToken;
        useDefaultSessionIdDecoding = builder.useDefaultSessionIdDecoding;
        useDefaultSessionIdEncoding = builder.useDefaultSessionIdEncoding;
        strict = builder.strict;
        reaperPriority = builder.reaperPriority;
        reaperCycleSeconds = builder.reaperCycleSeconds;
        reaperCheckCoordinated = builder.reaperCheckCoordinated;
        reaperCheckCollectionModulo = builder.reaperCheckCollectionModulo;
        reaperAssumeLocality = builder.reaperAssumeLocality;
        shutdownDelaySeconds = builder.shutdownDelaySeconds;
        lazySessionAccess = builder.lazySessionAccess;
        managementCacheName = builder.managementCacheName;
        applicationNameGenerated = builder.applicationNameGenerated;
        daemonMaxThreads = builder.daemonMaxThreads;
        daemonMinThreads = builder.daemonMinThreads;
        reaperParallel = builder.reaperParallel;
        configurationConsistencyRequired = builder.configurationConsistencyRequired;
        httpSessionCollectionClassName = builder.httpSessionCollectionClassName;
        sessionExpiryFilterFactoryClassName = builder.sessionExpiryFilterFactoryClassName;
        daemonQueueSize = builder.daemonQueueSize;
        sessionCacheName = builder.sessionCacheName;
        localSessionCacheName = builder.localSessionCacheName;
        localAttributesCacheName = builder.localAttributesCacheName;
        deathCertCacheName = builder.deathCertCacheName;
        maxInactiveSeconds = builder.maxInactiveSeconds;
        sessionIdLength = builder.sessionIdLength;
        sessionIdGeneratorClassName = builder.sessionIdGeneratorClassName;
        cacheDelegatorClassName = builder.cacheDelegatorClassName;
        logInvalidationExceptions = builder.logInvalidationExceptions;
        sessionLocking = builder.sessionLocking;
        memberLocking = builder.memberLocking;
        appLocking = builder.appLocking;
        threadLocking = builder.threadLocking;
        getLockTimeout = builder.getLockTimeout;
        logThreadsHoldingLock = builder.logThreadsHoldingLock;
        distControllerClassName = builder.distControllerClassName;
        scopeControllerClassName = builder.scopeControllerClassName;
        ownershipSticky = builder.ownershipSticky;
        ownershipServiceName = builder.ownershipServiceName;
        allowLocalAttributes = builder.allowLocalAttributes;
        enableSuspectAttributes = builder.enableSuspectAttributes;
        enableAttributeListenerOptimization = builder.enableAttributeListenerOptimization;
        overflowCacheName = builder.overflowCacheName;
        overflowThreshold = builder.overflowThreshold;
        enableSessionAccessDebugLogging = builder.enableSessionAccessDebugLogging;
        sessionAccessDebugLoggingFilter = builder.sessionAccessDebugLoggingFilter;

        // The Builder setters replace null with an empty string and both defaults are empty. These
        // assertions therefore hold whenever the values arrived through those setters or through
        // ensureConsistent().
        assert distControllerClassName != null;
        assert scopeControllerClassName != null;
    }

    /**
     * Uses a builder with no cache factory and with the consistency check turned off, and calls
     * the private constructor directly, so ensureConsistent() never runs. Every value is the
     * Builder default, the session collection class name and the application name stay null, and
     * cacheConfigurationPath stays null because its normalizing setter is never called.
     */
    public ConfigurationImpl() {
        this(new Builder(null, false));
    }

    /**
     * Lists only a subset of the settings, each on its own line indented by two spaces, for
     * example Session ID Character Length=12 with the defaults. Null strings print as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\n  Clustered Session Cache Name=").append(sessionCacheName)
                .append("\n  Local Session Cache Name=").append(localSessionCacheName)
                .append("\n  Local Session Attribute Cache Name=").append(localAttributesCacheName)
                .append("\n  Death Certificate Cache Name=").append(deathCertCacheName)
                .append("\n  SessionDistributionController Class Name=").append(distControllerClassName)
                .append("\n  AttributeScopeController Class Name=").append(scopeControllerClassName)
                .append("\n  Maximum Session Inactive Seconds=").append(maxInactiveSeconds)
                .append("\n  Session ID Character Length=").append(sessionIdLength)
                .append("\n  Session Locking Enforced=").append(sessionLocking)
                .append("\n  Member Session Locking Enforced=").append(memberLocking)
                .append("\n  Application Session Locking Enforced=").append(appLocking)
                .append("\n  Thread Session Locking Enforced=").append(threadLocking)
                .append("\n  Session Get Lock Timeout=").append(getLockTimeout)
                .append("\n  Suspect Attribute Detection=").append(enableSuspectAttributes)
                .append("\n  Strict \"Servlet Specification\" Exception Handling=").append(isStrict())
                .append("\n  Sticky Session Ownership=").append(ownershipSticky)
                .append("\n  Sticky Session Ownership Service Name=").append(ownershipServiceName)
                .append("\n  Assume Session Locality for Reaping=").append(reaperAssumeLocality)
                .append("\n  Parallel Session Reaping=").append(reaperParallel)
                .append("\n  Allow Local Attributes=").append(allowLocalAttributes)
                .append("\n  Use Default Session ID Decoding=").append(useDefaultSessionIdDecoding)
                .append("\n  Use Default Session ID Encoding=").append(useDefaultSessionIdEncoding)
                .append("\n  Session ID Affinity Token=").append(sessionIdAffinityToken)
                .append("\n  Session Expiry Filter Factory=").append(sessionExpiryFilterFactoryClassName)
                .append("\n  Session Access Debug Logging Enabled=").append(enableSessionAccessDebugLogging)
                .append("\n  Session Access Debug Logging Filter=").append(sessionAccessDebugLoggingFilter);
        return sb.toString();
    }

    /**
     * Zero unless setVersionMajor was called on the builder, because XmlElementBuilder never reads
     * the version numbers.
     */
    @Override
    public int getServletContextVersionMajor() {
        return this.versionMajor;
    }

    @Override
    public int getServletContextVersionMinor() {
        return this.versionMinor;
    }

    /**
     * When none was configured, this may be the name ensureConsistent() generated: web-app-
     * followed by a class loader's hash code.
     */
    @Override
    public String getApplicationName() {
        return this.applicationName;
    }

    /**
     * When set through the builder this is never null or empty, because the setter falls back to
     * session-cache-config.xml. Only the no-argument constructor leaves it null.
     */
    @Override
    public String getCacheConfigurationPath() {
        return this.cacheConfigurationPath;
    }

    @Override
    public boolean isClusterOwned() {
        return this.clusterOwned;
    }

    @Override
    public boolean isServletContextClustered() {
        return this.contextClustered;
    }

    @Override
    public boolean isSessionContextEnabled() {
        return this.sessionContextEnabled;
    }

    @Override
    public int getAsyncExitDelayMillis() {
        return this.asyncExitDelayMillis;
    }

    @Override
    public boolean isSessionIdCookieEnabled() {
        return this.sessionIdCookieEnabled;
    }

    @Override
    public String getSessionIdCookieName() {
        return this.sessionIdCookieName;
    }

    /**
     * Null when the configured domain was null or only whitespace, because the builder's trim()
     * maps blank input to null.
     */
    @Override
    public String getSessionIdCookieDomain() {
        return this.sessionIdCookieDomain;
    }

    /**
     * Null when the configured path was null or only whitespace, for the same reason as the
     * domain.
     */
    @Override
    public String getSessionIdCookiePath() {
        return this.sessionIdCookiePath;
    }

    /**
     * Either -1 or a value of at least 1, because the builder maps zero and every negative input
     * to -1.
     */
    @Override
    public int getSessionIdCookieMaxAgeSeconds() {
        return this.sessionIdCookieMaxAgeSeconds;
    }

    @Override
    public boolean isSessionIdCookieSecure() {
        return this.sessionIdCookieSecure;
    }

    @Override
    public boolean isSessionIdEncodingEnabled() {
        return this.sessionIdEncodingEnabled;
    }

    @Override
    public String getSessionIdEncodingName() {
        return this.sessionIdEncodingName;
    }

    @Override
    public boolean isUseDefaultSessionIdDecoding() {
        return this.useDefaultSessionIdDecoding;
    }

    @Override
    public boolean isUseDefaultSessionIdEncoding() {
        return this.useDefaultSessionIdEncoding;
    }

    @Override
    public String getSessionIdAffinityToken() {
        return this.sessionIdAffinityToken;
    }

    @Override
    public boolean isLogInvalidationExceptions() {
        return logInvalidationExceptions;
    }

    @Override

    public boolean isStrict() {
        return this.strict;
    }

    @Override
    public int getReaperPriority() {
        return this.reaperPriority;
    }

    @Override
    public int getReaperCycleSeconds() {
        return this.reaperCycleSeconds;
    }

    /**
     * False whenever a checked build found the management cache on a RemoteCache service, even if
     * true was configured.
     */
    @Override
    public boolean isReaperCheckCoordinated() {
        return this.reaperCheckCoordinated;
    }

    @Override
    public int getReaperCheckCollectionModulo() {
        return this.reaperCheckCollectionModulo;
    }

    /**
     * A checked build clears this when the session cache's service is a DistributedCacheService
     * whose local storage is disabled on this member.
     */
    @Override
    public boolean isReaperAssumeLocality() {
        return this.reaperAssumeLocality;
    }

    @Override
    public int getShutdownDelaySeconds() {
        return this.shutdownDelaySeconds;
    }

    @Override
    public boolean isSessionLazyAccess() {
        return this.lazySessionAccess;
    }

    @Override
    public String getManagementCacheName() {
        return this.managementCacheName;
    }

    /**
     * Protected and outside the implemented interfaces. It is true either because configuration
     * said so or because ensureConsistent() generated the name.
     */
    protected boolean isApplicationNameGenerated() {
        return applicationNameGenerated;
    }

    /**
     * Read only from the XML element, so no system property can set it.
     */
    @Override
    public boolean isConfigurationConsistencyRequired() {
        return this.configurationConsistencyRequired;
    }

    /**
     * After a checked build the minimum is at least zero and never above the maximum. The defaults
     * are 1 and 5.
     */
    @Override
    public int getDaemonMaxThreads() {
        return this.daemonMaxThreads;
    }

    @Override
    public int getDaemonMinThreads() {
        return this.daemonMinThreads;
    }

    @Override
    public boolean isReapingParallel() {
        return this.reaperParallel;
    }

    /**
     * Non-null after a checked build, which rejects a missing or blank value. checkCompatible()
     * calls equals on this value and relies on that.
     */
    @Override
    public String getHttpSessionCollectionClassName() {
        return this.httpSessionCollectionClassName;
    }

    @Override
    public boolean isOwnershipSticky() {
        return this.ownershipSticky;
    }

    @Override
    public String getOwnershipServiceName() {
        return this.ownershipServiceName;
    }

    @Override
    public String getSessionCacheName() {
        return this.sessionCacheName;
    }

    @Override
    public String getDeathCertCacheName() {
        return this.deathCertCacheName;
    }

    /**
     * Never null. An empty string means no controller was configured.
     */
    @Override
    public String getDistControllerClassName() {
        return this.distControllerClassName;
    }

    /**
     * A checked build replaces an empty value with the GlobalScopeController class name when the
     * application name was generated.
     */
    @Override
    public String getScopeControllerClassName() {
        return this.scopeControllerClassName;
    }

    @Override
    public String getLocalSessionCacheName() {
        return this.localSessionCacheName;
    }

    @Override
    public String getLocalAttributesCacheName() {
        return this.localAttributesCacheName;
    }

    /**
     * A checked build forces this to true when a distribution controller other than
     * DistributedController is configured.
     */
    @Override
    public boolean isAllowLocalAttributes() {
        return this.allowLocalAttributes;
    }

    @Override
    public boolean isEnableSuspectAttributes() {
        return enableSuspectAttributes;
    }

    @Override
    public boolean isEnableAttributeListenerOptimization() {
        return enableAttributeListenerOptimization;
    }

    /**
     * Defaults to 1800, that is 30 * 60.
     */
    @Override
    public int getMaxInactiveSeconds() {
        return this.maxInactiveSeconds;
    }

    @Override
    public int getSessionIdLength() {
        return this.sessionIdLength;
    }

    @Override
    public String getSessionIdGeneratorClassName() {
        return this.sessionIdGeneratorClassName;
    }

    @Override
    public String getCacheDelegatorClassName() {
        return this.cacheDelegatorClassName;
    }

    /**
     * ensureConsistent() links the four locking flags. Thread locking implies app locking, app
     * implies member, and member implies session. Member, app and thread locking are all cleared
     * when the session cache's service is RemoteCache.
     */
    @Override
    public boolean isSessionLockingEnforced() {
        return this.sessionLocking;
    }

    @Override
    public boolean isMemberLockingEnforced() {
        return this.memberLocking;
    }

    @Override
    public boolean isAppLockingEnforced() {
        return this.appLocking;
    }

    @Override
    public boolean isThreadLockingEnforced() {
        return this.threadLocking;
    }

    /**
     * A checked build turns a negative configured value into Integer.MAX_VALUE. The default is
     * 300.
     */
    @Override
    public int getLockTimeout() {
        return this.getLockTimeout;
    }

    /**
     * An empty string unless configured.
     */
    @Override
    public String getSessionExpiryFilterFactoryClassName() {
        return sessionExpiryFilterFactoryClassName;
    }

    /**
     * 1024 when loaded through XmlElementBuilder without a configured value, but 0 when the
     * builder's setter was never called.
     */
    @Override
    public int getOverflowThreshold() {
        return overflowThreshold;
    }

    /**
     * Empty by default, and session-overflow when loaded through XmlElementBuilder without a
     * configured value.
     */
    @Override
    public String getOverflowCacheName() {
        return overflowCacheName;
    }

    @Override
    public boolean logThreadsHoldingLock() {
        return this.logThreadsHoldingLock;
    }

    /**
     * At least 1 after a checked build. The default is Integer.MAX_VALUE.
     */
    @Override
    public int getDaemonQueueSize() {
        return daemonQueueSize;
    }

    @Override
    public boolean isEnableSessionAccessDebugLogging() {
        return this.enableSessionAccessDebugLogging;
    }

    @Override
    public String getSessionAccessDebugLoggingFilter() {
        return this.sessionAccessDebugLoggingFilter;
    }

    /**
     * A JVM system property overrides the XML. For example, parameter
     * coherence-session-cookie-name is looked up as property coherence.session.cookie.name. When
     * the property is absent, the element of the original dashed name is read through
     * getSafeElement with defaultValue as the fallback.
     */
    protected static String getStringValue(XmlElement xml, String param, String defaultValue) {
        String propName = param.replaceAll("-", ".");
        String value = System.getProperty(propName);
        if (value != null) {
            return value;
        } else {
            return xml.getSafeElement(param)
                    .getString(defaultValue);
        }
    }

    /**
     * Only the six settings checked below take part. Every other setting may differ between nodes
     * without being reported.
     */
    @Override
    public String checkCompatible(ValidatingConfiguration configuration) {
        // A null argument passes this cast and is caught by the instanceof test below. Any other
        // wrong type fails at the cast itself. Both cases end in ClassCastException.
        final ConfigurationImpl that = (ConfigurationImpl) configuration;
        if (!(configuration instanceof ConfigurationImpl)) {
            throw new ClassCastException();
        }

        // Collects the names of mismatched parameters, each followed by a single space, in the
        // fixed order of the checks below.
        final StringBuilder errs = new StringBuilder();

        // HttpSessionCollection implementation class
        if (!httpSessionCollectionClassName
                .equals(that.httpSessionCollectionClassName)) {
            // equals is called on this instance's value, so this side must have a class name,
            // which a checked build guarantees.
            errs.append("coherence-sessioncollection-class")
                    .append(" ");
        }

        // application locking
        if (appLocking != that.appLocking) {
            errs.append("coherence-session-app-locking")
                    .append(" ");
        }

        // member locking
        if (memberLocking != that.memberLocking) {
            errs.append("coherence-session-member-locking")
                    .append(" ");
        }

        // session locking
        if (sessionLocking != that.sessionLocking) {
            errs.append("coherence-session-locking")
                    .append(" ");
        }

        // thread locking
        if (threadLocking != that.threadLocking) {
            errs.append("coherence-session-thread-locking")
                    .append(" ");
        }

        // sticky sessions
        if (ownershipSticky != that.ownershipSticky) {
            // Sticky ownership is compared as well, because a checked build refuses it without
            // member locking.
            errs.append("coherence-sticky-sessions")
                    .append(" ");
        }

        // Null means compatible. Otherwise the lead text is prepended. For example, differing
        // session and thread locking gives the lead followed by coherence-session-locking
        // coherence-session-thread-locking, with a trailing space.
        return errs.length() == 0 ? null
                : errs.insert(0, INCONSISTENCY_LEAD)
                .toString();
    }

    /**
     * Same lookup order as getStringValue. Boolean.valueOf yields true only for true in any letter
     * case. A property set to yes or 1 therefore counts as false rather than falling back to the
     * XML.
     */
    protected static boolean getBooleanValue(XmlElement xml, String param, boolean defaultValue) {
        String propName = param.replaceAll("-", ".");
        String value = System.getProperty(propName);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return xml.getSafeElement(param)
                    .getBoolean(defaultValue);
        }

    }

    /**
     * Same lookup order as getStringValue. A property that is not a plain decimal integer, such as
     * 10s, makes Integer.parseInt throw NumberFormatException instead of falling back to the XML
     * or the default.
     */
    protected static int getIntValue(XmlElement xml, String param, int defaultValue) {
        String propName = param.replaceAll("-", ".");
        String value = System.getProperty(propName);
        if (value != null) {
            return Integer.parseInt(value);
        } else {
            return xml.getSafeElement(param)
                    .getInt(defaultValue);
        }

    }

    /**
     * Fills a Builder from a deployment's XML parameters, with system properties taking precedence
     * for most settings, and leaves validation to the inherited build().
     */
    static class XmlElementBuilder extends Builder {
        // ----- constructors ---------------------------------------------

        XmlElementBuilder(ConfigurableCacheFactory ccf) {
            // Passes the factory through the public constructor, so builds from this builder
            // always run the consistency check, which may use the factory to look up caches.
            super(ccf);
        }

        // ----- Builder methods ------------------------------------------

        Builder setXmlElement(XmlElement xml) {
            // Each call below overwrites one builder field and uses that field's current value as
            // the default. Values set on the builder beforehand therefore survive when neither a
            // property nor an element supplies one. No call reads another setting's field, so the
            // order here has no effect. The returned builder still needs build() to run
            // ensureConsistent().
            setApplicationName(xml);
            setApplicationNameGenerated(xml);
            setCacheConfigurationPath(xml);
            setClusterOwned(xml);
            setContextClustered(xml);
            setSessionContextEnabled(xml);
            setMillisAsyncExitDelay(xml);
            setSessionIdCookieEnabled(xml);
            setSessionIdCookieName(xml);
            setSessionIdCookieDomain(xml);
            setSessionIdCookiePath(xml);
            setSessionIdCookieMaxAgeSeconds(xml);
            setSessionIdCookieSecure(xml);
            setSessionIdEncodingEnabled(xml);
            setSessionIdEncodingName(xml);
            setUseDefaultSessionIdDecoding(xml);
            setUseDefaultSessionIdEncoding(xml);
            setSessionIdAffinityToken(xml);
            setStrict(xml);
            setReaperPriority(xml);
            setReaperCycleSeconds(xml);
            setReaperCheckCoordinated(xml);
            setReaperCheckCollectionModulo(xml);
            setReaperAssumeLocality(xml);
            setShutdownDelaySeconds(xml);
            setLazySessionAccess(xml);
            setManagementCache(xml);
            setReaperParallel(xml);
            setDaemonMaxThreads(xml);
            setDaemonMinThreads(xml);
            setDaemonQueueSize(xml);
            setConfigurationConsistencyRequired(xml);
            setHttpSessionCollectionClassName(xml);
            setSessionCache(xml);
            setLocalSessionCache(xml);
            setLocalAttributesCache(xml);
            setDeathCertCache(xml);
            setMaxInactiveSeconds(xml);
            setSessionIdLength(xml);
            setSessionIdGenerator(xml);
            setCacheDelegatorClassName(xml);
            setLogInvalidationExceptions(xml);
            setSessionLocking(xml);
            setMemberLocking(xml);
            setAppLocking(xml);
            setThreadLocking(xml);
            setGetLockTimeout(xml);
            setLogThreadsHoldingLock(xml);
            setDistController(xml);
            setScopeController(xml);
            setOwnershipSticky(xml);
            setOwnershipServiceName(xml);
            setAllowLocalAttributes(xml);
            setEnableSuspectAttributes(xml);
            setEnableAttributeListenerOptimization(xml);
            setSessionExpiryFilterFactoryClassName(xml);
            setOverflowCacheName(xml);
            setOverflowThreshold(xml);
            setEnableSessionAccessDebugLogging(xml);
            setSessionAccessDebugLoggingFilter(xml);
            return this;
        }

        /**
         * Property coherence.application.name overrides element coherence-application-name. A
         * value that is still null or empty is replaced by a generated name at build time.
         */
        public Builder setApplicationName(XmlElement xml) {
            return setApplicationName(getStringValue(xml, "coherence-application-name", applicationName));
        }

        public Builder setApplicationNameGenerated(XmlElement xml) {
            return setApplicationNameGenerated(getBooleanValue(xml, "coherence-application-name-generated", applicationNameGenerated));
        }

        public Builder setCacheConfigurationPath(XmlElement xml) {
            return setCacheConfigurationPath(getStringValue(xml, "coherence-cache-configuration-path", cacheConfigurationPath));
        }

        public Builder setClusterOwned(XmlElement xml) {
            return setClusterOwned(getBooleanValue(xml, "coherence-cluster-owned", clusterOwned));
        }

        public Builder setContextClustered(XmlElement xml) {
            return setContextClustered(getBooleanValue(xml, "coherence-servletcontext-clustered", contextClustered));
        }

        public Builder setSessionContextEnabled(XmlElement xml) {
            return setSessionContextEnabled(getBooleanValue(xml, "coherence-enable-sessioncontext", sessionContextEnabled));
        }

        public Builder setMillisAsyncExitDelay(XmlElement xml) {
            return setMillisAsyncExitDelay(getIntValue(xml, "coherence-contextless-session-retain-millis", asyncExitDelayMillis));
        }

        public Builder setSessionIdCookieEnabled(XmlElement xml) {
            return setSessionIdCookieEnabled(getBooleanValue(xml, "coherence-session-cookies-enabled", sessionIdCookieEnabled));
        }

        public Builder setSessionIdCookieName(XmlElement xml) {
            return setSessionIdCookieName(getStringValue(xml, "coherence-session-cookie-name", sessionIdCookieName));
        }

        public Builder setSessionIdCookieDomain(XmlElement xml) {
            return setSessionIdCookieDomain(getStringValue(xml, "coherence-session-cookie-domain", sessionIdCookieDomain));
        }

        public Builder setSessionIdCookiePath(XmlElement xml) {
            return setSessionIdCookiePath(getStringValue(xml, "coherence-session-cookie-path", sessionIdCookiePath));
        }

        /**
         * The Builder setter then folds every result below 1 into -1.
         */
        public Builder setSessionIdCookieMaxAgeSeconds(XmlElement xml) {
            return setSessionIdCookieMaxAgeSeconds(getIntValue(xml, "coherence-session-cookie-max-age", sessionIdCookieMaxAgeSeconds));
        }

        public Builder setSessionIdCookieSecure(XmlElement xml) {
            return setSessionIdCookieSecure(getBooleanValue(xml, "coherence-session-cookie-secure", sessionIdCookieSecure));
        }

        public Builder setSessionIdEncodingEnabled(XmlElement xml) {
            return setSessionIdEncodingEnabled(getBooleanValue(xml, "coherence-session-urlencode-enabled", sessionIdEncodingEnabled));
        }

        public Builder setSessionIdEncodingName(XmlElement xml) {
            return setSessionIdEncodingName(getStringValue(xml, "coherence-session-urlencode-name", sessionIdEncodingName));
        }

        public Builder setUseDefaultSessionIdDecoding(XmlElement xml) {
            return setUseDefaultSessionIdDecoding(getBooleanValue(xml, "coherence-session-urldecode-bycontainer", useDefaultSessionIdDecoding));
        }

        public Builder setUseDefaultSessionIdEncoding(XmlElement xml) {
            return setUseDefaultSessionIdEncoding(getBooleanValue(xml, "coherence-session-urlencode-bycontainer", useDefaultSessionIdEncoding));
        }

        public Builder setSessionIdAffinityToken(XmlElement xml) {
            return setSessionIdAffinityToken(getStringValue(xml, "coherence-session-affinity-token", sessionIdAffinityToken));
        }

        public Builder setStrict(XmlElement xml) {
            return setStrict(getBooleanValue(xml, "coherence-session-strict-spec", strict));
        }

        public Builder setReaperPriority(XmlElement xml) {
            return setReaperPriority(getIntValue(xml, "coherence-reaperdaemon-priority", reaperPriority));
        }

        public Builder setReaperCycleSeconds(XmlElement xml) {
            return setReaperCycleSeconds(getIntValue(xml, "coherence-reaperdaemon-cycle-seconds", reaperCycleSeconds));
        }

        public Builder setReaperCheckCoordinated(XmlElement xml) {
            return setReaperCheckCoordinated(getBooleanValue(xml, "coherence-reaperdaemon-cluster-coordinated", reaperCheckCoordinated));
        }

        public Builder setReaperCheckCollectionModulo(XmlElement xml) {
            return setReaperCheckCollectionModulo(getIntValue(xml, "coherence-reaperdaemon-sweep-modulo", reaperCheckCollectionModulo));
        }

        public Builder setReaperAssumeLocality(XmlElement xml) {
            return setReaperAssumeLocality(getBooleanValue(xml, "coherence-reaperdaemon-assume-locality", reaperAssumeLocality));
        }

        public Builder setShutdownDelaySeconds(XmlElement xml) {
            return setShutdownDelaySeconds(getIntValue(xml, "coherence-shutdown-delay-seconds", shutdownDelaySeconds));
        }

        public Builder setLazySessionAccess(XmlElement xml) {
            return setLazySessionAccess(getBooleanValue(xml, "coherence-session-lazy-access", lazySessionAccess));
        }

        public Builder setManagementCache(XmlElement xml) {
            return setManagementCache(getStringValue(xml, "coherence-session-management-cachename", managementCacheName));
        }

        /**
         * Unlike most settings here, this one and the next five read only the XML element, so no
         * system property can override them.
         */
        public Builder setConfigurationConsistencyRequired(XmlElement xml) {
            return setConfigurationConsistencyRequired(xml.getSafeElement("coherence-configuration-consistency")
                    .getBoolean(configurationConsistencyRequired));
        }

        /**
         * The Builder setter trims the value and turns a blank one into null, which a checked
         * build then rejects with IllegalStateException.
         */
        public Builder setHttpSessionCollectionClassName(XmlElement xml) {
            return setHttpSessionCollectionClassName(xml.getSafeElement("coherence-sessioncollection-class")
                    .getString(httpSessionCollectionClassName));
        }

        public Builder setDaemonMaxThreads(XmlElement xml) {
            return setDaemonMaxThreads(xml.getSafeElement("coherence-reaperdaemon-max-threads")
                    .getInt(daemonMaxThreads));
        }

        public Builder setDaemonMinThreads(XmlElement xml) {
            return setDaemonMinThreads(xml.getSafeElement("coherence-reaperdaemon-min-threads")
                    .getInt(daemonMinThreads));
        }

        public Builder setDaemonQueueSize(XmlElement xml) {
            return setDaemonQueueSize(xml.getSafeElement("coherence-reaperdaemon-queue-size")
                    .getInt(daemonQueueSize));
        }

        public Builder setReaperParallel(XmlElement xml) {
            return setReaperParallel(xml.getSafeElement("coherence-reaperdaemon-parallel")
                    .getBoolean(reaperParallel));
        }

        public Builder setSessionCache(XmlElement xml) {
            return setSessionCache(getStringValue(xml, "coherence-session-cachename", sessionCacheName));
        }

        public Builder setLocalSessionCache(XmlElement xml) {
            return setLocalSessionCache(getStringValue(xml, "coherence-local-session-cachename", localSessionCacheName));
        }

        public Builder setLocalAttributesCache(XmlElement xml) {
            return setLocalAttributesCache(getStringValue(xml, "coherence-local-attribute-cachename", localAttributesCacheName));
        }

        public Builder setDeathCertCache(XmlElement xml) {
            return setDeathCertCache(getStringValue(xml, "coherence-session-deathcert-cachename", deathCertCacheName));
        }

        public Builder setMaxInactiveSeconds(XmlElement xml) {
            return setMaxInactiveSeconds(getIntValue(xml, "coherence-session-expire-seconds", maxInactiveSeconds));
        }

        public Builder setSessionIdLength(XmlElement xml) {
            return setSessionIdLength(getIntValue(xml, "coherence-session-id-length", sessionIdLength));
        }

        public Builder setCacheDelegatorClassName(XmlElement xml) {
            return setCacheDelegatorClassName(getStringValue(xml, "coherence-cache-delegator-class", cacheDelegatorClassName));
        }

        public Builder setSessionIdGenerator(XmlElement xml) {
            return setSessionIdGenerator(getStringValue(xml, "coherence-session-id-generator-class", sessionIdGeneratorClassName));
        }

        public Builder setLogInvalidationExceptions(XmlElement xml) {
            return setLogInvalidationExceptions(getBooleanValue(xml, "coherence-session-log-invalidation-exceptions", logInvalidationExceptions));
        }

        public Builder setSessionLocking(XmlElement xml) {
            return setSessionLocking(getBooleanValue(xml, "coherence-session-locking", sessionLocking));
        }

        public Builder setMemberLocking(XmlElement xml) {
            return setMemberLocking(getBooleanValue(xml, "coherence-session-member-locking", memberLocking));
        }

        public Builder setAppLocking(XmlElement xml) {
            return setAppLocking(getBooleanValue(xml, "coherence-session-app-locking", appLocking));
        }

        public Builder setThreadLocking(XmlElement xml) {
            return setThreadLocking(getBooleanValue(xml, "coherence-session-thread-locking", threadLocking));
        }

        public Builder setGetLockTimeout(XmlElement xml) {
            return setGetLockTimeout(getIntValue(xml, "coherence-session-get-lock-timeout", getLockTimeout));
        }

        public Builder setLogThreadsHoldingLock(XmlElement xml) {
            return setLogThreadsHoldingLock(getBooleanValue(xml, "coherence-session-log-threads-holding-lock", logThreadsHoldingLock));
        }

        /**
         * Surrounding whitespace is stripped here. The Builder setter maps null to the empty
         * string that means no controller.
         */
        public Builder setDistController(XmlElement xml) {
            return setDistController(getStringValue(xml, "coherence-distributioncontroller-class", distControllerClassName).trim());
        }

        public Builder setScopeController(XmlElement xml) {
            return setScopeController(getStringValue(xml, "coherence-scopecontroller-class", scopeControllerClassName).trim());
        }

        public Builder setOwnershipSticky(XmlElement xml) {
            return setOwnershipSticky(getBooleanValue(xml, "coherence-sticky-sessions", ownershipSticky));
        }

        public Builder setOwnershipServiceName(XmlElement xml) {
            return setOwnershipServiceName(getStringValue(xml, "coherence-ownership-service", ownershipServiceName));
        }

        public Builder setAllowLocalAttributes(XmlElement xml) {
            return setAllowLocalAttributes(getBooleanValue(xml, "coherence-preserve-attributes", allowLocalAttributes));
        }

        public Builder setEnableSuspectAttributes(XmlElement xml) {
            return setEnableSuspectAttributes(getBooleanValue(xml, "coherence-enable-suspect-attributes", enableSuspectAttributes));
        }

        public Builder setEnableAttributeListenerOptimization(XmlElement xml) {
            return setEnableAttributeListenerOptimization(getBooleanValue(xml, "coherence-enable-attribute-listener-optimization", enableAttributeListenerOptimization));
        }

        public Builder setSessionExpiryFilterFactoryClassName(XmlElement xml) {
            return setSessionExpiryFilterFactoryClassName(getStringValue(xml, "coherence-session-expiry-filter-factory-class", sessionExpiryFilterFactoryClassName));
        }

        /**
         * Uses the fixed default session-overflow rather than the builder's current value. An
         * earlier setOverflowCacheName call is therefore replaced when neither a property nor an
         * element is set.
         */
        public Builder setOverflowCacheName(XmlElement xml) {
            return setOverflowCacheName(getStringValue(xml, "coherence-session-overflow-cachename", "session-overflow"));
        }

        /**
         * Likewise uses the fixed default 1024 rather than the builder's current threshold,
         * replacing any value set on the builder beforehand.
         */
        public Builder setOverflowThreshold(XmlElement xml) {
            return setOverflowThreshold(getIntValue(xml, "coherence-attribute-overflow-threshold", 1024));
        }

        public Builder setEnableSessionAccessDebugLogging(XmlElement xml) {
            return setEnableSessionAccessDebugLogging(getBooleanValue(xml, "coherence-session-enable-debug-logging", this.enableSessionAccessDebugLogging));
        }

        public Builder setSessionAccessDebugLoggingFilter(XmlElement xml) {
            return setSessionAccessDebugLoggingFilter(getStringValue(xml, "coherence-session-debug-logging-filter", this.sessionAccessDebugLoggingFilter));
        }
    }

    // ----- inner static class : Builder ----------------------------------------------------

    /**
     * A Builder implements the Fluent API design pattern to create a ConfigurationImpl instance in
     * parts.
     */
    static class Builder {
        // ----- data members -------------------------------------------------

        protected String applicationName = null;
        /**
         * Zero unless set, because XmlElementBuilder never reads the version numbers.
         */
        protected int versionMajor;
        protected int versionMinor;
        /**
         * Left null until setCacheConfigurationPath runs, which replaces null or empty input with
         * session-cache-config.xml.
         */
        protected String cacheConfigurationPath;
        protected boolean clusterOwned = false;
        protected boolean contextClustered = false;
        protected boolean sessionContextEnabled = false;
        /**
         * Milliseconds, read from the coherence-contextless-session-retain-millis parameter.
         */
        protected int asyncExitDelayMillis = 200;
        protected int shutdownDelaySeconds = 0;
        protected boolean sessionIdCookieEnabled = true;
        protected String sessionIdCookieName = "JSESSIONID";
        protected String sessionIdCookieDomain = null;
        protected String sessionIdCookiePath = null;
        /**
         * -1 is also the value every input below 1 is normalized to by the setter.
         */
        protected int sessionIdCookieMaxAgeSeconds = -1;
        protected boolean sessionIdCookieSecure = false;
        protected boolean sessionIdEncodingEnabled = false;
        protected String sessionIdEncodingName = "jsessionid";
        protected boolean useDefaultSessionIdDecoding = true;
        protected boolean useDefaultSessionIdEncoding = false;
        protected String sessionIdAffinityToken = null;
        protected boolean strict = true;
        /**
         * Thread.NORM_PRIORITY, which is 5.
         */
        protected int reaperPriority = Thread.NORM_PRIORITY;
        protected int reaperCycleSeconds = 300;
        protected int reaperCheckCollectionModulo = 4;
        protected boolean reaperCheckCoordinated = false;
        protected boolean lazySessionAccess = false;
        protected boolean reaperAssumeLocality = true;
        protected String managementCacheName = "session-management";
        protected boolean applicationNameGenerated = false;
        protected int daemonMaxThreads = 5;
        protected int daemonMinThreads = 1;
        /**
         * The largest int, so by default only the upper bound of the type limits the queue.
         * ensureConsistent() requires at least 1.
         */
        protected int daemonQueueSize = Integer.MAX_VALUE;
        protected boolean reaperParallel = true;
        protected boolean configurationConsistencyRequired = false;

        /**
         * Required: a checked build throws IllegalStateException while this is null.
         */
        protected String httpSessionCollectionClassName = null;
        protected boolean ownershipSticky = false;
        protected String ownershipServiceName = "SessionOwnership";
        protected String sessionCacheName = "session-storage";
        protected String deathCertCacheName = "session-death-certificates";
        /**
         * Empty means not configured. ensureConsistent() compares it against DistributedController
         * only when it is non-empty.
         */
        protected String distControllerClassName = "";
        /**
         * Empty means not configured. When the application name was generated, ensureConsistent()
         * installs GlobalScopeController in its place.
         */
        protected String scopeControllerClassName = "";
        protected String localSessionCacheName = "local-session-storage";
        protected String localAttributesCacheName = "local-attribute-storage";
        protected boolean allowLocalAttributes = false;
        protected boolean enableSuspectAttributes = true;
        protected boolean enableAttributeListenerOptimization = false;
        protected int maxInactiveSeconds = 30 * 60; //30 minutes

        protected int sessionIdLength = 12;
        protected String sessionIdGeneratorClassName = RandomHttpSessionIdGenerator.class.getName();
        protected String cacheDelegatorClassName = DefaultCacheDelegator.class.getName();
        protected boolean logInvalidationExceptions = true;
        protected boolean sessionLocking = false;
        protected boolean memberLocking = false;
        protected boolean appLocking = false;
        protected boolean threadLocking = false;
        protected int getLockTimeout = 300;
        protected boolean logThreadsHoldingLock = true;
        protected String sessionExpiryFilterFactoryClassName = "";
        protected boolean enableSessionAccessDebugLogging = false;
        protected String sessionAccessDebugLoggingFilter = "";

        /**
         * Used only by getCacheService. With the default reaperAssumeLocality of true, every
         * checked build looks up the session cache, so a checked build needs a non-null factory.
         * The builder behind the no-argument ConfigurationImpl constructor has none and never runs
         * those checks.
         */
        private final ConfigurableCacheFactory ccf;

        /**
         * Only the private constructor can make this false, and the no-argument ConfigurationImpl
         * constructor is what uses it.
         */
        protected final boolean checkConsistent; //for allowing partial configuration
        protected String overflowCacheName = "";
        /**
         * Zero unless set. XmlElementBuilder supplies 1024 when nothing is configured.
         */
        protected int overflowThreshold;

        // ----- constructors -------------------------------------------------

        public Builder(ConfigurableCacheFactory ccf) {
            // Builders created through this constructor always run ensureConsistent() in build().
            this(ccf, true);
        }

        private Builder(ConfigurableCacheFactory ccf, boolean checkConsistent) {
            this.ccf = ccf;
            this.checkConsistent = checkConsistent;
        }

        // ----- build methods ------------------------------------------------
        public ConfigurationImpl build() {
            // ensureConsistent() may rewrite builder fields in place, so a second build() sees the
            // corrected values, and each new instance copies them.
            if (checkConsistent) {
                ensureConsistent();
            }
            return new ConfigurationImpl(this);
        }

        /**
         * Applies the rules in a fixed order, because later rules read fields that earlier ones
         * change. For example, the sticky-ownership rule sees member locking only after the lock
         * chain and the Extend rule have adjusted it. It throws on a missing collection class, on
         * sticky ownership without member locking, and on invalid daemon thread counts or queue
         * size. It may also ensure caches through the factory.
         */
        protected void ensureConsistent() {
            if (httpSessionCollectionClassName == null) {
                throw new IllegalStateException("Missing required \"" + "coherence-sessioncollection-class"
                        + "\" context parameter");
            }
            // isExtend runs only when coordinated reaping is requested, because the && stops
            // first. It ensures the management cache through the factory to learn its service
            // type.
            if (reaperCheckCoordinated && isExtend(managementCacheName)) {
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.log(Level.INFO,
                            "Coordinated reaping cannot be used with "
                                    + "Coherence*Extend; switching to uncoordinated "
                                    + "reaping");
                }
                reaperCheckCoordinated = false;
            }

            /*
             * applicationName - this is only used when the application name is not configured.
             */
            if ((applicationName == null) || (applicationName.length() == 0)) {
                applicationNameGenerated = true;
                // Example: a class loader hash code of 12345 yields web-app-12345. The hash comes
                // from the loader of this builder's runtime class, which may be XmlElementBuilder
                // rather than Builder.
                applicationName = "web-app-" + getClass().getClassLoader()
                        .hashCode();

                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.log(Level.INFO,
                            "No name was configured for this web application."
                                    + " Generated web application name is: "
                                    + applicationName);
                }
            }

            // Also runs when a name was configured but coherence-application-name-generated was
            // set to true.
            if (applicationNameGenerated) {
                if ((scopeControllerClassName == null) || (scopeControllerClassName.length() == 0)) {
                    if (LOGGER.isLoggable(Level.INFO)) {
                        LOGGER.log(Level.INFO,
                                "Web application name and AttributeScopeController"
                                        + " were not configured for this web application."
                                        + " The GlobalScopeController will be automatically"
                                        + " configured for this application.");
                    }

                    // Only GlobalScopeController is installed automatically. Any other configured
                    // controller is kept, and at most a warning is logged.
                    scopeControllerClassName = AbstractHttpSessionCollection.GlobalScopeController.class.getName();
                } else if (!scopeControllerClassName.equals(AbstractHttpSessionCollection.GlobalScopeController.class.getName()) && LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING,
                            "Configured AttributeScopeController: "
                                    + scopeControllerClassName
                                    + " may not share session attribute "
                                    + "state between the same web application on multiple web "
                                    + "containers since the web application name was not "
                                    + "configured.");
                }
            }

            // Example: an empty value or the DistributedController class name leaves
            // allowLocalAttributes as configured, while any other class name forces it to true.
            if ((distControllerClassName != null) && (distControllerClassName.length() != 0) && !distControllerClassName.equals(AbstractHttpSessionCollection.DistributedController.class.getName())) {
                allowLocalAttributes = true;
            }

            // The lock chain runs upward: thread implies app here, and app implies member next.
            // Example: with only threadLocking set, app and member become true, and session
            // becomes true below unless the Extend rule intervenes.
            if (threadLocking && !appLocking) {
                LOGGER.log(Level.INFO,
                        "Thread locking was enabled, but App locking was " +
                                " not enabled. Automatically enabling App locking.");
                appLocking = true;
            }
            if (appLocking && !memberLocking) {
                LOGGER.log(Level.INFO,
                        "App locking was enabled, but Member locking was " +
                                " not enabled. Automatically enabling Member locking.");
                memberLocking = true;
            }

            // Checked after the chain, so locking that was promoted from thread or app locking is
            // cleared too. sessionLocking is left as configured, because the member-to-session
            // step comes later and then sees member locking off.
            if (memberLocking) {
                if (isExtend(sessionCacheName)) {
                    if (LOGGER.isLoggable(Level.INFO)) {
                        LOGGER.log(Level.INFO, "Session locking cannot be used "
                                + "with Coherence*Extend; "
                                + "session locking will be disabled.");
                    }
                    memberLocking = false;
                    appLocking = false;
                    threadLocking = false;
                }
            }

            // Example: memberLocking true with sessionLocking false on a non-Extend session cache
            // ends with both true.
            if (memberLocking && !sessionLocking) {
                LOGGER.log(Level.INFO,
                        "Member locking was enabled, but Session locking was " +
                                " not enabled. Automatically enabling Session locking.");
                sessionLocking = true;
            }

            // Example: -1 becomes 2147483647, while zero and positive values are kept unchanged.
            if (getLockTimeout < 0) {
                getLockTimeout = Integer.MAX_VALUE;
            }

            // Evaluated after the Extend rule. Sticky sessions on a session cache whose service is
            // RemoteCache therefore throw here even when member locking was configured, because
            // that rule cleared it.
            if (ownershipSticky) {
                // sticky session ownership requires member locking
                if (!memberLocking) {
                    throw new IllegalArgumentException(
                            "Sticky session optimization requires "
                                    + "member locking");
                }
            }

            // Looks up the session cache through the factory. Only a DistributedCacheService is
            // inspected, so other service types keep the flag as configured.
            if (reaperAssumeLocality) {
                CacheService service = getCacheService(sessionCacheName);
                if (service instanceof DistributedCacheService) {
                    DistributedCacheService serviceDist = (DistributedCacheService) service;
                    if (!serviceDist.isLocalStorageEnabled()) {
                        if (LOGGER.isLoggable(Level.WARNING)) {
                            LOGGER.log(Level.WARNING, "Session management was configured to "
                                    + "assume locality via \""
                                    + "coherence-reaperdaemon-assume-locality"
                                    + "\" but local storage is disabled; disabling \""
                                    + "coherence-reaperdaemon-assume-locality"
                                    + "\".");
                        }
                        // Turned off rather than rejected, so the build continues with
                        // uncoordinated locality assumptions removed.
                        reaperAssumeLocality = false;
                    }
                }
            }

            if (enableSessionAccessDebugLogging) {
                LOGGER.log(Level.INFO, "Session Access Debug Logging is Enabled");
            }

            // Example: max 2 with min 3 throws. Equal values are allowed, and a minimum of 0
            // passes the next check.
            if (daemonMaxThreads < daemonMinThreads) {
                throw new IllegalArgumentException("Daemon max threads cannot be less than daemon min threads.");
            }

            if (daemonMinThreads < 0) {
                throw new IllegalArgumentException("Daemon min threads must be a positive integer.");
            }

            // Zero and negative sizes are rejected. The default Integer.MAX_VALUE passes.
            if (daemonQueueSize < 1) {
                throw new IllegalArgumentException("Daemon queue size must be greater than zero.");
            }
        }

        // ----- accessor methods ---------------------------------------------
        public Builder setVersionMajor(int nVersionMajor) {
            this.versionMajor = nVersionMajor;
            return this;
        }

        public Builder setVersionMinor(int nVersionMinor) {
            this.versionMinor = nVersionMinor;
            return this;
        }

        public Builder setApplicationName(String sApplication) {
            this.applicationName = sApplication;
            return this;
        }

        public Builder setApplicationNameGenerated(boolean fApplicationNameGenerated) {
            this.applicationNameGenerated = fApplicationNameGenerated;
            return this;
        }

        /**
         * Example: null or an empty string stores session-cache-config.xml. A whitespace-only
         * string is not empty and is stored unchanged.
         */
        public Builder setCacheConfigurationPath(String sCacheConfigurationPath) {
            if ((sCacheConfigurationPath == null) || sCacheConfigurationPath.isEmpty()) {
                this.cacheConfigurationPath = "session-cache-config.xml";
            } else {
                this.cacheConfigurationPath = sCacheConfigurationPath;
            }
            return this;
        }

        public Builder setClusterOwned(boolean fClusterOwned) {
            this.clusterOwned = fClusterOwned;
            return this;
        }

        public Builder setContextClustered(boolean fContextClustered) {
            this.contextClustered = fContextClustered;
            return this;
        }

        public Builder setSessionContextEnabled(boolean fSessionContextEnabled) {
            this.sessionContextEnabled = fSessionContextEnabled;
            return this;
        }

        public Builder setMillisAsyncExitDelay(int cMillisAsyncExitDelay) {
            this.asyncExitDelayMillis = cMillisAsyncExitDelay;
            return this;
        }

        public Builder setSessionIdCookieEnabled(boolean fSessionIdCookieEnabled) {
            this.sessionIdCookieEnabled = fSessionIdCookieEnabled;
            return this;
        }

        public Builder setSessionIdCookieName(String sSessionIdCookieName) {
            this.sessionIdCookieName = sSessionIdCookieName;
            return this;
        }

        /**
         * trim() strips surrounding whitespace and maps a blank result to null, so a domain of
         * three spaces is stored as null.
         */
        public Builder setSessionIdCookieDomain(String sCookieDomain) {
            this.sessionIdCookieDomain = trim(sCookieDomain);
            return this;
        }

        public Builder setSessionIdCookiePath(String sCookiePath) {
            this.sessionIdCookiePath = trim(sCookiePath);
            return this;
        }

        /**
         * Example: 0 or -5 becomes -1, while 3600 is kept.
         */
        public Builder setSessionIdCookieMaxAgeSeconds(int cCookieMaxAgeSeconds) {
            if (cCookieMaxAgeSeconds < 1) {
                cCookieMaxAgeSeconds = -1;
            }
            this.sessionIdCookieMaxAgeSeconds = cCookieMaxAgeSeconds;
            return this;
        }

        public Builder setSessionIdCookieSecure(boolean fSessionIdCookieSecure) {
            this.sessionIdCookieSecure = fSessionIdCookieSecure;
            return this;
        }

        public Builder setSessionIdEncodingEnabled(boolean fSessionIdEncodingEnabled) {
            this.sessionIdEncodingEnabled = fSessionIdEncodingEnabled;
            return this;
        }

        public Builder setSessionIdEncodingName(String sSessionIdEncodingName) {
            this.sessionIdEncodingName = sSessionIdEncodingName;
            return this;
        }

        public Builder setUseDefaultSessionIdDecoding(boolean fUseDefaultSessionIdDecoding) {
            this.useDefaultSessionIdDecoding = fUseDefaultSessionIdDecoding;
            return this;
        }

        public Builder setUseDefaultSessionIdEncoding(boolean fUseDefaultSessionIdEncoding) {
            this.useDefaultSessionIdEncoding = fUseDefaultSessionIdEncoding;
            return this;
        }

        public Builder setSessionIdAffinityToken(String sSessionIdAffinityToken) {
            this.sessionIdAffinityToken = sSessionIdAffinityToken;
            return this;
        }

        public Builder setStrict(boolean fStrict) {
            this.strict = fStrict;
            return this;
        }

        public Builder setReaperPriority(int nDaemonPriority) {
            this.reaperPriority = nDaemonPriority;
            return this;
        }

        public Builder setReaperCycleSeconds(int cDaemonCycleSeconds) {
            this.reaperCycleSeconds = cDaemonCycleSeconds;
            return this;
        }

        public Builder setReaperCheckCoordinated(boolean fDaemonCheckCoordinated) {
            this.reaperCheckCoordinated = fDaemonCheckCoordinated;
            return this;
        }

        public Builder setReaperCheckCollectionModulo(int
                                                              cDaemonCheckCollectionModulo) {
            this.reaperCheckCollectionModulo = cDaemonCheckCollectionModulo;
            return this;
        }

        public Builder setReaperAssumeLocality(boolean fDaemonAssumeLocality) {
            this.reaperAssumeLocality = fDaemonAssumeLocality;
            return this;
        }

        public Builder setShutdownDelaySeconds(int cShutdownDelaySeconds) {
            this.shutdownDelaySeconds = cShutdownDelaySeconds;
            return this;
        }

        public Builder setLazySessionAccess(boolean fLazySessionAccess) {
            this.lazySessionAccess = fLazySessionAccess;
            return this;
        }

        public Builder setManagementCache(String sManagementCache) {
            this.managementCacheName = sManagementCache;
            return this;
        }

        public Builder setDaemonMaxThreads(int daemonMaxThreads) {
            this.daemonMaxThreads = daemonMaxThreads;
            return this;
        }

        public Builder setDaemonMinThreads(int daemonMinThreads) {
            this.daemonMinThreads = daemonMinThreads;
            return this;
        }

        public Builder setDaemonQueueSize(int daemonQueueSize) {
            this.daemonQueueSize = daemonQueueSize;
            return this;
        }

        public Builder setReaperParallel(boolean reaperParallel) {
            this.reaperParallel = reaperParallel;
            return this;
        }

        public Builder setConfigurationConsistencyRequired(boolean configurationConsistencyRequired) {
            this.configurationConsistencyRequired = configurationConsistencyRequired;
            return this;
        }

        /**
         * Trimmed, and blank input becomes null, so ensureConsistent() treats a whitespace-only
         * class name as missing.
         */
        public Builder setHttpSessionCollectionClassName(String httpSessionCollectionClassName) {
            this.httpSessionCollectionClassName = trim(httpSessionCollectionClassName);
            return this;
        }

        public Builder setSessionCache(String sSessionCache) {
            this.sessionCacheName = sSessionCache;
            return this;
        }

        public Builder setLocalSessionCache(String sLocalSessionCache) {
            this.localSessionCacheName = sLocalSessionCache;
            return this;
        }

        public Builder setLocalAttributesCache(String sLocalAttributesCache) {
            this.localAttributesCacheName = sLocalAttributesCache;
            return this;
        }

        public Builder setDeathCertCache(String sDeathCertCache) {
            this.deathCertCacheName = sDeathCertCache;
            return this;
        }

        public Builder setMaxInactiveSeconds(int cMaxInactiveSeconds) {
            this.maxInactiveSeconds = cMaxInactiveSeconds;
            return this;
        }

        public Builder setSessionIdLength(int cchSessionId) {
            this.sessionIdLength = cchSessionId;
            return this;
        }

        public Builder setCacheDelegatorClassName(String sCacheDelegatorClassName) {
            this.cacheDelegatorClassName = sCacheDelegatorClassName;
            return this;
        }

        public Builder setSessionIdGenerator(String sSessionIdGenerator) {
            this.sessionIdGeneratorClassName = sSessionIdGenerator;
            return this;
        }

        public Builder setLogInvalidationExceptions(boolean fLogExceptions) {
            this.logInvalidationExceptions = fLogExceptions;
            return this;
        }

        public Builder setSessionLocking(boolean fSessionLocking) {
            this.sessionLocking = fSessionLocking;
            return this;
        }

        public Builder setMemberLocking(boolean fMemberLocking) {
            this.memberLocking = fMemberLocking;
            return this;
        }

        public Builder setAppLocking(boolean fAppLocking) {
            this.appLocking = fAppLocking;
            return this;
        }

        public Builder setThreadLocking(boolean fThreadLocking) {
            this.threadLocking = fThreadLocking;
            return this;
        }

        public Builder setGetLockTimeout(int cGetLockTimeout) {
            this.getLockTimeout = cGetLockTimeout;
            return this;
        }

        public Builder setLogThreadsHoldingLock(boolean fLogThreadsHoldingLock) {
            this.logThreadsHoldingLock = fLogThreadsHoldingLock;
            return this;
        }

        /**
         * Null becomes the empty string so the ConfigurationImpl assertions hold. Unlike the XML
         * path, no trimming happens here.
         */
        public Builder setDistController(String sDistController) {
            if (sDistController == null) {
                this.distControllerClassName = "";
            } else {
                this.distControllerClassName = sDistController;
            }
            return this;
        }

        /**
         * Null becomes the empty string, which ensureConsistent() treats as no scope controller
         * configured.
         */
        public Builder setScopeController(String sScopeController) {
            if (sScopeController == null) {
                this.scopeControllerClassName = "";
            } else {
                this.scopeControllerClassName = sScopeController;
            }
            return this;
        }

        public Builder setOwnershipSticky(boolean fOwnershipSticky) {
            this.ownershipSticky = fOwnershipSticky;
            return this;
        }

        public Builder setOwnershipServiceName(String sOwnershipService) {
            this.ownershipServiceName = sOwnershipService;
            return this;
        }

        public Builder setAllowLocalAttributes(boolean fAllowLocalAttributes) {
            this.allowLocalAttributes = fAllowLocalAttributes;
            return this;
        }

        public Builder setEnableSuspectAttributes(boolean fEnableSuspectAttributes) {
            this.enableSuspectAttributes = fEnableSuspectAttributes;
            return this;
        }

        public Builder setEnableAttributeListenerOptimization(boolean flag) {
            this.enableAttributeListenerOptimization = flag;
            return this;
        }

        public Builder setSessionExpiryFilterFactoryClassName(String name) {
            this.sessionExpiryFilterFactoryClassName = name;
            return this;
        }

        public Builder setOverflowCacheName(String cacheName) {
            this.overflowCacheName = cacheName;
            return this;
        }

        public Builder setOverflowThreshold(int threshold) {
            this.overflowThreshold = threshold;
            return this;
        }

        public Builder setEnableSessionAccessDebugLogging(boolean flag) {
            this.enableSessionAccessDebugLogging = flag;
            return this;
        }

        public Builder setSessionAccessDebugLoggingFilter(String filter) {
            this.sessionAccessDebugLoggingFilter = filter;
            return this;
        }

        // ----- helper methods -----------------------------------------------
        private String trim(String string) {
            // Example: "  a.b  " gives a.b, a whitespace-only string gives null, and null stays
            // null.
            if (string != null) {
                string = string.trim();
                if (string.length() == 0) {
                    string = null;
                }
            }
            return string;
        }

        /**
         * True when the cache's service reports the RemoteCache service type. Ensuring the cache
         * along the way is a side effect of every call.
         */
        private boolean isExtend(String cacheName) {
            return "RemoteCache".equals(getCacheService(cacheName).getInfo()
                    .getServiceType());
        }

        /**
         * Ensures the named cache through the factory with SessionHelper's class loader and
         * returns that cache's service. With a null factory the call fails with
         * NullPointerException.
         */
        private CacheService getCacheService(String cacheName) {
            final ClassLoader cl = SessionHelper.class.getClassLoader();
            final NamedCache cache = ccf.ensureCache(cacheName, cl);

            return cache.getCacheService();
        }
    }
}
