package com.tangosol.coherence.component.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * The root of the collection components, with the bulk operations they build on their own
 * single-element ones.
 */
public abstract class Collections
        extends com.tangosol.coherence.component.Util
    {
    // Initializing constructor
    public Collections(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        }

    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        return Collections.class;
        }

    /**
     * Add each element of col to colThis through colThis.add; true if colThis changed.
     */
    public static boolean addAll(Collection colThis, Collection col)
        {
        boolean fModified = false;
        for (Iterator iter = col.iterator(); iter.hasNext(); )
            {
            fModified |= colThis.add(iter.next());
            }
        return fModified;
        }

    /**
     * True if colThis contains each element of col, asked through colThis.contains.
     */
    public static boolean containsAll(Collection colThis, Collection col)
        {
        for (Iterator iter = col.iterator(); iter.hasNext(); )
            {
            if (!colThis.contains(iter.next()))
                {
                return false;
                }
            }
        return true;
        }
    }
