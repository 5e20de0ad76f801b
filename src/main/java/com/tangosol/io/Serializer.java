package com.tangosol.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object to a stream and reads it back.
 */
public interface Serializer
    {
    void serialize(OutputStream out, Object o)
            throws IOException;

    Object deserialize(InputStream in)
            throws IOException;
    }
