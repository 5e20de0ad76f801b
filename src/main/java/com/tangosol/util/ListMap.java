package com.tangosol.util;

/**
 * A map that keeps its entries in the order they were first put.
 */
public class ListMap
        extends java.util.LinkedHashMap
    {
    public ListMap()
        {
        }
    }
