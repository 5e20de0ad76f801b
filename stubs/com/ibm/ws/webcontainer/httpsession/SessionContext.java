/*
 * STAND-IN: this class stands in for WebSphere's com.ibm.ws.webcontainer.httpsession.SessionContext
 * (a web application's session settings), which can't be had here; only the members
 * that websphere51.CookieHelper calls and websphere60.CookieHelper reaches by reflection. The
 * clone id is this server's -Dws.memberUID setting encoded (EncodeCloneID), the separator the
 * -Dws.cloneSeparator setting (":" if unset).
 */
package com.ibm.ws.webcontainer.httpsession;

import com.ibm.ws.webcontainer.util.EncodeCloneID;

public class SessionContext
    {
    public String getCloneSeparator()
        {
        return System.getProperty("ws.cloneSeparator", ":");
        }

    /**
     * The settings as HTML lines ("name: value<br>").
     */
    public String toHTML()
        {
        String sUID = System.getProperty("ws.memberUID");
        return "cloneId: " + (sUID == null ? "" : EncodeCloneID.encodeString(sUID))
                + "<br>cloneSeparator: " + getCloneSeparator() + "<br>";
        }
    }
