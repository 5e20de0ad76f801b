package com.tangosol.coherence.component.util.atomicCounter;

import sun.misc.AtomicLong;

/**
 * Counter implementation backed by sun.misc.AtomicLong.
 */
public class Counter14
        extends com.tangosol.coherence.component.util.AtomicCounter
    {
    // Initializing constructor
    public Counter14(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    public Counter14()
        {
        this(null, null, true);
        }

    // Main initializer
    public void __init()
        {
        // PRIVATE INIT
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // Declared at the super level
    protected long adjust(long cDelta)
        {
        // A compare-and-set loop. If another thread changes the value between get() and
        // attemptUpdate(), the loop re-reads and retries with the fresh value.
        AtomicLong  atl = getCounter();
        long        lCurrent, lUpdate;
        do
            {
            lCurrent = atl.get();
            // Plain long addition, so the sum wraps past Long.MAX_VALUE.
            lUpdate  = lCurrent + cDelta;
            }

        while (!atl.attemptUpdate(lCurrent, lUpdate));
        // Returns the value this thread stored.
        return lUpdate;
        }

    public long getCount()
        {
        // Fails if onInit has not yet set the counter, since the field starts out null.
        return getCounter().get();
        }

    /**
     * Getter for property Counter.<p>
     */
    protected AtomicLong getCounter()
        {
        return __m_Counter;
        }

    /**
     * Return the Class object of this component.
     */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/util/atomicCounter/Counter14".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    // From interface: com.tangosol.coherence.Component.DynamicChild
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new com.tangosol.coherence.component.util.atomicCounter.Counter14();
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

    // Callback implementation
    public void onInit()
        {
        // Every counter starts at zero.
        setCounter(AtomicLong.newAtomicLong(0));
        }

    // Declared at the super level
    protected long postAdjust(long cDelta)
        {
        AtomicLong  atl = getCounter();
        long        lCurrent, lUpdate;
        do
            {
            lCurrent = atl.get();
            lUpdate  = lCurrent + cDelta;
            }
        while (!atl.attemptUpdate(lCurrent, lUpdate));
        // Returns the value seen before this update. For example, 4 with a delta of 3 stores 7 and
        // returns 4.
        return lCurrent;
        }

    /**
     * Setter for property Counter.<p>
     */
    protected void setCounter(AtomicLong atomicCounter)
        {
        __m_Counter = atomicCounter;
        }

    // Data members

    // Properties
    
    // Properties: Private
    private AtomicLong __m_Counter;
    }
