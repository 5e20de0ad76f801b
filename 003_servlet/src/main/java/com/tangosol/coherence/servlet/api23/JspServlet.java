package com.tangosol.coherence.servlet.api23;

import com.tangosol.coherence.servlet.HttpRequestContext;
import com.tangosol.coherence.servlet.RequestContext;
import com.tangosol.coherence.servlet.SessionHelper;
import com.tangosol.util.Base;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * Base class for JSP pages whose request processing is wrapped by the
 * SessionHelper.
 */
public class JspServlet
        extends Base
        implements Servlet, HttpJspPage {
    // ----- Servlet interface ----------------------------------------------

    /**
     * Initialize the servlet with a wrapped ServletConfig and invoke the
     * JSP initialization methods.
     *
     * @param cfg  the ServletConfig
     *
     * @throws ServletException  if initialization fails
     */
    public final void init(ServletConfig cfg)
            throws ServletException {
        // A null config fails here, before any helper is created.
        azzert(cfg != null);

        SessionHelper helper = SessionHelper.ensureSessionHelper(cfg.getServletContext());

        // The wrapped config replaces the container's. getServletConfig() and the JSP hooks see
        // only the wrapped one.
        cfg = helper.wrapServletConfig(cfg);

        // configure and initialize the servlet
        m_helper = helper;
        m_cfg    = cfg;

        // Both fields are set before the hooks run, so jspInit() and then _jspInit() can use
        // getServletConfig() and the helper.
        jspInit();
        _jspInit();
    }

    /**
     * {@inheritDoc}
     */
    public final ServletConfig getServletConfig() {
        return m_cfg;
    }

    /**
     * {@inheritDoc}
     */
    public final void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        SessionHelper helper = getSessionHelper();

        // The page receives the request and response held by the context returned from
        // preService(), not the ones passed in. The cast assumes that context is an
        // HttpRequestContext.
        RequestContext ctx = helper.preService(req, res);
        try {
            HttpRequestContext httpctx = (HttpRequestContext) ctx;
            _jspService(httpctx.getHttpServletRequest(),
                        httpctx.getHttpServletResponse());
        } finally {
            // postService() runs even when the cast or _jspService() throws, so every preService()
            // call is paired.
            helper.postService(ctx);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getServletInfo() {
        return "JspServlet (2.3): Clustered by " + SessionHelper.PRODUCT_BANNER;
    }

    /**
     * {@inheritDoc}
     */
    public final void destroy() {
        // Only the JSP hook runs; the helper and config references are kept.
        jspDestroy();
    }

    /**
     * {@inheritDoc}
     */
    public void jspInit() {
        // do nothing
    }

    /**
     * Generated-code initialization hook, invoked after jspInit().
     */
    public void _jspInit() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void jspDestroy() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void _jspService(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // do nothing
    }

    // ----- Object methods -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "JspServlet (2.3)\n" + indentString(getDescription(), "  ");
    }

    /**
     * Get a jsp servlet description.
     *
     * @return a human-readable description of the jsp servlet
     */
    protected String getDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append("SessionHelper")
          .append(getSessionHelper() == null ? "==null" : "!=null")
          .append("\nServletConfig=")
          .append(indentString(String.valueOf(getServletConfig()), "  ", false));

        return sb.toString();
    }

    // ----- accessors ------------------------------------------------------

    /**
     * Obtain the SessionHelper associated with this JspServlet.
     *
     * @return the SessionHelper
     */
    protected SessionHelper getSessionHelper() {
        return m_helper;
    }

    // ----- data members ---------------------------------------------------

    /**
     * SessionHelper.
     */
    private SessionHelper m_helper;

    /**
     * ServletConfig.
     */
    private ServletConfig m_cfg;
}
