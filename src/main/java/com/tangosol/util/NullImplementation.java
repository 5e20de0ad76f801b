package com.tangosol.util;

/**
 * Null implementations of common interfaces.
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
    }
