package com.tangosol.util;

import java.io.OutputStream;

/**
 * Implementations that do nothing.
 */
public class NullImplementation
    {
    /** An OutputStream that discards everything written to it. */
    public static OutputStream getOutputStream()
        {
        return OutputStream.nullOutputStream();
        }
    }
