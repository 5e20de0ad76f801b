/*
 * STAND-IN: this class stands in for the WebSphere 6.0 web application configuration, which
 * can't be had here; only the member that websphere60.CookieHelper reaches by
 * reflection: the web application it configures.
 */
package com.ibm.ws.webcontainer.webapp;

public class WebAppConfiguration
    {
    public WebApp getWebApp()
        {
        return m_app;
        }

    private final WebApp m_app = new WebApp();
    }
