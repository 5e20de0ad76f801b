/*
 * STAND-IN: this class stands in for WebSphere's com.ibm.ws.runtime.component.ComponentImpl (a
 * runtime component, a child of the bean context that serves the runtime's services), which
 * can't be had here. websphere51.CookieHelper calls getBeanContext() only, which the
 * JDK's bean context child support gives.
 */
package com.ibm.ws.runtime.component;

import java.beans.beancontext.BeanContextChildSupport;

public class ComponentImpl
        extends BeanContextChildSupport
    {
    }
