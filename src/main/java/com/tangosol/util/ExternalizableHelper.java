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
    
    // ---- values and objects (the caches' messages) --------------------------

    public static void writeLong(java.io.DataOutput out, long l)
            throws IOException
        {
        out.writeLong(l);
        }

    public static long readLong(DataInput in)
            throws IOException
        {
        return in.readLong();
        }

    /** Write an object (null too) in Java serialization, preceded by its length. */
    public static void writeObject(java.io.DataOutput out, Object o)
            throws IOException
        {
        if (o == null)
            {
            out.writeInt(-1);
            }
        else
            {
            byte[] ab = toBinary(o, new com.tangosol.io.DefaultSerializer(null)).toByteArray();
            out.writeInt(ab.length);
            out.write(ab);
            }
        }

    /** Read an object written by {@link #writeObject}, its classes from the context loader. */
    public static Object readObject(DataInput in)
            throws IOException
        {
        int cb = in.readInt();
        if (cb < 0)
            {
            return null;
            }
        byte[] ab = new byte[cb];
        in.readFully(ab);
        return fromBinary(new Binary(ab), new com.tangosol.io.DefaultSerializer(Base.getContextClassLoader(null)));
        }

    public static Binary toBinary(Object o, com.tangosol.io.Serializer serializer)
        {
        try
            {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            serializer.serialize(out, o);
            return new Binary(out.toByteArray());
            }
        catch (IOException e)
            {
            throw new WrapperException(e, "Failed to serialize " + o);
            }
        }

    public static Object fromBinary(Binary bin, com.tangosol.io.Serializer serializer)
        {
        try
            {
            return serializer.deserialize(new java.io.ByteArrayInputStream(bin.toByteArray()));
            }
        catch (IOException e)
            {
            throw new WrapperException(e, "Failed to deserialize " + bin);
            }
        }
}
