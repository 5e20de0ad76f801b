package com.tangosol.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;

/**
 * Helpers that read and write values on data streams.
 */
public class ExternalizableHelper
    {
    /**
     * The binary with an int (a version) decorating it; fromBinary reads past the decoration.
     */
    public static Binary decorateBinary(Binary bin, int n)
        {
        byte[] ab  = bin.toByteArray();
        byte[] abD = new byte[ab.length + 5];
        abD[0] = DECO_INT;
        for (int i = 0; i < 4; ++i)
            {
            abD[1 + i] = (byte) (n >>> (24 - 8 * i));
            }
        System.arraycopy(ab, 0, abD, 5, ab.length);
        return new Binary(abD);
        }

    public static com.tangosol.io.Serializer ensureSerializer(ClassLoader loader)
        {
        return new com.tangosol.io.DefaultSerializer(loader);
        }

    /**
     * The int decorating the binary (decorateBinary), or 0 if it has none.
     */
    public static int extractIntDecoration(Binary bin)
        {
        byte[] ab = bin.toByteArray();
        if (ab.length < 5 || ab[0] != DECO_INT)
            {
            return 0;
            }
        return (ab[1] & 0xFF) << 24 | (ab[2] & 0xFF) << 16 | (ab[3] & 0xFF) << 8 | ab[4] & 0xFF;
        }

    /**
     * An ObjectInput that reads from the DataInput no further than the objects it is asked for,
     * resolving classes through the loader.
     */
    public static java.io.ObjectInput getNewObjectInput(final DataInput in, final ClassLoader loader)
            throws IOException
        {
        return new java.io.ObjectInputStream(new java.io.InputStream()
            {
            public int read()
                    throws IOException
                {
                return in.readUnsignedByte();
                }
            })
            {
            protected Class resolveClass(java.io.ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                try
                    {
                    return Class.forName(desc.getName(), false, loader);
                    }
                catch (ClassNotFoundException e)
                    {
                    return super.resolveClass(desc);
                    }
                }
            };
        }

    public static java.io.ObjectOutput getObjectOutput(java.io.OutputStream out)
            throws IOException
        {
        return new java.io.ObjectOutputStream(out);
        }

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

    public static void writeInt(DataOutput out, int n)
            throws IOException
        {
        out.writeInt(n);
        }

    public static int readInt(DataInput in)
            throws IOException
        {
        return in.readInt();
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

    public static Binary toBinary(Object o)
        {
        return toBinary(o, new com.tangosol.io.DefaultSerializer(null));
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

    public static Object fromBinary(Binary bin, ClassLoader loader)
        {
        return fromBinary(bin, new com.tangosol.io.DefaultSerializer(loader));
        }

    public static Object fromBinary(Binary bin, com.tangosol.io.Serializer serializer)
        {
        try
            {
            byte[] ab = bin.toByteArray();
            int    of = ab.length >= 5 && ab[0] == DECO_INT ? 5 : 0;
            return serializer.deserialize(new java.io.ByteArrayInputStream(ab, of, ab.length - of));
            }
        catch (IOException e)
            {
            throw new WrapperException(e, "Failed to deserialize " + bin);
            }
        }

    /** The first byte of a binary decorated with an int (never that of a serialized object). */
    private static final byte DECO_INT = 0x0D;
    }
