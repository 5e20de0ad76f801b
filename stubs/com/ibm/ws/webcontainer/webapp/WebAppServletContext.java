/*
 * STAND-IN: this interface stands in for the WebSphere 6.0 servlet context, which can't be had
 * here: websphere60.CookieHelper reaches its web application's configuration by
 * reflection (getWebAppConfig().getWebApp().getSessionContext()).
 */
package com.ibm.ws.webcontainer.webapp;

import javax.servlet.ServletContext;

public interface WebAppServletContext
        extends ServletContext
    {
    public WebAppConfiguration getWebAppConfig();
    }
