package com.tangosol.coherence.component.util.queue;

/**
 * Thread safe Queue-like implementation with the following properties:
 * - allows Element to be "added" to the Head of the Queue;
 * - allows Elements to be added, as in a regular Queue, if they are
 *   guaranteed to be processed later than the ones in the Head list.
 * - it doesn't allow null values of the entries; an attempt to add null value
 *   will cause an IllegalArgumentException.
 * 
 * It doesn't support iteration over its elements.
 */
public class DualQueue
        extends com.tangosol.coherence.component.util.Queue
    {
    // Initializing constructor
    public DualQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The base constructor is passed false so that __init runs only once, here.
        super(sName, compParent, false);
        
        if (fInit)
            {
            // Failure is indicated by an exception in initializer
            __init();
            }
        }

    // Default constructor
    public DualQueue()
        {
        this(null, null, true);
        }

    // Main initializer
    public void __init()
        {
        // PRIVATE INIT
        __initPrivate();

        // state initialization: private properties
        try
            {
            // Tail list: ordinary add() appends here.
            setElementList(new com.tangosol.util.RecyclingLinkedList());
            // Head list: removals and peeks read only from this list.
            setHeadElementList(new com.tangosol.util.RecyclingLinkedList());
            // A separate lock guards the head list and swaps, so head operations other than a
            // swap do not contend with tail adds on this queue's monitor.
            setHeadLock(new Object());
            }
        catch (java.lang.Exception e)
            {
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // Static initializer
    static
        {
        __initStatic();
        }
    
    // Initialize static properties
    private static void __initStatic()
        {
        // state initialization: static properties
        com.tangosol.util.ListMap mapChildren = new com.tangosol.util.ListMap();
        // Registers the inherited Iterator child, even though iterator() throws.
        mapChildren.put("Iterator", com.tangosol.coherence.component.util.Queue.Iterator.get_CLASS());
        __mapChildren = mapChildren;
        }

    // Declared at the super level
    /**
     * Appends the specified element to the end of this list.
     * 
     * @param oElement the value being added (must not be null)
     * 
     * @return true
     */
    public synchronized boolean add(Object oElement)
        {
        // Null is rejected because removeNoWait and peekNoWait use null to mean the queue is
        // empty.
        if (oElement == null)
            {
            throw new IllegalArgumentException(
                "The DualQueue does not support null values.");
            }
        
        // Tail adds hold this queue's monitor, not the head lock.
        return super.add(oElement);
        }

    /**
     * Add a value to the Head of the Queue.
     * 
     * @param oElement the value being added (must not be null)
     */
    public boolean addHead(Object oElement)
        {
        if (oElement == null)
            {
            throw new IllegalArgumentException(
                "The DualQueue does not support null values.");
            }

        // The head list is only read and changed under the head lock.
        boolean fHeadWasEmpty = false;
        synchronized (getHeadLock())
            {
            java.util.List listHead = getHeadElementList();
            fHeadWasEmpty = listHead.isEmpty();
            // Inserting at index 0 makes the head list last-in, first-out. For example, addHead(a)
            // then addHead(b) removes b before a.
            listHead.add(0, oElement);
            }
        
        // The notify is sent only when the head list goes from empty to non-empty, so it wakes
        // every waiter: a later addHead sends none. It is sent outside the head lock and under
        // the monitor that waitForEntry waits on.
        if (fHeadWasEmpty)
            {
            // about to move from being empty to being
            // not empty - notify any waiters
            synchronized (this)
                {
                notifyAll();
                }
            }

        return true;
        }

    /**
     * Getter for property HeadElementList.<p>
     */
    protected java.util.List getHeadElementList()
        {
        return __m_HeadElementList;
        }

    /**
     * Getter for property HeadLock.<p>
     */
    protected Object getHeadLock()
        {
        return __m_HeadLock;
        }

    /**
     * Return the Class object of this component.
     */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/util/queue/DualQueue".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    /**
     * Return the map of child component classes.
     */
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    // From interface: com.tangosol.coherence.Component.DynamicChild
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new com.tangosol.coherence.component.util.queue.DualQueue();
        }

    // From interface: com.tangosol.coherence.Component.DynamicComposite
    // Declared at the super level
    /**
     * Getter for property _Module.<p>
    * Helper property that provides access to the module instance to which this
    * component belongs. If this component is a module, then this property's
    * value is a reference to this component.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this;
        }

    // Declared at the super level
    /**
     * Returns true if this Queue contains no elements.
     * 
     * @return true if this Queue contains no elements
     */
    public boolean isEmpty()
        {
        // Counts both lists, so elements still in the tail list count as present.
        return size() == 0;
        }

    // Declared at the super level
    /**
     * Iteration is not supported by this Queue.
     * 
     * @throws UnsupportedOperationException always
     */
    public java.util.Iterator iterator()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Peek at the next element in the Queue without blocking (this method
     * returns immediately if the Queue is empty).
     * 
     * @return the next element in the Queue or null if the Queue is empty
     */
    public Object peekNoWait()
        {
        java.util.List listHead;
        synchronized (getHeadLock())
            {
            listHead = getHeadElementList();
            // Swapping and reading happen under one hold of the head lock, so no other head
            // operation can slip between them.
            if (listHead.isEmpty())
                {
                if (!swapNoWait())
                    {
                    return null;
                    }
                // The swap replaced the head list object, so the local reference must be re-read.
                listHead = getHeadElementList();
                }
        
            // The head list is non-empty at this point, so get(0) cannot fail.
            return listHead.get(0);
            }
        }

    // From interface: com.tangosol.coherence.component.util.Queue
    /**
     * Remove the next element from the Queue, waiting if necessary for an
     * element to become available.
     * 
     * @return the removed element
     */
    public Object remove()
        {
        Object oElem;
        do
            {
            // The element may go to another thread after a wake-up, so this retries until it gets
            // one.
            oElem = removeNoWait();
            if (oElem != null)
                {
                return oElem;
                }
        
            waitForEntry();
            }
        while (true);
        }

    /**
     * Remove the next element from the Queue without blocking (this method
     * returns immediately if the Queue is empty).
     * 
     * @return the next element in the Queue or null if the Queue is empty
     */
    public Object removeNoWait()
        {
        java.util.List listHead;
        synchronized (getHeadLock())
            {
            listHead = getHeadElementList();
            if (listHead.isEmpty())
                {
                if (!swapNoWait())
                    {
                    return null;
                    }
                listHead = getHeadElementList();
                }
        
            // The head list is non-empty at this point, so remove(0) cannot fail.
            return listHead.remove(0);
            }
        }

    /**
     * Setter for property HeadElementList.<p>
     */
    protected void setHeadElementList(java.util.List listHead)
        {
        __m_HeadElementList = listHead;
        }

    /**
     * Setter for property HeadLock.<p>
     */
    protected void setHeadLock(Object oLock)
        {
        __m_HeadLock = oLock;
        }

    // Declared at the super level
    /**
     * Return the number of elements in this Queue.
     * 
     * @return the number of elements in this Queue
     */
    public int size()
        {
        java.util.List listHead = getHeadElementList();
        java.util.List listTail = getElementList();
        
        // Both fields point to the same list only in the middle of a swap. Re-reading under the
        // head lock waits for the swap to finish, so the count includes neither list twice.
        if (listHead == listTail)
            {
            // underlying lists are being swapped
            synchronized (getHeadLock())
                {
                // sync with swap
                listHead = getHeadElementList();
                listTail = getElementList();
                }
            }
        
        int cSize = 0;
        // The lists are null until __init has run.
        if (listHead != null)
            {
            cSize += listHead.size();
            }
        if (listTail != null)
            {
            cSize += listTail.size();
            }
        return cSize;
        }

    /**
     * Swap the underlying queue, if possible.
     * 
     * @return true if the underlying queue has been swapped
     */
    protected synchronized boolean swapNoWait()
        {
        // Callers must hold the head lock; the swap also holds this queue's monitor, under which
        // add() changes the tail list. The tail list is swapped in only when the head list is
        // empty, so all head elements are taken before any tail element.
        java.util.List listHead = getHeadElementList();
        if (listHead.isEmpty())
            {
            java.util.List listTail = getElementList();
            if (!listTail.isEmpty())
                {
                // The tail field is set first. Until the next line runs, both fields reference the
                // old empty head list, which size() detects.
                setElementList(listHead);
                setHeadElementList(listTail);
                return true;
                }
            }
        return false;
        }

    /**
     * Wait for an entry to become available for removal in the Queue.
     */
    protected void waitForEntry()
        {
        synchronized (this)
            {
            // The loop rechecks after every wake-up, since another thread may already have taken
            // the element.
            while (isEmpty())
                {
                try
                    {
                    wait();
                    }
                catch (InterruptedException e)
                    {
                    // The interrupt flag is restored before wrapping, so code further up can still
                    // see it.
                    Thread.currentThread().interrupt();
                    throw new com.tangosol.util.WrapperException(e);
                    }
                }
            }
        }

    // Data members

    // Properties: Private
    private volatile java.util.List __m_HeadElementList;
    /**
     * Guards the head list and swaps; it is distinct from this queue's own monitor.
     */
    private transient Object __m_HeadLock;

    // Static properties
    private static com.tangosol.util.ListMap __mapChildren;
    }
