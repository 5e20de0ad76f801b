package com.tangosol.coherence.component.util;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.atomicCounter.Counter13;
import com.tangosol.coherence.component.util.atomicCounter.Counter14;

/**
 * Provides thread-safe atomic adjustment of a Counter value.
 */
public abstract class AtomicCounter
        extends com.tangosol.coherence.component.Util
    {
    // Initializing constructor
    public AtomicCounter(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        }

    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    /**
     * Atomically adjusts this counter by the given delta value.
     * 
     * @param cDelta  the delta value by which the counter should be adjusted
     * 
     * @return the updated value of this counter
     */
    protected long adjust(long cDelta)
        {
        // Placeholder result; Counter13 and Counter14 override this with a real update.
        return 0L;
        }

    /**
     * Atomically decrement this counter by the given delta value.
     * 
     * @param cDelta  the value by which the counter should be
     * decremented
     * 
     * @return the updated value of the counter
     */
    public long decrement(long cDelta)
        {
        return adjust(-cDelta);
        }

    /**
     * Return the value of this counter.
     * 
     * @return the value of this counter
     */
    public long getCount()
        {
        // Placeholder result; the concrete counters return their stored value.
        return 0L;
        }

    /**
     * Return the Class type of the AtomicCounter implementation that is used by
     * newAtomicCounter().
     * 
     * @return the type of the AtomicCounter to create
     */
    public static Class getImplementation()
        {
        return __s_Implementation;
        }

    /**
     * Return the Class object of this component.
     */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/util/AtomicCounter".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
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

    public long increment(long cDelta)
        {
        // Returns the value after the change; postIncrement returns the value before it.
        return adjust(cDelta);
        }

    public static AtomicCounter newAtomicCounter()
        {
        // use the cached implementation class if one has already been chosen
        Class clz = getImplementation();
        // The first call picks an implementation and caches its class. Later calls create
        // instances of the cached class by reflection.
        if (clz == null)
            {
            AtomicCounter atomicCounter = null;
            
            // Loading Counter14 throws NoClassDefFoundError when sun.misc.AtomicLong is absent.
            // That is an Error, not an Exception, so it needs its own catch.
            try
                {
                // Counter14 requires sun.misc.AtomicLong
                atomicCounter = new Counter14();
                }
            catch (NoClassDefFoundError e)
                {
                // fall back to the synchronized counter
                atomicCounter = new Counter13();
                // Logged at trace level 2, once per probe.
                Component._trace("sun.misc.AtomicLong is not available; "
                       + "using a syncrhonized counter.", 2);
                }

            // cache the counter class for subsequent creation
            setImplementation(atomicCounter.getClass());
            
            // The first caller gets the instance made directly, without reflection.
            return atomicCounter;
            }
        else
            {
            // create and return atomic counter instance
            try
                {
                // Needs a public no-argument constructor; Counter13 and Counter14 both have one.
                return (com.tangosol.coherence.component.util.AtomicCounter) clz.newInstance();
                }
            catch (Exception e)
                {
                // Any reflective failure is rethrown unchecked.
                throw com.tangosol.util.Base.ensureRuntimeException(e);
                }
            }
        }

    /**
     * Atomically adjusts this counter by the given delta value.
     * 
     * @param cDelta  the delta value by which the counter should be adjusted
     * 
     * @return the previous value of this counter
     */
    protected long postAdjust(long cDelta)
        {
        // Placeholder result; the concrete counters return the prior value.
        return 0L;
        }

    public long postDecrement(long cDelta)
        {
        // For example, with a count of 5, postDecrement(2) returns 5 and leaves 3.
        return postAdjust(-cDelta);
        }

    public long postIncrement(long cDelta)
        {
        // For example, with a count of 5, postIncrement(2) returns 5 and leaves 7, while
        // increment(2) would return 7.
        return postAdjust(cDelta);
        }

    /**
     * Set the type of the AtomicCounter implementation to use.
     * 
     * @param clz  the type of the AtomicCounter to create
     */
    public static void setImplementation(Class clz)
        {
        // Passing null makes the next newAtomicCounter() probe again.
        __s_Implementation = clz;
        }

    /**
     * Return a human readable representation of the counter value.
     */
    public String toString()
        {
        return Long.toString(getCount());
        }

    // Data members
    private static transient Class __s_Implementation;
    }
