/*
 * STAND-IN: this interface stands in for WebSphere's com.ibm.ws.runtime.service.WLM (the workload
 * management service), which can't be had here; only the member that
 * websphere51.CookieHelper calls. WebContainer serves it.
 */
package com.ibm.ws.runtime.service;

public interface WLM
    {
    /**
     * The unique id of this server among the members of its cluster.
     */
    public String getMemberUID();
    }
