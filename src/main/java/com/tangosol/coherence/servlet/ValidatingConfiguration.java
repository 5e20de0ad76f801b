package com.tangosol.coherence.servlet;

/**
 * A configuration that can tell where it is incompatible with another member's configuration.
 */
interface ValidatingConfiguration
    {
    /**
     * @return null if compatible, else a message naming the parameters that differ
     */
    public String checkCompatible(ValidatingConfiguration configuration);

    public boolean isConfigurationConsistencyRequired();
    }
