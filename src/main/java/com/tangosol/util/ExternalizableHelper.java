package com.tangosol.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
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
     * Serialize a value: an ExternalizableLite in its own form, any other through Java
     * serialization.
     */
    public static Binary toBinary(Object o)
        {
        try
            {
            ByteArrayOutputStream streamBytes = new ByteArrayOutputStream();
            DataOutputStream      out         = new DataOutputStream(streamBytes);
            boolean               fLite       = o instanceof ExternalizableLite;
            out.writeBoolean(fLite);
            if (fLite)
                {
                out.writeUTF(o.getClass().getName());
                ((ExternalizableLite) o).writeExternal(out);
                }
            else
                {
                ObjectOutputStream outObj = new ObjectOutputStream(out);
                outObj.writeObject(o);
                outObj.flush();
                }
            out.flush();
            return new Binary(streamBytes.toByteArray());
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e, "Failed to serialize " + o);
            }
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

    /**
     * Deserialize a value written by {@link #toBinary}, loading its classes through the loader.
     */
    public static Object fromBinary(Binary bin, final ClassLoader loader)
        {
        try
            {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bin.toByteArray()));
            if (in.readBoolean())
                {
                ExternalizableLite o = (ExternalizableLite)
                    Class.forName(in.readUTF(), true, loader).getConstructor().newInstance();
                o.readExternal(in);
                return o;
                }
            ObjectInputStream inObj = new ObjectInputStream(in)
                {
                protected Class resolveClass(ObjectStreamClass desc)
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
            return inObj.readObject();
            }
        catch (Exception e)
            {
            throw Base.ensureRuntimeException(e, "Failed to deserialize a value");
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
