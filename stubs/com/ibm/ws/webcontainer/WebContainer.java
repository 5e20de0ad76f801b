/*
 * STAND-IN: this class stands in for WebSphere's com.ibm.ws.webcontainer.WebContainer, which
 * can't be had here; only the members that websphere51.CookieHelper calls. Its
 * meta-data service is a runtime component in a JDK bean context that serves the WLM service,
 * whose member id is this server's -Dws.memberUID setting.
 */
package com.ibm.ws.webcontainer;

import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.WLM;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.util.Collections;
import java.util.Iterator;

public class WebContainer
    {
    private WebContainer()
        {
        BeanContextServicesSupport ctx = new BeanContextServicesSupport();
        ctx.add(m_component);
        ctx.addService(WLM.class, new BeanContextServiceProvider()
            {
            public Object getService(BeanContextServices bcs, Object requestor, Class clz, Object selector)
                {
                return (WLM) () -> System.getProperty("ws.memberUID");
                }

            public void releaseService(BeanContextServices bcs, Object requestor, Object service)
                {
                }

            public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class clz)
                {
                return Collections.emptyIterator();
                }
            });
        }

    public static WebContainer getWebContainer()
        {
        return INSTANCE;
        }

    public Object getMetaDataService()
        {
        return m_component;
        }

    private static final WebContainer INSTANCE = new WebContainer();

    private final ComponentImpl m_component = new ComponentImpl();
    }
