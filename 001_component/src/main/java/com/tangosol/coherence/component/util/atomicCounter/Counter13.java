package com.tangosol.coherence.component.util.atomicCounter;

/**
 * Portable synchronized Counter.
 */
public class Counter13
        extends com.tangosol.coherence.component.util.AtomicCounter
    {
    // Initializing constructor
    public Counter13(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    public Counter13()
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
    protected synchronized long adjust(long cDelta)
        {
        // The read, add and write all happen under this counter's monitor, so concurrent
        // adjustments never lose an update. For example, 10 with a delta of -3 stores and returns
        // 7.
        long cCurrent = getCounter();
        cCurrent += cDelta;
        setCounter(cCurrent);
        return cCurrent;
        }

    public long getCount()
        {
        // Not synchronized; the volatile field makes this long read atomic and shows the latest
        // write.
        return getCounter();
        }

    /**
     * Getter for property Counter.<p>
     */
    protected long getCounter()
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
            return Class.forName("com/tangosol/coherence/component/util/atomicCounter/Counter13".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    // From interface: com.tangosol.coherence.Component.DynamicChild
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new com.tangosol.coherence.component.util.atomicCounter.Counter13();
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
        // Every instance acts as its own module.
        return this;
        }

    // Declared at the super level
    protected synchronized long postAdjust(long cDelta)
        {
        // get the old value to return
        long cOld = getCounter();
        
        // update the value
        setCounter(cOld + cDelta);
        
        // return the old value
        return cOld;
        }

    /**
     * Setter for property Counter.<p>
     */
    protected void setCounter(long lCounter)
        {
        // Not synchronized itself; adjust and postAdjust call it while holding the monitor.
        __m_Counter = lCounter;
        }

    // Data members

    // Properties
    
    // Properties: Private
    private volatile long __m_Counter;
    }
