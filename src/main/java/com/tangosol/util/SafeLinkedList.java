package com.tangosol.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that threads may read, iterate and change at once: every change copies the elements, so
 * an iterator walks the list as it was when the iteration began.
 */
public class SafeLinkedList
        extends CopyOnWriteArrayList
    {
    }
