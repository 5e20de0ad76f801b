package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Collections;

import java.util.Iterator;
import java.util.Set;

/**
 * Set view of the keys contained in this map.
 */

public class NamedCacheStub$KeySet
    extends com.tangosol.coherence.component.util.Collections
    implements Set
    {
    // ---- constructors ----------------------------------------------------------------------------------------

    // Default constructor
    public NamedCacheStub$KeySet()
        {
        // With no parent, the view is complete but has nothing to delegate to until it is given a
        // parent.
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheStub$KeySet(String sName, Component compParent, boolean fInit)
        {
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
        getParent().clear();
        }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object o)
        {
        // Membership is answered by the cache's containsKey.
        return getParent().containsKey(o);
        }

    /**
     * {@inheritDoc}
     */
    public boolean containsAll(java.util.Collection col)
        {
        return Collections.containsAll(this, col);
        }

    /**
     * Compares the specified object with this set for equality.  Returns
     * <tt>true</tt> if the given object is also a set, the two sets have
     * the same size, and every member of this set is contained in
     * the given set.

     * @param obj the Object to be compared for equality with this
     * Set
     * @return <tt>true</tt> if the specified Object is equal to this
     * Set
     */
    public boolean equals(Object obj)
        {
        if (obj instanceof Set)
            {
            // Compares against keySet(null), using size plus containsAll.
            Set setThis = getParent().keySet(null);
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
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub$KeySet"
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
        return new NamedCacheStub$KeySet();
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
        // The sum of the key hashes, as the Set contract requires; null keys add 0.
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
        // Uses keySet(null), the filter form; keySet() would return another view of this kind.
        return getParent().keySet(null).iterator();
        }

    /**
     * {@inheritDoc}
     */
    public boolean remove(Object o)
        {
        NamedCacheStub parent = getParent();
        // containsKey is checked first so the result tells whether the key was present, since
        // erase returns nothing.
        if (parent.containsKey(o))
            {
            parent.erase(o);
            return true;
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
            // |= makes the result true if any key was removed.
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
        // The array is built from the keySet(null) result.
        return getParent().keySet(null).toArray();
        }

    /**
     * Returns an array of the keys contained in this map, using the
     * provided array if possible. 
     *
     * @param a  an array into which keys to be stored, if
     * it is big enough; otherwise, a new array of the same runtime type
     *           is allocated for this purpose.
     * @return an array of the keys from this map
     */
    public Object[] toArray(Object[] a)
        {
        return getParent().keySet(null).toArray(a);
        }
    }
