/*
 * Writes objects with standard Java serialization and reads them back. Each class in the stream is
 * resolved first through the loader given at construction, falling back to default resolution when
 * that loader cannot find it. A class missing on read surfaces as an IOException whose cause is
 * the ClassNotFoundException.
 */
package com.tangosol.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Java serialization, with the classes read resolved by a class loader.
 */
public class DefaultSerializer
        implements Serializer
    {
    private final ClassLoader m_loader;

    public DefaultSerializer(ClassLoader loader)
        {
        m_loader = loader;
        }

    public void serialize(OutputStream out, Object o)
            throws IOException
        {
        ObjectOutputStream stream = new ObjectOutputStream(out);
        stream.writeObject(o);
        // Flushed so data buffered by the object stream reaches out; out itself is left open for
        // the caller.
        stream.flush();
        }

    public Object deserialize(InputStream in)
            throws IOException
        {
        ObjectInputStream stream = new ObjectInputStream(in)
            {
            protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                try
                    {
                    // false keeps the class uninitialized while it is resolved.
                    return Class.forName(desc.getName(), false, m_loader);
                    }
                catch (ClassNotFoundException e)
                    {
                    return super.resolveClass(desc);
                    }
                }
            };
        try
            {
            return stream.readObject();
            }
        catch (ClassNotFoundException e)
            {
            throw new IOException("Class not found: " + e.getMessage(), e);
            }
        }
    }
