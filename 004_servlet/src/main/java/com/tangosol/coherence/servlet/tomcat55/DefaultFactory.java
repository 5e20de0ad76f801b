package com.tangosol.coherence.servlet.tomcat55;

import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.net.CacheFactory;

import javax.servlet.ServletContext;

/**
 * Tomcat 5.5 specific implementation of the default factory.
 *
 */
public class DefaultFactory
        extends com.tangosol.coherence.servlet.api24.DefaultFactory
    {
    /**
     * Construct the default SessionHelper on behalf of the specified servlet
     * context.
     * <p>
     * This method creates a Tomcat specific CookieHelper.
     *
     * @param ctx  the ServletContext to pass into the SessionHelper
     *
     * @return a SessionHelper suitable for use within the servlet container
     *         for the specified servlet context
     */
    public SessionHelper instantiateSessionHelper(ServletContext ctx)
        {
        CacheFactory.log(toString() + ": creating SessionHelper");

        // A factory creates at most one helper; a second call fails the next assertion.
        azzert(ctx != null);
        azzert(getServletContext() == null && getSessionHelper() == null);

        // the jvmRoute system property takes precedence over the
        // servlet context attribute
        String sJvmRoute = System.getProperty("jvmRoute", (String)
            ctx.getAttribute("coherence-tomcat-jvmroute"));

        // The jvmRoute system property overrides the context attribute. If neither is set,
        // sJvmRoute is null and the helper discovers the route through JMX.
        CookieHelper helper = new CookieHelper(this, ctx, sJvmRoute);

        // save the new objects
        setServletContext(ctx);
        // Recording the helper makes the assertion above reject any later call on this factory.
        setSessionHelper(helper);
        return helper;
        }


    // ----- Object methods -------------------------------------------------

    /**
     * Returns a human-readable description of this factory.
     *
     * @return a human-readable description of this factory
     */
    public String toString()
        {
        return "DefaultFactory (Tomcat 5.5)\n"
            + indentString(getDescription(), "  ");
        }
    }
