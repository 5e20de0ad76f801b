package com.tangosol.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the components and the servlet classes (which reach them unqualified
 * by extending this class).
 */
public class Base
    {
    // ---- assertions and exceptions ---------------------------------------

    public static void azzert(boolean f)
        {
        azzert(f, "Assertion failed");
        }

    public static void azzert(boolean f, String sMsg)
        {
        if (!f)
            {
            throw new IllegalStateException(sMsg);
            }
        }

    /** Return the given exception if it is a RuntimeException, else wrap it. */
    public static RuntimeException ensureRuntimeException(Throwable e)
        {
        return e instanceof RuntimeException ? (RuntimeException) e : new WrapperException(e);
        }

    /** As above, but a message that differs from the exception's own always wraps. */
    public static RuntimeException ensureRuntimeException(Throwable e, String sMsg)
        {
        if (e instanceof RuntimeException && (sMsg == null || sMsg.equals(e.getMessage())))
            {
            return (RuntimeException) e;
            }
        return e == null ? new RuntimeException(sMsg) : new WrapperException(e, sMsg);
        }

    public static String getStackTrace(Throwable e)
        {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
        }

    // ---- time ------------------------------------------------------------

    /** Wall-clock milliseconds that never go backwards. */
    public static synchronized long getSafeTimeMillis()
        {
        long lTime = System.currentTimeMillis() + s_lTimeAdjust;
        if (lTime < s_lLastSafeTime)
            {
            s_lTimeAdjust += s_lLastSafeTime - lTime;
            lTime = s_lLastSafeTime;
            }
        return s_lLastSafeTime = lTime;
        }

    /** Parse a time such as "10ms", "5s", "2m", "1h", "1d" (no unit: milliseconds) into ms. */
    public static long parseTime(String s)
        {
        return parseTime(s, 1000000L) / 1000000L;
        }

    /**
     * Parse a time such as "250us", "10ms", "5s" (no unit: nanoseconds, the form that a raw
     * nanosecond count is written in) into nanoseconds.
     */
    public static long parseTimeNanos(String s)
        {
        return parseTime(s, 1L);
        }

    private static long parseTime(String s, long lFactorDefault)
        {
        if (s == null)
            {
            throw new IllegalArgumentException("null time");
            }
        String sTime = s.trim().toLowerCase();
        String[] asUnit = {"ns", "us", "ms", "s", "m", "h", "d"};
        long[]   alNano = {1L, 1000L, 1000000L, 1000000000L, 60000000000L, 3600000000000L, 86400000000000L};
        long     lFactor = lFactorDefault;
        for (int i = 0; i < asUnit.length; i++)
            {
            if (sTime.endsWith(asUnit[i]))
                {
                sTime   = sTime.substring(0, sTime.length() - asUnit[i].length()).trim();
                lFactor = alNano[i];
                break;
                }
            }
        try
            {
            return (long) (Double.parseDouble(sTime) * lFactor);
            }
        catch (NumberFormatException e)
            {
            throw new IllegalArgumentException("illegal time value: " + s);
            }
        }

    public static String formatDateTime(long lMillis)
        {
        return new java.sql.Timestamp(lMillis).toString();
        }

    // ---- values and strings ----------------------------------------------

    /** Null-safe comparison of two objects. */
    public static boolean equals(Object o1, Object o2)
        {
        return o1 == o2 || o1 != null && o1.equals(o2);
        }

    public static Integer makeInteger(int n)
        {
        return Integer.valueOf(n);
        }

    public static Long makeLong(long l)
        {
        return Long.valueOf(l);
        }

    public static Random getRandom()
        {
        return s_random;
        }

    /** Hex digits of the low cBytes bytes of n. */
    public static String toHexString(int n, int cBytes)
        {
        String s = Long.toHexString(n & 0xFFFFFFFFL | 0x100000000L);
        return s.substring(s.length() - cBytes * 2);
        }

    /** Indent every line of the text, including the first one. */
    public static String indentString(String sText, String sIndent)
        {
        return indentString(sText, sIndent, true);
        }

    /** Indent every line of the text; the first one only if so asked. */
    public static String indentString(String sText, String sIndent, boolean fFirstLine)
        {
        return (fFirstLine ? sIndent : "") + sText.replace("\n", "\n" + sIndent);
        }

    /** Split the string at every delimiter, keeping empty parts. */
    public static String[] parseDelimitedString(String s, char chDelim)
        {
        if (s == null)
            {
            return new String[0];
            }
        List list = new ArrayList();
        int  of   = 0;
        for (int ofNext; (ofNext = s.indexOf(chDelim, of)) >= 0; of = ofNext + 1)
            {
            list.add(s.substring(of, ofNext));
            }
        list.add(s.substring(of));
        return (String[]) list.toArray(new String[list.size()]);
        }

    // ---- class loading and streams ---------------------------------------

    /** The thread's context loader, else the loader of the object's class, else the system's. */
    public static ClassLoader getContextClassLoader(Object o)
        {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null && o != null)
            {
            loader = o.getClass().getClassLoader();
            }
        return loader == null ? ClassLoader.getSystemClassLoader() : loader;
        }

    /** Read the stream to its end. */
    public static byte[] read(InputStream stream)
            throws IOException
        {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ab = new byte[1024];
        for (int cb; (cb = stream.read(ab)) >= 0; )
            {
            out.write(ab, 0, cb);
            }
        return out.toByteArray();
        }

    private static final Random s_random = new Random();
    private static long s_lLastSafeTime;
    private static long s_lTimeAdjust;
    }
