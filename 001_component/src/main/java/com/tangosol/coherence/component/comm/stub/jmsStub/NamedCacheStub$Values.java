/*
 * Presents the values of the parent NamedCacheStub as a Collection view that keeps no state of its
 * own and reaches the stub through get_Parent(), so it must be created as a child of a
 * NamedCacheStub, as the stub's values() does through _newChild. Reads go to the parent's size,
 * isEmpty and containsValue, or to the collection returned by realizeValues. Removals scan the
 * parent's entry set and erase the matching keys. Adding is refused.
 */
package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Collections;
import com.tangosol.util.Base;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Collection view of the values "contained" in this map.
 */

public class NamedCacheStub$Values
    extends com.tangosol.coherence.component.util.Collections
    implements Collection
    {
    // ---- constructors ----------------------------------------------------------------------------------------

    // Default constructor
    public NamedCacheStub$Values()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheStub$Values(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);

        // Passing false lets a caller defer __init(); the default constructor passes true.
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // ----- business methods -----------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public boolean add(Object o)
        {
        throw new UnsupportedOperationException();
        }

    /**
     * {@inheritDoc}
     */
    public boolean addAll(java.util.Collection col)
        {
        return Collections.addAll(this, col);
        }

    /**
     * Removes all of the elements by clearing the parent cache.
     */
    public void clear()
        {
        // This empties the whole parent cache, not only this view.
        getParent().clear();
        }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object o)
        {
        return getParent().containsValue(o);
        }

    /**
     * {@inheritDoc}
     */
    public boolean containsAll(java.util.Collection col)
        {
        return Collections.containsAll(this, col);
        }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
        {
        if (obj instanceof Collection)
            {
            // The freshly realized values are passed as the argument, so the result follows
            // colThat's own equals rules; a List argument, for example, also compares order.
            Collection colThis = getParent().realizeValues();
            Collection colThat = (Collection) obj;
            return colThat.equals(colThis);
            }
        return false;
        }

    /**
     * @return the parent NamedCacheStub.
     */
    public NamedCacheStub getParent()
        {
        return (NamedCacheStub) get_Parent();
        }

    //++ getter for static property _CLASS
    /**
     * Getter for property _CLASS.<p> Property containing the proper class object for the Component.
     *
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            // Slashes are turned into dots to form the binary class name, and a lookup failure is
            // rethrown as NoClassDefFoundError.
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub$Values"
                .replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    public static Component get_Instance()
        {
        return new NamedCacheStub$Values();
        }

    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     */
    private final Component get_Module()
        {
        return this.get_Parent();
        }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
        {
        // The hash is list-style and depends on order: for values with hashes 2 then 5, h becomes
        // 31*1+2=33, then 31*33+5=1028.
        int h = 1;
        for (Iterator iter = iterator(); iter.hasNext();)
            {
            Object o = iter.next();
            h = (31 * h) + ((o == null ? 0 : o.hashCode()));
            }
        return h;
        }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty()
        {
        return getParent().isEmpty();
        }

    /**
     * {@inheritDoc}
     */
    public Iterator iterator()
        {
        // Iteration runs over the collection that realizeValues returns, not over the cache's
        // entries.
        return getParent().realizeValues().iterator();
        }

    /**
     * {@inheritDoc}
     */
    public boolean remove(Object o)
        {
        NamedCacheStub parent = getParent();
        // This is a linear scan over the parent's EntrySet view. Base.equals is used so that a
        // null argument can match a null value.
        for (Iterator iter = parent.entrySet().iterator(); iter.hasNext();)
            {
            Map.Entry entry = (Map.Entry) iter.next();
            if (Base.equals(entry.getValue(), o))
                {
                // Only the first matching key is erased before returning, so other mappings that
                // hold the same value stay; removeAll loops to clear them all.
                parent.erase(entry.getKey());
                return true;
                }
            }
        return false;
        }

    /**
     * {@inheritDoc}
     */
    public boolean removeAll(java.util.Collection col)
        {
        boolean fModified = false;
        for (Iterator iter = col.iterator(); iter.hasNext();)
            {
            // Every mapping holding the value is erased; the result is true if any removal succeeded.
            Object o = iter.next();
            // Each call rescans the entry set from the start, so n matching mappings cost n+1
            // scans.
            while (remove(o))
                {
                fModified = true;
                }
            }
        return fModified;
        }

    /**
     * {@inheritDoc}
     */
    public boolean retainAll(java.util.Collection col)
        {
        boolean fModified = false;
        for (Iterator iter = iterator(); iter.hasNext();)
            {
            Object o = iter.next();
            // An unwanted value erases one mapping per occurrence met in the realized values,
            // since each remove call stops at its first match.
            if (!col.contains(o))
                {
                fModified |= remove(o);
                }
            }
        return fModified;
        }

    /**
     * {@inheritDoc}
     */
    public int size()
        {
        return getParent().size();
        }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray()
        {
        return getParent().realizeValues().toArray();
        }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray(Object[] a)
        {
        return getParent().realizeValues().toArray(a);
        }
    }
