package com.tangosol.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Static helpers for IP addresses. */
public abstract class InetAddressHelper
    {
    public static InetAddress getLocalHost()
            throws UnknownHostException
        {
        return InetAddress.getLocalHost();
        }

    public static InetAddress getByAddress(byte[] abAddr)
            throws UnknownHostException
        {
        return InetAddress.getByAddress(abAddr);
        }

    /** Every address of every local network interface. */
    public static List getAllLocalAddresses()
            throws SocketException
        {
        List list = new ArrayList();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
            list.addAll(Collections.list(ni.getInetAddresses()));
            }
        return list;
        }

    public static boolean isLoopbackAddress(InetAddress addr)
        {
        return addr.isLoopbackAddress();
        }

    /**
     * The address as an unsigned number: the four bytes of an IPv4 address, the last eight bytes
     * of an IPv6 address (so IPv4-compatible and IPv4-mapped addresses keep their IPv4 order).
     */
    public static long toLong(InetAddress addr)
        {
        byte[] ab = addr.getAddress();
        long   l  = 0L;
        for (int i = Math.max(0, ab.length - 8); i < ab.length; i++)
            {
            l = l << 8 | ab[i] & 0xFF;
            }
        return ab.length == 16 && isV4Embedded(ab) ? l & 0xFFFFFFFFL : l;
        }

    /** True if the two raw addresses are equal, or are one IPv4 address written as v4 and v6. */
    public static boolean virtuallyEqual(byte[] ab1, byte[] ab2)
        {
        if (ab1.length != ab2.length)
            {
            byte[] ab4 = ab1.length == 4 ? ab1 : ab2;
            byte[] ab6 = ab1.length == 4 ? ab2 : ab1;
            if (ab4.length != 4 || ab6.length != 16 || !isV4Embedded(ab6))
                {
                return false;
                }
            ab1 = ab4;
            ab2 = new byte[] {ab6[12], ab6[13], ab6[14], ab6[15]};
            }
        return java.util.Arrays.equals(ab1, ab2);
        }

    /** True for an IPv4-compatible (::a.b.c.d) or IPv4-mapped (::ffff:a.b.c.d) IPv6 address. */
    private static boolean isV4Embedded(byte[] ab)
        {
        for (int i = 0; i < 10; i++)
            {
            if (ab[i] != 0)
                {
                return false;
                }
            }
        return ab[10] == ab[11] && (ab[10] == 0 || ab[10] == (byte) 0xFF);
        }

    public static String toString(InetAddress addr)
        {
        return addr.getHostAddress();
        }
    }
