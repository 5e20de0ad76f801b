/*
 * Keeps its elements in a RecyclingLinkedList created by __init and guards add, remove and the
 * iterator's snapshot with the queue's own monitor. add appends and calls notify to wake a thread
 * blocked in remove, which loops in waitForEntry until the list is non-empty and then takes index
 * 0, so elements leave in the order they were added. iterator() builds an Iterator child over an
 * array copy taken under the lock, so later adds or removes do not affect an iteration already
 * under way.
 */
package com.tangosol.coherence.component.util;

/**
 * A thread safe first-in, first-out queue of elements; remove() waits for an element.
 */
public class Queue
        extends com.tangosol.coherence.component.Util
    {
    // Initializing constructor
    public Queue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    // Default constructor
    public Queue()
        {
        this(null, null, true);
        }

    // Main initializer
    public void __init()
        {
        __initPrivate();
        // Each queue gets its own list, and subclasses reach it only through getElementList.
        setElementList(new com.tangosol.util.RecyclingLinkedList());
        set_Constructed(true);
        }

    // Static initializer
    static
        {
        com.tangosol.util.ListMap mapChildren = new com.tangosol.util.ListMap();
        // Registers the nested Iterator under the name "Iterator", so that _newChild("Iterator")
        // in iterator() can create it.
        mapChildren.put("Iterator", Iterator.get_CLASS());
        __mapChildren = mapChildren;
        }

    /**
     * Append the element to the end of this queue and wake a waiting remover.
     */
    public synchronized boolean add(Object oElement)
        {
        getElementList().add(oElement);
        // Wakes at most one thread waiting on this monitor; each add supplies a single element for
        // a single remover.
        notify();
        return true;
        }

    public static Class get_CLASS()
        {
        return Queue.class;
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new Queue();
        }

    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    protected java.util.List getElementList()
        {
        return __m_ElementList;
        }

    protected void setElementList(java.util.List list)
        {
        __m_ElementList = list;
        }

    public boolean isEmpty()
        {
        // Read without the queue's lock, so the answer can change before the caller acts on it.
        return getElementList().isEmpty();
        }

    public int size()
        {
        return getElementList().size();
        }

    /**
     * Iterate over a snapshot of the elements.
     */
    public java.util.Iterator iterator()
        {
        // The child is created outside the lock; only the toArray copy needs the lock, so the
        // snapshot reflects one consistent state of the list.
        Iterator iter = (Iterator) _newChild("Iterator");
        synchronized (this)
            {
            iter.setItems(getElementList().toArray());
            }
        return iter;
        }

    /**
     * Remove the first element, waiting if necessary for one to be added.
     */
    public synchronized Object remove()
        {
        waitForEntry();
        // Runs under the same lock as waitForEntry (Java monitors are reentrant), so no other
        // remover can take the element between the check and this removal.
        return getElementList().remove(0);
        }

    /**
     * Wait until the queue holds an element.
     */
    protected synchronized void waitForEntry()
        {
        // A loop rather than a single check, because a woken thread must test again: another
        // remover may have taken the element first, or the wake-up may be spurious.
        while (isEmpty())
            {
            try
                {
                wait();
                }
            catch (InterruptedException e)
                {
                // Restores the interrupt status before wrapping, so callers further up still see
                // the interrupt; remove then throws without taking an element.
                Thread.currentThread().interrupt();
                throw new com.tangosol.util.WrapperException(e);
                }
            }
        }

    // Properties: Private
    private volatile java.util.List __m_ElementList;

    // Static properties
    private static com.tangosol.util.ListMap __mapChildren;

    /**
     * Iterates over the elements that the queue held when it was created.
     */
    public static class Iterator
            extends com.tangosol.coherence.component.Util
            implements java.util.Iterator
        {
        public Iterator(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
            {
            super(sName, compParent, false);
            if (fInit)
                {
                __init();
                }
            }

        public Iterator()
            {
            this(null, null, true);
            }

        public void __init()
            {
            __initPrivate();
            set_Constructed(true);
            }

        public static Class get_CLASS()
            {
            return Iterator.class;
            }

        public static com.tangosol.coherence.Component get_Instance()
            {
            return new Iterator();
            }

        protected void setItems(Object[] ao)
            {
            __m_Items = ao;
            // Resets the position, so iteration always starts at the first item of the new array.
            __m_NextIndex = 0;
            }

        public boolean hasNext()
            {
            // An iterator whose items were never set behaves as empty.
            return __m_Items != null && __m_NextIndex < __m_Items.length;
            }

        public Object next()
            {
            if (!hasNext())
                {
                throw new java.util.NoSuchElementException();
                }
            // With three items, next() returns indexes 0, 1 and 2; after that hasNext() is false
            // and the next call throws NoSuchElementException.
            return __m_Items[__m_NextIndex++];
            }

        private Object[] __m_Items;
        private int      __m_NextIndex;
        }
    }
