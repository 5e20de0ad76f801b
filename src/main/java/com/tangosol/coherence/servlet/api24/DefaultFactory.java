package com.tangosol.coherence.servlet.api24;

import com.tangosol.coherence.servlet.SessionHelper;

import javax.servlet.ServletContext;

/**
 * The factory of the session helper in a Servlet 2.4 container.
 */
public class DefaultFactory
        extends SessionHelper.Factory
    {
    public SessionHelper instantiateSessionHelper(ServletContext ctx)
        {
        // A factory creates at most one helper.
        azzert(ctx != null);
        azzert(getServletContext() == null && getSessionHelper() == null);

        SessionHelper helper = new SessionHelper(this, ctx);
        setServletContext(ctx);
        setSessionHelper(helper);
        return helper;
        }

    public String toString()
        {
        return "DefaultFactory (2.4)\n" + indentString(getDescription(), "  ");
        }
    }
