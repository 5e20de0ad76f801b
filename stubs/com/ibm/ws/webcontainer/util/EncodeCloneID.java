/*
 * STAND-IN: this class stands in for WebSphere's com.ibm.ws.webcontainer.util.EncodeCloneID,
 * which can't be had here; only the member that websphere51.CookieHelper calls. It
 * encodes a member id as a clone id that a cookie can carry: the hex digits of its UTF-8 bytes.
 */
package com.ibm.ws.webcontainer.util;

import java.nio.charset.StandardCharsets;

public class EncodeCloneID
    {
    public static String encodeString(String s)
        {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
            {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
        return sb.toString();
        }
    }
