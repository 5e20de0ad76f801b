/*
 * Stand-in for the licence class of the edition that permits remote map listeners, which
 * comm.proxy.jmsProxy.NamedCacheProxy._initStatic constructs. No such licence can be had here:
 * the constructor always refuses, so remote map-listener registration answers with this refusal.
 */
package com.tangosol.license;

public class CoherenceEnterprise
    {
    public CoherenceEnterprise()
        {
        throw new UnsupportedOperationException("the licence for remote map listeners is not available");
        }
    }
