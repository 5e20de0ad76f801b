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
    }
