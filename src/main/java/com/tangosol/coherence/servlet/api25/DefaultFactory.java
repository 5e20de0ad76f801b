package com.tangosol.coherence.servlet.api25;

/**
 * The factory of the session helper in a Servlet 2.5 container.
 */
public class DefaultFactory
        extends com.tangosol.coherence.servlet.api24.DefaultFactory
    {
    public String toString()
        {
        return "DefaultFactory (2.5)\n" + indentString(getDescription(), "  ");
        }
    }
