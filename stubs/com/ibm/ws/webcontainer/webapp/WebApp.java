/*
 * STAND-IN: this class stands in for WebSphere's com.ibm.ws.webcontainer.webapp.WebApp (a web
 * application), which can't be had here; only the members that
 * websphere51.CookieHelper calls and websphere60.CookieHelper reaches by reflection: the web
 * application's context (here the application itself) and its session context.
 */
package com.ibm.ws.webcontainer.webapp;

import com.ibm.ws.webcontainer.httpsession.SessionContext;

public class WebApp
    {
    public WebApp getWebAppContext()
        {
        return this;
        }

    public Object getSessionContext()
        {
        return m_ctxSession;
        }

    private final SessionContext m_ctxSession = new SessionContext();
    }
