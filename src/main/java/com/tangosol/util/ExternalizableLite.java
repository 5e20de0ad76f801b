package com.tangosol.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A value that writes and reads its own state on data streams (it has a public no-arg
 * constructor); ExternalizableHelper.toBinary and fromBinary use this form.
 */
public interface ExternalizableLite
    {
    void readExternal(DataInput in)
            throws IOException;

    void writeExternal(DataOutput out)
            throws IOException;
    }
