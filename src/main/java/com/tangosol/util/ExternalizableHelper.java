package com.tangosol.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Helpers that read and write values on data streams.
 */
public class ExternalizableHelper
    {
    /** Write a String, which may be null: its UTF-8 length (-1 for null), then its bytes. */
    public static void writeUTF(DataOutput out, String s)
            throws IOException
        {
        if (s == null)
            {
            out.writeInt(-1);
            }
        else
            {
            byte[] ab = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(ab.length);
            out.write(ab);
            }
        }

    /** Read a String written by {@link #writeUTF}. */
    public static String readUTF(DataInput in)
            throws IOException
        {
        int cb = in.readInt();
        if (cb < 0)
            {
            return null;
            }
        byte[] ab = new byte[cb];
        in.readFully(ab);
        return new String(ab, StandardCharsets.UTF_8);
        }
    }
