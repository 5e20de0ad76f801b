package com.tangosol.coherence.component.net;

/**
 * Security of a cluster member.
 */
public abstract class Security
        extends com.tangosol.coherence.Component
    {
    // Initializing constructor
    public Security(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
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
