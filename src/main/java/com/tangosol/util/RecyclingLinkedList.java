package com.tangosol.util;

/**
 * A linked list (not thread safe) used by the queues for their elements.
 */
public class RecyclingLinkedList
        extends java.util.LinkedList
    {
    public RecyclingLinkedList()
        {
        }
    }
