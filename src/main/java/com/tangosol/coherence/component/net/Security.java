package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;

/**
 * The security of this member: enabled when the system property
 * tangosol.coherence.security.token names the token (a shared secret) the members of the cluster
 * must present. Before it starts a service a member sends the senior a secure request with its
 * token (none if its security is disabled); the senior accepts it when both have security
 * disabled, or when the tokens match.
 */
public class Security
        extends Net
    {
    public static final String PROPERTY_TOKEN = "tangosol.coherence.security.token";

    private String __m_Token;

    public Security()
        {
        this(null, null, true);
        }

    public Security(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return Security.class;
        }

    /** The security of this process; null while security is disabled. */
    public static Security getInstance()
        {
        String sToken = System.getProperty(PROPERTY_TOKEN);
        if (sToken == null || sToken.length() == 0)
            {
            return null;
            }
        Security security = new Security();
        security.setToken(sToken);
        return security;
        }

    /** The token this member presents in its secure requests. */
    public String getToken()
        {
        return __m_Token;
        }

    public void setToken(String sToken)
        {
        __m_Token = sToken;
        }

    /**
     * Check the secure request of a member: Boolean.TRUE if it presents this member's token, a
     * SecurityException (the response) otherwise.
     */
    public Object processSecureRequest(Grid service, Member member, Object oRequest)
        {
        if (getToken().equals(oRequest))
            {
            return Boolean.TRUE;
            }
        _trace("Rejecting a secure request from " + member + ": the token does not match", 2);
        return new SecurityException("Request is rejected: the token of " + member
            + " does not match at " + service.getThisMember());
        }
    
    /**
     * Run the action as the given Subject.
     *
     * @throws java.security.PrivilegedActionException  if the action fails with a checked exception
     */
    public static Object runAs(java.security.PrivilegedAction action, javax.security.auth.Subject subject)
            throws java.security.PrivilegedActionException
        {
        return javax.security.auth.Subject.doAs(subject, action);
        }
    }
