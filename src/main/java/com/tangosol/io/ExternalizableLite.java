package com.tangosol.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * An object that writes and reads its own state to and from plain data streams.
 */
public interface ExternalizableLite
        extends Serializable
    {
    void readExternal(DataInput in)
            throws IOException;

    void writeExternal(DataOutput out)
            throws IOException;
    }
