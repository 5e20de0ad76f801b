/*
 * Holds the settings for clustered HTTP session handling as a read-only, serializable value: cache
 * names, session ID cookie and URL encoding, locking levels, reaper daemon tuning and controller
 * class names. Settings are gathered in a Builder, through its typed setters or through
 * XmlElementBuilder, which reads each named parameter from a system property or an XML element and
 * otherwise keeps the builder's current value. build() first runs ensureConsistent(), then the
 * private constructor copies every builder field. ensureConsistent() generates a missing
 * application name, cascades the locking flags, turns off options that a remote cache service or a
 * storage-disabled member cannot support, and rejects contradictory values. checkCompatible
 * compares the settings that must agree across members and reports any mismatches in one message.
 */
package com.tangosol.coherence.servlet;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.run.xml.XmlElement;

import java.io.Serializable;

/**
 * Each getter returns a field copied from the Builder, so an instance reflects the builder's state
 * at the moment build() ran, including any adjustments ensureConsistent() made. Because it
 * implements both SessionHelperConfiguration and HttpSessionCollectionConfiguration, one instance
 * serves both roles.
 */
public class ConfigurationImpl implements SessionHelperConfiguration, HttpSessionCollectionConfiguration, Serializable
    {
        /**
         * Every field below is assigned only in the constructor, from the Builder field of the
         * same name. They hold only primitives and Strings, so the whole object can go through
         * Java serialization.
         */
        private final String applicationName;
        private final int versionMajor;
        private final int versionMinor;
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
        /**
         * After a checked build, daemonMinThreads is not negative and is no greater than
         * daemonMaxThreads. ensureConsistent throws before construction otherwise.
         */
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
        private final String sessionIdGeneratorClassName;
        /**
         * After a checked build these four flags form a chain: threadLocking implies appLocking,
         * which implies memberLocking, which implies sessionLocking.
         */
        private final boolean sessionLocking;
        private final boolean memberLocking;
        private final boolean appLocking;
        private final boolean threadLocking;
        /**
         * After a checked build this is never negative, because a configured negative value is
         * replaced by Integer.MAX_VALUE.
         */
        private final int getLockTimeout;
        private final boolean logThreadsHoldingLock;
        private String sessionExpiryFilterFactoryClassName;
        private int daemonQueueSize;
        
        // a system property named like the parameter, with dots in place of
        // dashes, takes precedence over the XML element
        protected static String getStringValue(XmlElement xml, String param, String defaultValue)
            {
            // Example: the parameter "coherence-session-cookie-name" is looked up as the property
            // "coherence.session.cookie.name". replaceAll takes a regex, but a lone dash matches
            // only itself.
            String propName = param.replaceAll("-", ".");
            String value =  System.getProperty(propName);
            if (value != null)
                {
                return value;
                }
            // With no property set, getSafeElement(param).getString(defaultValue) yields
            // defaultValue when the element is absent. An unconfigured parameter therefore keeps
            // the builder's current value instead of failing.
            return xml.getSafeElement(param).getString(defaultValue);
            }
        
        /**
         * Uses the same property-then-XML order as getStringValue. A property value goes through
         * Boolean.valueOf, so only "true" in any letter case gives true. Values such as "yes", "1"
         * or a misspelling all give false rather than raising an error.
         */
        protected static boolean getBooleanValue(XmlElement xml, String param, boolean defaultValue)
        {
        String propName = param.replaceAll("-", ".");
        String value =  System.getProperty(propName);
        if (value != null)
            {
            return Boolean.valueOf(value);
            }
        return xml.getSafeElement(param).getBoolean(defaultValue);
        }
        
        /**
         * Uses the same property-then-XML order as getStringValue. A property value goes through
         * Integer.parseInt, so a non-numeric or out-of-range value such as "30s" throws
         * NumberFormatException out of the XML setter instead of falling back to the default.
         */
        protected static int getIntValue(XmlElement xml, String param, int defaultValue)
        {
        String propName =  param.replaceAll("-", ".");
        String value =  System.getProperty(propName);
        if (value != null)
            {
            return Integer.parseInt(value);
            }
        return xml.getSafeElement(param).getInt(defaultValue);
        }
        
        /**
         * Copies every builder field without validating it, since any checks already ran in
         * Builder.build(). The builder stays usable afterwards, and later setter calls on it do
         * not reach this instance.
         */
        private ConfigurationImpl(Builder builder)
            {
            applicationName = builder.applicationName;
            versionMajor = builder.versionMajor;
            versionMinor = builder.versionMinor;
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
            
            // Both Builder String setters map null to the empty string, and both field
            // initializers are empty strings. These assertions therefore hold whenever assertions
            // are enabled.
            assert (distControllerClassName != null);
            assert (scopeControllerClassName != null);
            }
        
        
        /**
         * Produces a configuration of pure builder defaults. Passing false to the private Builder
         * constructor skips ensureConsistent(), so no cache factory is needed and no cache is
         * looked up. As a result the application name and the session collection class name stay
         * null, and the locking cascade is not applied.
         */
        public ConfigurationImpl()
            {
            this(new Builder(null, false));
            }
        
        
        /**
         * Lists a subset of the settings for log output, each on its own line that begins with a
         * newline and two spaces. Cookie settings, reaper priority, cycle and thread counts, and
         * the application name are not included.
         */
        public String toString()
            {
            StringBuilder sb = new StringBuilder();
            sb
                .append("\n  Clustered Session Cache Name=") .append(sessionCacheName)
                .append("\n  Local Session Cache Name=") .append(localSessionCacheName)
                .append("\n  Local Session Attribute Cache Name=") .append(localAttributesCacheName)
                .append("\n  Death Certificate Cache Name=") .append(deathCertCacheName)
                .append("\n  SessionDistributionController Class Name=") .append(distControllerClassName)
                .append("\n  AttributeScopeController Class Name=") .append(scopeControllerClassName)
                .append("\n  Maximum Session Inactive Seconds=") .append(maxInactiveSeconds)
                .append("\n  Session ID Character Length=") .append(sessionIdLength)
                .append("\n  Session Locking Enforced=") .append(sessionLocking)
                .append("\n  Member Session Locking Enforced=") .append(memberLocking)
                .append("\n  Application Session Locking Enforced=") .append(appLocking)
                .append("\n  Thread Session Locking Enforced=") .append(threadLocking)
                .append("\n  Session Get Lock Timeout=") .append(getLockTimeout)
                .append("\n  Suspect Attribute Detection=") .append(enableSuspectAttributes)
                .append("\n  Strict \"Servlet Specification\" Exception Handling=") .append(isStrict())
                .append("\n  Sticky Session Ownership=") .append(ownershipSticky)
                .append("\n  Sticky Session Ownership Service Name=") .append(ownershipServiceName)
                .append("\n  Assume Session Locality for Reaping=") .append(reaperAssumeLocality)
                .append("\n  Parallel Session Reaping=") .append(reaperParallel)
                .append("\n  Allow Local Attributes=") .append(allowLocalAttributes)
                .append("\n  Use Default Session ID Decoding=") .append(useDefaultSessionIdDecoding)
                .append("\n  Use Default Session ID Encoding=") .append(useDefaultSessionIdEncoding)
                .append("\n  Session ID Affinity Token=") .append(sessionIdAffinityToken)
                .append("\n  Session Expiry Filter Factory=") .append(sessionExpiryFilterFactoryClassName)
                ;

            return sb.toString();
            }
        
        
        /**
         * Both version values come only from setVersionMajor and setVersionMinor.
         * XmlElementBuilder never reads them, so they stay 0 unless a caller sets them directly.
         */
        public int getServletContextVersionMajor()
            {
            return versionMajor;
            }
        
        public int getServletContextVersionMinor()
            {
            return versionMinor;
            }
        
        /**
         * After a checked build this is never null or empty, because ensureConsistent generates a
         * "web-app-" name when none was configured.
         */
        public String getApplicationName()
            {
            return applicationName;
            }
        
        public boolean isClusterOwned()
            {
            return clusterOwned;
            }
        
        public boolean isServletContextClustered()
            {
            return contextClustered;
            }
        
        public boolean isSessionContextEnabled()
            {
            return sessionContextEnabled;
            }
        
        /**
         * Comes from the coherence-contextless-session-retain-millis parameter and defaults to 200
         * in the builder.
         */
        public int getAsyncExitDelayMillis()
            {
            return asyncExitDelayMillis;
            }
        
        public boolean isSessionIdCookieEnabled()
            {
            return sessionIdCookieEnabled;
            }
        
        public String getSessionIdCookieName()
            {
            return sessionIdCookieName;
            }
        
        /**
         * Null when unset or blank, because the builder setter trims the value and turns a blank
         * result into null.
         */
        public String getSessionIdCookieDomain()
            {
            return sessionIdCookieDomain;
            }
        
        /**
         * Null when unset or blank, for the same trimming reason as the cookie domain.
         */
        public String getSessionIdCookiePath()
            {
            return sessionIdCookiePath;
            }
        
        /**
         * Either a positive number of seconds or -1, since the builder setter maps every value
         * below 1 to -1.
         */
        public int getSessionIdCookieMaxAgeSeconds()
            {
            return sessionIdCookieMaxAgeSeconds;
            }
        
        public boolean isSessionIdCookieSecure()
            {
            return sessionIdCookieSecure;
            }
        
        public boolean isSessionIdEncodingEnabled()
            {
            return sessionIdEncodingEnabled;
            }
        
        public String getSessionIdEncodingName()
            {
            return sessionIdEncodingName;
            }
        
        public boolean isUseDefaultSessionIdDecoding()
            {
            return useDefaultSessionIdDecoding;
            }
        
        public boolean isUseDefaultSessionIdEncoding()
            {
            return useDefaultSessionIdEncoding;
            }
        
        public String getSessionIdAffinityToken()
            {
            return sessionIdAffinityToken;
            }
        
        public boolean isStrict()
            {
            return strict;
            }
        
        /**
         * Defaults to Thread.NORM_PRIORITY. Neither the setter nor ensureConsistent checks its
         * range.
         */
        public int getReaperPriority()
            {
            return reaperPriority;
            }
        
        public int getReaperCycleSeconds()
            {
            return reaperCycleSeconds;
            }
        
        /**
         * Can be false even when configured true, because ensureConsistent turns it off when the
         * management cache is served by a remote cache service.
         */
        public boolean isReaperCheckCoordinated()
            {
            return reaperCheckCoordinated;
            }
        
        public int getReaperCheckCollectionModulo()
            {
            return reaperCheckCollectionModulo;
            }
        
        /**
         * Can be false even when configured true, because ensureConsistent turns it off when the
         * session cache's distributed service has local storage disabled on this member.
         */
        public boolean isReaperAssumeLocality()
            {
            return reaperAssumeLocality;
            }
        
        public int getShutdownDelaySeconds()
            {
            return shutdownDelaySeconds;
            }
        
        public boolean isSessionLazyAccess()
            {
            return lazySessionAccess;
            }
        
        public String getManagementCacheName()
            {
            return managementCacheName;
            }
        
        /**
         * True either when ensureConsistent generated the name or when
         * coherence-application-name-generated set it. When true, a checked build defaults an
         * empty scope controller to GlobalScopeController.
         */
        protected boolean isApplicationNameGenerated()
            {
            return applicationNameGenerated;
            }
        
        
        public boolean isConfigurationConsistencyRequired()
            {
            return configurationConsistencyRequired;
            }
        
        
        /**
         * Defaults to 5 threads, with the minimum defaulting to 1. Both are read from XML only,
         * with no system-property override.
         */
        public int getDaemonMaxThreads()
            {
            return daemonMaxThreads;
            }
        
        public int getDaemonMinThreads()
            {
            return daemonMinThreads;
            }
        
        public boolean isReapingParallel()
            {
            return reaperParallel;
            }

        
        /**
         * Never null after a checked build, because ensureConsistent throws IllegalStateException
         * when this name is missing or blank.
         */
        public String getHttpSessionCollectionClassName()
            {
            return httpSessionCollectionClassName;
            }
        
        
        public boolean isOwnershipSticky()
            {
            return ownershipSticky;
            }
        
        public String getOwnershipServiceName()
            {
            return ownershipServiceName;
            }
        
        public String getSessionCacheName()
            {
            return sessionCacheName;
            }
        
        public String getDeathCertCacheName()
            {
            return deathCertCacheName;
            }
        
        /**
         * Never null, and empty when not configured. In a checked build, a non-empty value other
         * than DistributedController's class name forces isAllowLocalAttributes() to true.
         */
        public String getDistControllerClassName()
            {
            return distControllerClassName;
            }
        
        /**
         * Never null. When the application name was generated and no controller was configured, a
         * checked build fills in GlobalScopeController's class name.
         */
        public String getScopeControllerClassName()
            {
            return scopeControllerClassName;
            }
        
        public String getLocalSessionCacheName()
            {
            return localSessionCacheName;
            }
        
        public String getLocalAttributesCacheName()
            {
            return localAttributesCacheName;
            }
        
        /**
         * Can be true despite a configured false, because ensureConsistent forces it on when a
         * custom distribution controller is named.
         */
        public boolean isAllowLocalAttributes()
            {
            return allowLocalAttributes;
            }
        
        public boolean isEnableSuspectAttributes()
            {
            return enableSuspectAttributes;
            }
        
        public boolean isEnableAttributeListenerOptimization()
            {
            return enableAttributeListenerOptimization;
            }
        
        public int getMaxInactiveSeconds()
            {
            return maxInactiveSeconds;
            }
        
        public int getSessionIdLength()
            {
            return sessionIdLength;
            }
        
        public String getSessionIdGeneratorClassName()
            {
            return sessionIdGeneratorClassName;
            }
        
        /**
         * Read together with the member, app and thread flags, which a checked build has already
         * cascaded, so a true thread flag implies the other three are true as well.
         */
        public boolean isSessionLockingEnforced()
            {
            return sessionLocking;
            }
        
        public boolean isMemberLockingEnforced()
            {
            return memberLocking;
            }
        
        public boolean isAppLockingEnforced()
            {
            return appLocking;
            }
        
        public boolean isThreadLockingEnforced()
            {
            return threadLocking;
            }
        
        /**
         * Returns Integer.MAX_VALUE when a negative timeout was configured and the build was
         * checked.
         */
        public int getLockTimeout()
            {
            return getLockTimeout;
            }
        
        /**
         * Defaults to the empty string rather than null when the parameter is never configured.
         */
        public String getSessionExpiryFilterFactoryClassName()
            {
            return this.sessionExpiryFilterFactoryClassName;
            }
        
        public boolean logThreadsHoldingLock()
            {
            return this.logThreadsHoldingLock;
            }
        
        /**
         * Defaults to Integer.MAX_VALUE. A checked build rejects any value below 1.
         */
        public int getDaemonQueueSize()
            {
            return this.daemonQueueSize;
            }
        
        /**
         * Placed in front of the space-separated list of mismatched parameter names that
         * checkCompatible returns.
         */
        private static final String INCONSISTENCY_LEAD = "Incompatibilities were detected between this configuration and that of other nodes in the system. "
                + "Please check the setting of the following Coherence Web configuration parameter(s): ";
        
        /**
         * Compares only the six settings below and returns null when all of them match. An
         * argument that is not a ConfigurationImpl, null included, ends in ClassCastException.
         * Example: if only app locking and sticky sessions differ, the result is the lead text
         * followed by "coherence-session-app-locking coherence-sticky-sessions ", ending in a
         * trailing space.
         */
        public String checkCompatible(ValidatingConfiguration configuration)
            {
            ConfigurationImpl that = (ConfigurationImpl) configuration;
            if ( ! (configuration instanceof ConfigurationImpl ) )
                {
                throw new ClassCastException();
                }
            StringBuilder errs = new StringBuilder();

            // both configurations must use the same HttpSessionCollection implementation
            if (!this.httpSessionCollectionClassName.equals(that.httpSessionCollectionClassName))
                {
                errs.append("coherence-sessioncollection-class").append(" ");
                }
            // Each locking flag is compared on its own, so one flag differing can list several
            // names. Example: a member with thread locking, which cascades to app, member and
            // session, compared against a member with no locking lists all four locking
            // parameters.
            if (this.appLocking !=that.appLocking)
                {
                errs.append("coherence-session-app-locking").append(" ");
                }
            if (this.memberLocking !=that.memberLocking)
                {
                errs.append("coherence-session-member-locking").append(" ");
                }
            if (this.sessionLocking !=that.sessionLocking)
                {
                errs.append("coherence-session-locking").append(" ");
                }
            if (this.threadLocking !=that.threadLocking)
                {
                errs.append("coherence-session-thread-locking").append(" ");
                }
            if (this.ownershipSticky!=that.ownershipSticky)
                {
                errs.append("coherence-sticky-sessions").append(" ");
                }
            // insert(0, ...) adds the lead text only when at least one mismatch was appended.
            return errs.length() ==0 ? null : errs.insert( 0, INCONSISTENCY_LEAD).toString() ;
            }
        

        // ----- inner class: XmlElementBuilder ----------------------------
        
        static class XmlElementBuilder extends Builder 
            {
            /**
             * Goes through the public Builder constructor, so build() always runs
             * ensureConsistent(). The factory given here is then used for cache lookups whenever
             * coordinated reaping, member locking or assumed locality is on, and assumed locality
             * is on by default.
             */
            XmlElementBuilder(ConfigurableCacheFactory ccf)
            	{
            	super(ccf);
            	}
            

            /**
             * Applies every XML-backed setter in turn, each using the builder's current field as
             * its default. Values set programmatically before this call, or the field
             * initializers, therefore survive whenever neither a system property nor an XML
             * element supplies the parameter. The servlet context version is not read here.
             * Nothing is validated until build(), and the returned builder is this one.
             */
            Builder setXmlElement(XmlElement xml)
                {
                setApplicationName(xml);
                setApplicationNameGenerated(xml);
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
                return this;
                }
            
            
            // ----- Builder "set" methods ---------------------------------
            
            public Builder setApplicationName(XmlElement xml)
            	{
            	// Setters that go through getStringValue, getBooleanValue or getIntValue let a
            	// system property, named with dots for dashes, override the XML element. That
            	// holds for every setter in this class except the six that call getSafeElement
            	// directly.
            	return setApplicationName(
            	        getStringValue(xml, "coherence-application-name", applicationName));
            	}
            
            public Builder setApplicationNameGenerated(XmlElement xml)
                {
                // A configured true here marks even a configured name as generated. That triggers
                // the scope-controller defaulting in ensureConsistent although a name is present.
                return setApplicationNameGenerated( 
                       getBooleanValue(xml, "coherence-application-name-generated", applicationNameGenerated));
                }
            
            public Builder setClusterOwned(XmlElement xml)
                {
                return setClusterOwned( 
                        getBooleanValue(xml, "coherence-cluster-owned", clusterOwned));
                }
            
            public Builder setContextClustered(XmlElement xml)
                {
                return setContextClustered( 
                       getBooleanValue(xml, "coherence-servletcontext-clustered", contextClustered));
                }
            
            public Builder setSessionContextEnabled(XmlElement xml)
                {
                return setSessionContextEnabled( 
                        getBooleanValue(xml, "coherence-enable-sessioncontext", sessionContextEnabled));
                }
            
            public Builder setMillisAsyncExitDelay(XmlElement xml)
                {
                // The parameter name differs from the method name: this reads
                // coherence-contextless-session-retain-millis.
                return setMillisAsyncExitDelay(
                        getIntValue(xml, "coherence-contextless-session-retain-millis", asyncExitDelayMillis));
                }
            
            public Builder setSessionIdCookieEnabled(XmlElement xml)
                {
                return setSessionIdCookieEnabled( 
                        getBooleanValue(xml, "coherence-session-cookies-enabled", sessionIdCookieEnabled));
                }
            
            public Builder setSessionIdCookieName(XmlElement xml)
                {
                return setSessionIdCookieName( 
                        getStringValue(xml, "coherence-session-cookie-name", sessionIdCookieName));
                }
            
            public Builder setSessionIdCookieDomain(XmlElement xml)
                {
                // The String setter trims the value, so a blank domain from XML or a property is
                // stored as null rather than as an empty string.
                return setSessionIdCookieDomain( 
                        getStringValue(xml, "coherence-session-cookie-domain", sessionIdCookieDomain));
                }
            
            public Builder setSessionIdCookiePath(XmlElement xml)
                {
                return setSessionIdCookiePath( 
                        getStringValue(xml, "coherence-session-cookie-path", sessionIdCookiePath));
                }
            
            public Builder setSessionIdCookieMaxAgeSeconds(XmlElement xml)
                {
                // Passes through the int setter, so a configured 0 or negative age ends up stored
                // as -1.
                return setSessionIdCookieMaxAgeSeconds(
                        getIntValue(xml, "coherence-session-cookie-max-age", sessionIdCookieMaxAgeSeconds));
                }
            
            public Builder setSessionIdCookieSecure(XmlElement xml)
                {
                return setSessionIdCookieSecure(
                        getBooleanValue(xml, "coherence-session-cookie-secure", sessionIdCookieSecure));
                }
            
            public Builder setSessionIdEncodingEnabled(XmlElement xml)
                {
                return setSessionIdEncodingEnabled(
                        getBooleanValue(xml, "coherence-session-urlencode-enabled", sessionIdEncodingEnabled));
                }
            
            public Builder setSessionIdEncodingName(XmlElement xml)
                {
                return setSessionIdEncodingName(
                        getStringValue(xml, "coherence-session-urlencode-name", sessionIdEncodingName));
                }
            
            public Builder setUseDefaultSessionIdDecoding(XmlElement xml)
                {
                return setUseDefaultSessionIdDecoding(
                        getBooleanValue(xml, "coherence-session-urldecode-bycontainer", useDefaultSessionIdDecoding));
                }
            
            public Builder setUseDefaultSessionIdEncoding(XmlElement xml)
                {
                return setUseDefaultSessionIdEncoding(
                        getBooleanValue(xml, "coherence-session-urlencode-bycontainer", useDefaultSessionIdEncoding));
                }
            
            public Builder setSessionIdAffinityToken(XmlElement xml)
                {
                return setSessionIdAffinityToken(
                        getStringValue(xml, "coherence-session-affinity-token", sessionIdAffinityToken));
                }
            
            public Builder setStrict(XmlElement xml)
                {
                return setStrict(
                        getBooleanValue(xml, "coherence-session-strict-spec", strict));
                }
            
            public Builder setReaperPriority(XmlElement xml)
                {
                return setReaperPriority(
                        getIntValue(xml, "coherence-reaperdaemon-priority", reaperPriority));
                }

            public Builder setReaperCycleSeconds(XmlElement xml)
                {
                return setReaperCycleSeconds(
                        getIntValue(xml, "coherence-reaperdaemon-cycle-seconds", reaperCycleSeconds));
                }

            public Builder setReaperCheckCoordinated(XmlElement xml)
                {
                // ensureConsistent may reverse a true value read here when the management cache
                // turns out to be remote.
                return setReaperCheckCoordinated(
                        getBooleanValue(xml, "coherence-reaperdaemon-cluster-coordinated", reaperCheckCoordinated));
                }

            public Builder setReaperCheckCollectionModulo(XmlElement xml)
                {
                return setReaperCheckCollectionModulo(
                        getIntValue(xml, "coherence-reaperdaemon-sweep-modulo", reaperCheckCollectionModulo));
                }

            public Builder setReaperAssumeLocality(XmlElement xml)
                {
                // ensureConsistent may reverse a true value read here after checking the session
                // cache's service for local storage.
                return setReaperAssumeLocality(
                        getBooleanValue(xml, "coherence-reaperdaemon-assume-locality", reaperAssumeLocality));
                }

            public Builder setShutdownDelaySeconds(XmlElement xml)
                {
                return setShutdownDelaySeconds(
                        getIntValue(xml, "coherence-shutdown-delay-seconds", shutdownDelaySeconds));
                }

            public Builder setLazySessionAccess(XmlElement xml)
                {
                return setLazySessionAccess(
                        getBooleanValue(xml, "coherence-session-lazy-access", lazySessionAccess));
                }

            public Builder setManagementCache(XmlElement xml)
                {
                return setManagementCache(
                        getStringValue(xml, "coherence-session-management-cachename", managementCacheName));
                }

            public Builder setConfigurationConsistencyRequired(XmlElement xml)
                {
                // Reads the XML element only, with no system-property override. The same holds for
                // the five setters from here through setReaperParallel.
                return setConfigurationConsistencyRequired(
                        xml.getSafeElement("coherence-configuration-consistency").getBoolean(configurationConsistencyRequired));
                }

            public Builder setHttpSessionCollectionClassName(XmlElement xml)
                {
                // A missing or blank element with no earlier value leaves the field null, which
                // makes build() throw IllegalStateException.
                return setHttpSessionCollectionClassName(
                        xml.getSafeElement("coherence-sessioncollection-class").getString(httpSessionCollectionClassName));
                }

            public Builder setDaemonMaxThreads(XmlElement xml)
                {
                // The maximum is checked against the minimum only in build(), after both are read,
                // so the order of these two reads does not matter.
                return setDaemonMaxThreads(
                        xml.getSafeElement("coherence-reaperdaemon-max-threads").getInt(daemonMaxThreads));
                }

            public Builder setDaemonMinThreads(XmlElement xml)
                {
                return setDaemonMinThreads(
                        xml.getSafeElement("coherence-reaperdaemon-min-threads").getInt(daemonMinThreads));
                }

            public Builder setDaemonQueueSize(XmlElement xml)
                {
                // A value below 1 read here makes build() throw IllegalArgumentException.
                return setDaemonQueueSize(
                        xml.getSafeElement("coherence-reaperdaemon-queue-size").getInt(daemonQueueSize));
                }

            public Builder setReaperParallel(XmlElement xml)
                {
                return setReaperParallel(
                       xml.getSafeElement("coherence-reaperdaemon-parallel").getBoolean(reaperParallel));
                }

            public Builder setSessionCache(XmlElement xml)
                {
                // When member locking or assumed locality is on, build() looks this name up
                // through the cache factory's ensureCache to inspect its service.
                return setSessionCache(
                       getStringValue(xml, "coherence-session-cachename", sessionCacheName));
                }

            public Builder setLocalSessionCache(XmlElement xml)
                {
                return setLocalSessionCache(
                      getStringValue(xml, "coherence-local-session-cachename", localSessionCacheName));
                }

            public Builder setLocalAttributesCache(XmlElement xml)
                {
                return setLocalAttributesCache(
                       getStringValue(xml, "coherence-local-attribute-cachename", localAttributesCacheName));
                }

            public Builder setDeathCertCache(XmlElement xml)
                {
                return setDeathCertCache(
                        getStringValue(xml, "coherence-session-deathcert-cachename", deathCertCacheName));
                }

            public Builder setMaxInactiveSeconds(XmlElement xml)
                {
                // Defaults to 30 * 60, which is 1800 seconds.
                return setMaxInactiveSeconds(
                        getIntValue(xml, "coherence-session-expire-seconds", maxInactiveSeconds));
                }

            public Builder setSessionIdLength(XmlElement xml)
                {
                return setSessionIdLength(
                        getIntValue(xml, "coherence-session-id-length", sessionIdLength));
                }

            public Builder setSessionIdGenerator(XmlElement xml)
                {
                return setSessionIdGenerator(
                        getStringValue(xml, "coherence-session-id-generator-class", sessionIdGeneratorClassName));
                }

            public Builder setSessionLocking(XmlElement xml)
                {
                return setSessionLocking(
                        getBooleanValue(xml, "coherence-session-locking", sessionLocking));
                }
  
            public Builder setMemberLocking(XmlElement xml)
                {
                return setMemberLocking(
                        getBooleanValue(xml, "coherence-session-member-locking", memberLocking));
                }

            public Builder setAppLocking(XmlElement xml)
                {
                return setAppLocking(
                       getBooleanValue(xml, "coherence-session-app-locking", appLocking));
                }

            public Builder setThreadLocking(XmlElement xml)
                {
                // The four locking flags are read independently here, and the implied levels are
                // switched on later by ensureConsistent. Example: configuring only thread locking
                // ends with all four flags on, unless the session cache is remote, in which case
                // all four end up off.
                return setThreadLocking(
                        getBooleanValue(xml, "coherence-session-thread-locking", threadLocking));
                }

            public Builder setGetLockTimeout(XmlElement xml)
                {
                // build() turns a negative value read here into Integer.MAX_VALUE.
                return setGetLockTimeout(
                        getIntValue(xml, "coherence-session-get-lock-timeout", getLockTimeout));
                }

            public Builder setLogThreadsHoldingLock(XmlElement xml)
                {
                return setLogThreadsHoldingLock(
                        getBooleanValue(xml, "coherence-session-log-threads-holding-lock", logThreadsHoldingLock));
                }

            public Builder setDistController(XmlElement xml)
                {
                // Trimming here means surrounding whitespace cannot stop ensureConsistent's
                // comparison with DistributedController's class name from matching.
                return setDistController(
                       getStringValue(xml, "coherence-distributioncontroller-class", distControllerClassName).trim());
                }

            public Builder setScopeController(XmlElement xml)
                {
                // Trimming here means surrounding whitespace cannot stop ensureConsistent's
                // comparison with GlobalScopeController's class name from matching.
                return setScopeController(
                        getStringValue(xml, "coherence-scopecontroller-class", scopeControllerClassName).trim());
                }

            public Builder setOwnershipSticky(XmlElement xml)
                {
                // Enabling this without member locking makes build() throw
                // IllegalArgumentException. Member locking can come from its own parameter or be
                // implied by app or thread locking.
                return setOwnershipSticky(
                        getBooleanValue(xml, "coherence-sticky-sessions", ownershipSticky));
                }

            public Builder setOwnershipServiceName(XmlElement xml)
                {
                return setOwnershipServiceName(
                        getStringValue(xml, "coherence-ownership-service", ownershipServiceName));
                }

            public Builder setAllowLocalAttributes(XmlElement xml)
                {
                // This value can still end up true, whatever is configured, when a distribution
                // controller other than DistributedController is named.
                return setAllowLocalAttributes(
                        getBooleanValue(xml, "coherence-preserve-attributes", allowLocalAttributes));
                }

            public Builder setEnableSuspectAttributes(XmlElement xml)
                {
                return setEnableSuspectAttributes(
                        getBooleanValue(xml, "coherence-enable-suspect-attributes", enableSuspectAttributes));
                }

            public Builder setEnableAttributeListenerOptimization(XmlElement xml)
                {
                return setEnableAttributeListenerOptimization(
                        getBooleanValue(xml, "coherence-enable-attribute-listener-optimization", enableAttributeListenerOptimization));
                }

            public Builder setSessionExpiryFilterFactoryClassName(XmlElement xml)
                {
                // Defaults to the empty string from the builder field when the parameter is
                // absent.
                return setSessionExpiryFilterFactoryClassName(
                        getStringValue(xml, "coherence-session-expiry-filter-factory-class", sessionExpiryFilterFactoryClassName));
                }
            }

        
        // ----- inner class: Builder --------------------------------------

        /**
         * Builds a ConfigurationImpl.
         */
        static class Builder
            {
            /**
             * Creates a builder that checks the configuration for consistency when building.
             */
            public Builder(ConfigurableCacheFactory ccf)
            	{
            	// XmlElementBuilder uses this constructor. The factory is kept for the cache
            	// lookups that ensureConsistent may make.
            	this(ccf, true);
            	}
            
            /**
             * In this file, only ConfigurationImpl's no-argument constructor calls this with
             * false, together with a null factory.
             */
            private Builder(ConfigurableCacheFactory ccf, boolean checkConsistent)
                {
            	this.ccf = ccf;
            	this.checkConsistent = checkConsistent;
                }
            
            /**
             * Each call runs the checks again on the builder's current fields and returns a new
             * instance. ensureConsistent rewrites the builder's own fields, so a second build sees
             * the already adjusted values, such as the generated name and the cascaded locks.
             */
            public ConfigurationImpl build()
                {
                if (checkConsistent)
                    {
                    ensureConsistent();
                    }
                return new ConfigurationImpl(this);
                }
            
            /**
             * Order matters. Name generation must come before the generated-name check. The
             * locking cascade runs from thread down to member before the remote-cache test can
             * clear those flags, and only then are session locking and sticky ownership checked.
             * As a result, a remote session cache combined with sticky sessions fails with
             * IllegalArgumentException. Each failure throws before build() constructs anything.
             */
            protected void ensureConsistent()
                {
                // A blank class name was already turned into null by the trimming setter, so it
                // fails here as well.
                if (httpSessionCollectionClassName == null)
                    {
                    throw new IllegalStateException(
                            "Missing required \"coherence-sessioncollection-class\" context parameter");
                    }
                
                // The && short-circuit means the management cache is looked up only when
                // coordinated reaping is on.
                if (reaperCheckCoordinated 
                        && isExtend(managementCacheName))
                    {
                    if (CacheFactory.isLogEnabled(3))
                        {
                        CacheFactory.log("Coordinated reaping cannot be used with Coherence*Extend; " +
                                "switching to uncoordinated reaping", 3); 
                        }
                    reaperCheckCoordinated = false;
                    }
                
                // Both null and empty names count as missing. A name of only spaces is kept,
                // because setApplicationName does not trim.
                if ((applicationName == null || applicationName.length() == 0))
                    {
                    applicationNameGenerated = true;
                    // The generated name depends on the hashCode of the class loader that loaded
                    // this builder's runtime class, not on anything configured.
                    applicationName = "web-app-" + getClass().getClassLoader().hashCode();
                    
                    if (CacheFactory.isLogEnabled(3))
                        {
                        CacheFactory.log("No name was configured for this web application. Generated web application name is: " 
                                + applicationName, 3);                     
                        }
                    }

                // a generated application name needs a scope controller
                // that shares attributes across containers
                if (applicationNameGenerated)
                    {
                    // An empty scope controller receives GlobalScopeController. A different
                    // explicit controller is kept and only causes a level-2 warning.
                    if (scopeControllerClassName == null
                            || scopeControllerClassName.length() == 0
                            )
                        {
                        if (CacheFactory.isLogEnabled(3))
                            {
                            CacheFactory.log("Web application name and AttributeScopeController were not configured for this web application. "
                                + "The GlobalScopeController will be automatically configured for this application.",
                                3);
                            }
                        scopeControllerClassName = AbstractHttpSessionCollection.GlobalScopeController.class.getName();
                        }
                    else if (!scopeControllerClassName.equals(AbstractHttpSessionCollection.GlobalScopeController.class.getName()))
                        {
                        if (CacheFactory.isLogEnabled(2))
                            {
                            CacheFactory.log("Configured AttributeScopeController: " + scopeControllerClassName 
                                    + " may not share session attribute state between the same web application on multiple web containers "
                                    + "since the web application name was not configured.", 2);
                            }
                        }
                    }
                
                // A custom distribution controller forces local attributes on, overriding the
                // coherence-preserve-attributes setting. An empty name, or DistributedController
                // itself, leaves that setting as configured.
                if (distControllerClassName != null
                    && distControllerClassName.length() != 0
                    && !distControllerClassName.equals(AbstractHttpSessionCollection.DistributedController.class.getName()))
                    {
                    allowLocalAttributes = true;
                    }
                
                // Thread-implies-app runs before app-implies-member, so one pass cascades the
                // whole chain. Example: thread locking alone becomes thread, app and member by the
                // end of the next check.
                if (threadLocking && !appLocking)
                    {
                    CacheFactory.log("Thread locking was enabled, but App locking was " +
                        " not enabled. Automatically enabling App locking.");
                    appLocking = true;
                    }

                if (appLocking && !memberLocking)
                    {
                    CacheFactory.log("App locking was enabled, but Member locking was " +
                        " not enabled. Automatically enabling Member locking.");
                    memberLocking = true;
                    }
                
                // Runs after the upward cascade so that any implied member, app or thread locking
                // is also cleared. sessionLocking is untouched, because the member-implies-session
                // step has not yet run.
                if (memberLocking && isExtend(sessionCacheName))
                    {
                    if (CacheFactory.isLogEnabled(3))
                        {
                        CacheFactory.log("Session locking cannot be used with Coherence*Extend; " +
                                "session locking will be disabled.", 3); 
                        }
                    memberLocking = false;
                    appLocking = false;
                    threadLocking = false;
                    }

                if (memberLocking && !sessionLocking)
                    {
                    CacheFactory.log("Member locking was enabled, but Session locking was " +
                        " not enabled. Automatically enabling Session locking.");
                    sessionLocking = true;
                    }

                if (getLockTimeout < 0)
                    {
                    // a negative timeout means wait indefinitely
                    getLockTimeout = Integer.MAX_VALUE;
                    }
                
                // Runs after the remote-cache step, so member locking cleared there makes sticky
                // sessions fail. App or thread locking satisfy this check through the earlier
                // cascade.
                if (ownershipSticky && !memberLocking)
                    {
                    throw new IllegalArgumentException("Sticky session optimization requires member locking");
                    }
                
                // The flag starts true, so by default the session cache's service is looked up.
                // Only a DistributedCacheService with local storage disabled turns the flag off;
                // any other service type leaves it unchanged.
                if (reaperAssumeLocality)
                    {
                    CacheService service = getCacheService(sessionCacheName);
                    if (service instanceof DistributedCacheService)
                        {
                        DistributedCacheService serviceDist = (DistributedCacheService) service;
                        if (!serviceDist.isLocalStorageEnabled())
                            {
                            if (CacheFactory.isLogEnabled(2))
                                {
                                CacheFactory.log("Session management was configured to assume locality via \"" 
                                        + "coherence-reaperdaemon-assume-locality" + "\" " 
                                        + "but local storage is disabled; disabling \"" 
                                        + "coherence-reaperdaemon-assume-locality" + "\".", 
                                        2);
                                }
                            reaperAssumeLocality = false;
                            }
                        }
                    }
                
                // Example: max 5 with min 1 passes, while max 2 with min 3 throws. With min -1 and
                // max 5 this check passes and the next one throws. A minimum of 0 passes both
                // checks.
                if (daemonMaxThreads < daemonMinThreads)
                	{
                	throw new IllegalArgumentException("Daemon max threads cannot be less than daemon min threads.");
                	}
                
                if (daemonMinThreads < 0)
                    {
                	throw new IllegalArgumentException("Daemon min threads must be a positive integer.");
                    }
                
                // The default of Integer.MAX_VALUE passes, while 0 or any negative size throws.
                if (daemonQueueSize < 1)
                    {
                    throw new IllegalArgumentException("Daemon queue size must be greater than zero.");                        
                    }
                }

            
            // ----- Builder "set" methods ---------------------------------

            public Builder setVersionMajor(int nVersionMajor)
                {
                // This is the only way to set the servlet context version, because
                // XmlElementBuilder never calls it.
                versionMajor = nVersionMajor;
                return this;
                }

            public Builder setVersionMinor(int nVersionMinor)
                {
                versionMinor = nVersionMinor;
                return this;
                }

            /**
             * Stored as given, without trimming.
             */
            public Builder setApplicationName(String sApplication)
                {
                applicationName = sApplication;
                return this;
                }

            public Builder setApplicationNameGenerated(boolean fApplicationNameGenerated)
                {
                applicationNameGenerated = fApplicationNameGenerated;
                return this;
                }

            public Builder setClusterOwned(boolean fClusterOwned)
                {
                clusterOwned = fClusterOwned;
                return this;
                }

            public Builder setContextClustered(boolean fContextClustered)
                {
                contextClustered = fContextClustered;
                return this;
                }

            public Builder setSessionContextEnabled(boolean fSessionContextEnabled)
                {
                sessionContextEnabled = fSessionContextEnabled;
                return this;
                }

            public Builder setMillisAsyncExitDelay(int cMillisAsyncExitDelay)
                {
                asyncExitDelayMillis = cMillisAsyncExitDelay;
                return this;
                }

            public Builder setSessionIdCookieEnabled(boolean fSessionIdCookieEnabled)
                {
                sessionIdCookieEnabled = fSessionIdCookieEnabled;
                return this;
                }

            public Builder setSessionIdCookieName(String sSessionIdCookieName)
                {
                sessionIdCookieName = sSessionIdCookieName;
                return this;
                }

            public Builder setSessionIdCookieDomain(String sCookieDomain)
                {
                sessionIdCookieDomain = trim(sCookieDomain);
                return this;
                }

            public Builder setSessionIdCookiePath(String sCookiePath)
                {
                // Example: " /shop " is stored as "/shop", and "   " is stored as null.
                sessionIdCookiePath = trim(sCookiePath);
                return this;
                }

            /**
             * Example: 0 and -30 both become -1, while 3600 stays 3600.
             */
            public Builder setSessionIdCookieMaxAgeSeconds(int cCookieMaxAgeSeconds)
                {
                // non-positive ages mean the cookie lives until the browser closes
                if (cCookieMaxAgeSeconds < 1)
                    {
                    cCookieMaxAgeSeconds = -1;
                    }
                sessionIdCookieMaxAgeSeconds = cCookieMaxAgeSeconds;
                return this;
                }

            public Builder setSessionIdCookieSecure(boolean fSessionIdCookieSecure)
                {
                sessionIdCookieSecure = fSessionIdCookieSecure;
                return this;
                }

            public Builder setSessionIdEncodingEnabled(boolean fSessionIdEncodingEnabled)
                {
                sessionIdEncodingEnabled = fSessionIdEncodingEnabled;
                return this;
                }

            public Builder setSessionIdEncodingName(String sSessionIdEncodingName)
                {
                sessionIdEncodingName = sSessionIdEncodingName;
                return this;
                }

            public Builder setUseDefaultSessionIdDecoding(boolean fUseDefaultSessionIdDecoding)
                {
                useDefaultSessionIdDecoding = fUseDefaultSessionIdDecoding;
                return this;
                }

            public Builder setUseDefaultSessionIdEncoding(boolean fUseDefaultSessionIdEncoding)
                {
                useDefaultSessionIdEncoding = fUseDefaultSessionIdEncoding;
                return this;
                }

            public Builder setSessionIdAffinityToken(String sSessionIdAffinityToken)
                {
                sessionIdAffinityToken = sSessionIdAffinityToken;
                return this;
                }

            public Builder setStrict(boolean fStrict)
                {
                strict = fStrict;
                return this;
                }

            public Builder setReaperPriority(int nDaemonPriority)
                {
                reaperPriority = nDaemonPriority;
                return this;
                }

            public Builder setReaperCycleSeconds(int cDaemonCycleSeconds)
                {
                reaperCycleSeconds = cDaemonCycleSeconds;
                return this;
                }

            public Builder setReaperCheckCoordinated(boolean fDaemonCheckCoordinated)
                {
                // ensureConsistent may reset this to false when the management cache is served
                // remotely.
                reaperCheckCoordinated = fDaemonCheckCoordinated;
                return this;
                }

            public Builder setReaperCheckCollectionModulo(int cDaemonCheckCollectionModulo)
                {
                reaperCheckCollectionModulo = cDaemonCheckCollectionModulo;
                return this;
                }

            public Builder setReaperAssumeLocality(boolean fDaemonAssumeLocality)
                {
                reaperAssumeLocality = fDaemonAssumeLocality;
                return this;
                }

            public Builder setShutdownDelaySeconds(int cShutdownDelaySeconds)
                {
                shutdownDelaySeconds = cShutdownDelaySeconds;
                return this;
                }

            public Builder setLazySessionAccess(boolean fLazySessionAccess)
                {
                lazySessionAccess = fLazySessionAccess;
                return this;
                }

            public Builder setManagementCache(String sManagementCache)
                {
                managementCacheName = sManagementCache;
                return this;
                }

            public Builder setDaemonMaxThreads(int daemonMaxThreads)
                {
                this.daemonMaxThreads = daemonMaxThreads;
                return this;
                }

            public Builder setDaemonMinThreads(int daemonMinThreads)
                {
                this.daemonMinThreads = daemonMinThreads;
                return this;
                }

            public Builder setDaemonQueueSize(int daemonQueueSize)
                {
                this.daemonQueueSize = daemonQueueSize;
                return this;
                }

            public Builder setReaperParallel(boolean reaperParallel)
                {
                this.reaperParallel = reaperParallel;
                return this;
                }

            public Builder setConfigurationConsistencyRequired(boolean configurationConsistencyRequired)
                {
                this.configurationConsistencyRequired = configurationConsistencyRequired;
                return this;
                }

            public Builder setHttpSessionCollectionClassName(String httpSessionCollectionClassName)
                {
                // Trimmed so that a blank name becomes null and is then caught by
                // ensureConsistent.
                this.httpSessionCollectionClassName = trim(httpSessionCollectionClassName);
                return this;
                }

            public Builder setSessionCache(String sSessionCache)
                {
                sessionCacheName = sSessionCache;
                return this;
                }

            public Builder setLocalSessionCache(String sLocalSessionCache)
                {
                localSessionCacheName = sLocalSessionCache;
                return this;
                }

            public Builder setLocalAttributesCache(String sLocalAttributesCache)
                {
                localAttributesCacheName = sLocalAttributesCache;
                return this;
                }

            public Builder setDeathCertCache(String sDeathCertCache)
                {
                deathCertCacheName = sDeathCertCache;
                return this;
                }

            public Builder setMaxInactiveSeconds(int cMaxInactiveSeconds)
                {
                maxInactiveSeconds = cMaxInactiveSeconds;
                return this;
                }

            public Builder setSessionIdLength(int cchSessionId)
                {
                sessionIdLength = cchSessionId;
                return this;
                }

            public Builder setSessionIdGenerator(String sSessionIdGenerator)
                {
                sessionIdGeneratorClassName = sSessionIdGenerator;
                return this;
                }

            public Builder setSessionLocking(boolean fSessionLocking)
                {
                sessionLocking = fSessionLocking;
                return this;
                }

            public Builder setMemberLocking(boolean fMemberLocking)
                {
                memberLocking = fMemberLocking;
                return this;
                }

            public Builder setAppLocking(boolean fAppLocking)
                {
                appLocking = fAppLocking;
                return this;
                }

            public Builder setThreadLocking(boolean fThreadLocking)
                {
                threadLocking = fThreadLocking;
                return this;
                }

            public Builder setGetLockTimeout(int cGetLockTimeout)
                {
                getLockTimeout = cGetLockTimeout;
                return this;
                }

            public Builder setLogThreadsHoldingLock(boolean fLogThreadsHoldingLock)
                {
                logThreadsHoldingLock = fLogThreadsHoldingLock;
                return this;
                }

            /**
             * Null becomes the empty string, which ensureConsistent treats as naming no custom
             * controller. This also keeps the field non-null for the constructor's assertion.
             */
            public Builder setDistController(String sDistController)
                {
                if (sDistController == null)
                    {
                    distControllerClassName = "";
                    }
                else
                    {
                    distControllerClassName = sDistController;
                    }
                return this;
                }

            /**
             * Null becomes the empty string, which a checked build replaces with
             * GlobalScopeController when the application name is generated.
             */
            public Builder setScopeController(String sScopeController)
                {
                if (sScopeController == null)
                    {
                    scopeControllerClassName = "";
                    }
                else
                    {
                    scopeControllerClassName = sScopeController;
                    }
                return this;
                }

            public Builder setOwnershipSticky(boolean fOwnershipSticky)
                {
                ownershipSticky = fOwnershipSticky;
                return this;
                }

            public Builder setOwnershipServiceName(String sOwnershipService)
                {
                ownershipServiceName = sOwnershipService;
                return this;
                }

            public Builder setAllowLocalAttributes(boolean fAllowLocalAttributes)
                {
                allowLocalAttributes = fAllowLocalAttributes;
                return this;
                }

            public Builder setEnableSuspectAttributes(boolean fEnableSuspectAttributes)
                {
                enableSuspectAttributes = fEnableSuspectAttributes;
                return this;
                }

            public Builder setEnableAttributeListenerOptimization(boolean flag)
                {
                enableAttributeListenerOptimization = flag;
                return this;
                }

            public Builder setSessionExpiryFilterFactoryClassName(String name)
                {
                sessionExpiryFilterFactoryClassName = name;
                return this;
                }


            // ----- helpers -----------------------------------------------

            /**
             * Trims the string, turning a blank string into null.
             */
            private String trim(String string)
                {
                // A null input passes through unchanged.
                if (string != null)
                    {
                    string = string.trim();
                    if (string.length() == 0)
                        {
                        string = null;
                        }
                    }
                return string;
                }

            /**
             * Obtains the named cache through the factory and compares its service type with
             * "RemoteCache". Any other service type counts as not remote.
             */
            private boolean isExtend(String cacheName)
                {
                return "RemoteCache".equals(getCacheService(cacheName).getInfo().getServiceType());
                }

            private CacheService getCacheService(String cacheName)
                {
                // SessionHelper's class loader is passed to ensureCache for resolving the named
                // cache.
                ClassLoader cl = SessionHelper.class.getClassLoader();
                // ccf is null for the unchecked builder behind ConfigurationImpl's no-argument
                // constructor, and only checked builds reach this call.
                NamedCache cache = ccf.ensureCache(cacheName, cl);
                return cache.getCacheService();
                }

            
            // ----- Builder fields ----------------------------------------

            /**
             * version major
             */
            protected int versionMajor;
            
            
            /**
             * version minor
             */
            protected int versionMinor;
            
            
            /**
             * the name to which this web app's data are bound; generated
             * from the class loader hash code when not configured
             */
            protected String applicationName = null;
            
            
            /**
             * true if the application name was generated
             */
            protected boolean applicationNameGenerated = false;
            
            
            /**
             * true if the cluster owns the web applications, false by default
             */
            protected boolean clusterOwned = false;
            
            
            /**
             * true if Coherence controls ServletContext, false by default
             */
            protected boolean contextClustered = false;
            
            
            /**
             * true to create sessions from the ServletContext, false by default
             */
            protected boolean sessionContextEnabled = false;
            
            
            /**
             * the number of milliseconds to retain a contextless session
             */
            protected int asyncExitDelayMillis = 200;
            
            
            /**
             * the number of seconds to delay shutdown
             */
            protected int shutdownDelaySeconds = 0;
            
            
            /**
             * true to make use of session ID cookies, true by default
             */
            protected boolean sessionIdCookieEnabled = true;
            
            
            /**
             * the name of session ID cookies
             */
            protected String sessionIdCookieName = "JSESSIONID";
            
            
            /**
             * the domain of session ID cookies
             */
            protected String sessionIdCookieDomain = null;
            
            
            /**
             * the path of session ID cookies
             */
            protected String sessionIdCookiePath = null;
            
            
            /**
             * the maximum amount of time (in seconds) before cookies expire
             */
            protected int sessionIdCookieMaxAgeSeconds = -1;
            
            
            /**
             * true to only send over the session cookie on secure connections
             */
            protected boolean sessionIdCookieSecure = false;
            
            
            /**
             * true to encode session IDs in their URLs, false by default
             */
            protected boolean sessionIdEncodingEnabled = false;
            
            
            /**
             * the name of the session ID embedded in encoded URLs
             */
            protected String sessionIdEncodingName = "jsessionid";
            
            
            /**
             * true to rely upon the WebContainer's decoding of session ID encoded URLs
             */
            protected boolean useDefaultSessionIdDecoding = true;
            
            
            /**
             * true to use the WebContainer's response encoding for session id encodings
             */
            protected boolean useDefaultSessionIdEncoding = false;
            
            
            /**
             * the name of the parameter that will be used to hold session ID affinity information
             */
            protected String sessionIdAffinityToken = null;
            
            
            /**
             * true to ensure that Coherence strictly follows the Servlet spec
             */
            protected boolean strict = true;
            
            
            /**
             * the initial priority of the ReaperDaemon
             */
            protected int reaperPriority = Thread.NORM_PRIORITY;
            
            
            /**
             * the number of seconds to pause between ReaperDaemon sweeps
             */
            protected int reaperCycleSeconds = 300;
            
            
            /**
             * the number of reaper cycles between collection checks
             */
            protected int reaperCheckCollectionModulo = 4;
            
            
            /**
             * true if the reaper coordinates its actions across the cluster
             */
            protected boolean reaperCheckCoordinated = false;
            
            
            
            /**
             * true to allow lazy access
             */
            protected boolean lazySessionAccess = false;
            
            
            /**
             * true if locality in session management should be assumed for reaping
             */
            protected boolean reaperAssumeLocality = true;
            
            
            /**
             * the name of the management cache
             */
            protected String managementCacheName = "session-management";
            
            
            /**
             * the maximum number of reaper daemon threads
             */
            protected int daemonMaxThreads = 5;
            
            
            /**
             * the minimum number of reaper daemon threads
             */
            protected int daemonMinThreads = 1;
            
            
            /**
             * max request queue
             */
            protected int daemonQueueSize = Integer.MAX_VALUE;
            

            /**
             * true to reap sessions in parallel
             */
            protected boolean reaperParallel = true;

            
            /**
             * if the configuration consistency is required
             */
            protected boolean configurationConsistencyRequired = false;

            
            /**
             * the name of the HttpSessionCollection class
             */
            protected String httpSessionCollectionClassName = null;

            
            /**
             * if the ownership of a session is sticky
             */
            protected boolean ownershipSticky = false;

            
            /**
             * the name of the session ownership service
             */
            protected String ownershipServiceName = "SessionOwnership";

            
            /**
             * the name of the clustered cache that will hold HTTP session data
             */
            protected String sessionCacheName = "session-storage";
            
            
            /**
             * the name of the clustered cache that will hold death certificates
             */
            protected String deathCertCacheName = "session-death-certificates";
            
            
            /**
             * the name of the SessionDistributionController class
             */
            protected String distControllerClassName = "";
            
            
            /**
             * the name of the AttributeScopeController class
             */
            protected String scopeControllerClassName = "";
            
            
              
            /**
             * the name of the local cache that will hold HTTP session data
             */
            protected String localSessionCacheName = "local-session-storage";
            
            
            /**
             * the name of the local cache that will hold local HTTP session attribute values
             */
            protected String localAttributesCacheName = "local-attribute-storage";
            
            
            /**
             * true to allow Session attributes to be stored locally
             */
            protected boolean allowLocalAttributes = false;
            
            
            /**
             * true to ensure that Suspect Attribute detection is enabled
             */
            protected boolean enableSuspectAttributes = true;
            
            
            /**
             * true to only notify attribute listeners of the attribute changes
             * they are interested in, false by default
             */
            protected boolean enableAttributeListenerOptimization = false;
            
            
            /**
             * the number of seconds that a session is allowed to remain inactive
             * without receiving requests before it becomes eligible for eviction
             */
            protected int maxInactiveSeconds = 30 * 60;
            
            
            /**
             * the number of characters in each session ID
             */
            protected int sessionIdLength = 12;
            
            
            /**
             * the name of the session ID generator class
             */
            protected String sessionIdGeneratorClassName = RandomHttpSessionIdGenerator.class.getName();
            
            
            /**
             * flag to enable session locking
             */
            protected boolean sessionLocking = false;
            
            
            /**
             * flag to enable session locking per instantiated session helper
             * with the member as the principal
             */
            protected boolean memberLocking = false;
            
            
            /**
             * flag to enable session locking per instantiated session helper
             * with the app as the principal
             */
            protected boolean appLocking = false;
            
            
            /**
             * flag to enable session locking with the current thread as the principal
             */
            protected boolean threadLocking = false;
            
            
            /**
             * time to wait for lock on get
             */
            protected int getLockTimeout = 300;
            
            
            /**
             * true to log the threads holding a lock
             */
            protected boolean logThreadsHoldingLock = true;
            
            
            /**
             * the name of the SessionExpiryFilter.Factory class
             */
            protected String sessionExpiryFilterFactoryClassName = "";
            
            
            /**
             * Set once in the constructor and used only by getCacheService, for the cache lookups
             * that ensureConsistent makes.
             */
            private final ConfigurableCacheFactory ccf;
            
            /**
             * true to check the configuration for consistency when building
             */
            protected final boolean checkConsistent;
            }
    }
