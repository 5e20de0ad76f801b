package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Collections;
import com.tangosol.util.Base;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Set view of the entries contained in this map.
 */

public class NamedCacheStub$EntrySet
    extends com.tangosol.coherence.component.util.Collections
    implements Set
    {
    // ---- constructors ----------------------------------------------------------------------------------------

    // Default constructor
    public NamedCacheStub$EntrySet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheStub$EntrySet(String sName, Component compParent, boolean fInit)
        {
        // The base class is constructed with fInit false, and __init runs here exactly once, when
        // the caller asks for it.
        super(sName, compParent, false);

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
        // Clearing the view clears the whole cache.
        getParent().clear();
        }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object o)
        {
        // Anything that is not a Map.Entry is never contained. containsKey is checked first, so a
        // key mapped to null is not confused with an absent key.
        if (o instanceof Map.Entry)
            {
            NamedCacheStub parent = getParent();
            Map.Entry entry = (Map.Entry) o;

            Object oKey = entry.getKey();

            return parent.containsKey(oKey) && Base.equals(parent.get(oKey), entry.getValue());
            }

        return false;
        }

    /**
     * {@inheritDoc}
     */
    public boolean containsAll(java.util.Collection col)
        {
        return Collections.containsAll(this, col);
        }

    /**
     * Returns <tt>true</tt> if some other Set is equal to this Set.  The
     * two sets are equal if they contain the same elements.
     * 
     * @param obj   the Object to be compared for equality with this Set
     *
     * @return <tt>true</tt> if the given Object is equal to this Set
     */
    public boolean equals(Object obj)
        {
        if (obj instanceof Set)
            {
            // Compares against the filter form with a null filter, using size plus containsAll.
            Set setThis = getParent().entrySet(null);
            Set setThat = (Set) obj;
            return setThat.size() == setThis.size() && setThat.containsAll(setThis);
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
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub$EntrySet"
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
        return new NamedCacheStub$EntrySet();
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
        // The sum of the element hashes, as the Set contract requires; null elements add 0 and
        // overflow wraps.
        int h = 0;
        for (Iterator iter = iterator(); iter.hasNext();)
            {
            Object o;
            if ((o = iter.next()) != null)
                {
                h += o.hashCode();
                }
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
        // Uses entrySet(null), not entrySet(), which would return another view of this kind.
        return getParent().entrySet(null).iterator();
        }

    /**
     * {@inheritDoc}
     */
    public boolean remove(Object o)
        {
        if (o instanceof Map.Entry)
            {
            NamedCacheStub parent = getParent();
            Map.Entry entry = (Map.Entry) o;

            Object oKey = entry.getKey();
            // Removes the entry only when its current value equals the given value. erase is used
            // because the old value is not needed.
            if (parent.containsKey(oKey) && Base.equals(parent.get(oKey), entry.getValue()))
                {
                parent.erase(oKey);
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
            // |= makes the result true if any single removal succeeded.
            fModified |= remove(iter.next());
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
        return getParent().entrySet(null).toArray();
        }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray(Object[] a)
        {
        return getParent().entrySet(null).toArray(a);
        }
    }
