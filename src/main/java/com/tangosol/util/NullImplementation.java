package com.tangosol.util;

import java.io.OutputStream;

/**
 * Implementations that do nothing.
 */
public class NullImplementation
    {
    private static final ClassLoader s_loader =
        new ClassLoader(NullImplementation.class.getClassLoader()) {};

    /**
     * A ClassLoader that defines no classes of its own: each class comes from the loader of the
     * project's classes.
     */
    public static ClassLoader getClassLoader()
        {
        return s_loader;
        }

    /** An OutputStream that discards everything written to it. */
    public static OutputStream getOutputStream()
        {
        return OutputStream.nullOutputStream();
        }
    }
