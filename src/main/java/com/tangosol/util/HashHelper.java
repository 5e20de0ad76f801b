package com.tangosol.util;

/** Combines a value into a running hash (31 * hash + value's hash). */
public abstract class HashHelper
    {
    public static int hash(boolean f, int nHash)
        {
        return 31 * nHash + (f ? 1231 : 1237);
        }

    public static int hash(int n, int nHash)
        {
        return 31 * nHash + n;
        }
    }
