package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.util.Base;
import com.tangosol.util.Filter;

/**
 * Describes a listener registration: its filter or key, and whether it is lite.
 */

public class NamedCacheStub$MapListenerInfo
    extends Util
    {
    // ---- fields ----------------------------------------------------------------------------------------------

    private Filter  filter;

    /**
     * A null key marks a filter registration when establishPeer replays it.
     */
    private Object  key;

    /**
     * Not part of equals or hashCode, so changing it does not move the entry in a HashSet.
     */
    private boolean lite;

    // ---- setters ---------------------------------------------------------------------------------------------
    
    public void setFilter(Filter filter)
        {
        this.filter = filter;
        }
    
    public void setKey(Object key)
        {
        this.key = key;
        }
    
    public void setLite(boolean lite)
        {
        this.lite = lite;
        }

    // ---- getters ---------------------------------------------------------------------------------------------
    
    public Filter getFilter()
        {
        return this.filter;
        }
    
    public Object getKey()
        {
        return this.key;
        }
    
    public boolean isLite()
        {
        return this.lite;
        }

    // Default constructor
    public NamedCacheStub$MapListenerInfo()
        {
        // The default constructor runs __init itself.
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheStub$MapListenerInfo(String sName, Component compParent, boolean fCompleting)
        {
        super(sName, compParent, false);

        if (fCompleting)
            {
            __init();
            }
        }

    /**
     * Two registrations are equal if their filters and keys are equal; the
     * lite flag is not compared.
     */
    public boolean equals(Object obj)
        {
        // Equal when filter and key are equal, with nulls matching nulls. A Set therefore holds at
        // most one registration per filter or key, whatever its lite flag.
        if (obj instanceof NamedCacheStub$MapListenerInfo)
            {
            NamedCacheStub$MapListenerInfo that = (NamedCacheStub$MapListenerInfo) obj;
            
            return Base.equals(this.getFilter(), that.getFilter()) &&
                           Base.equals(this.getKey(), that.getKey());
            }
        
        return false;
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
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub$MapListenerInfo"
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
        return new NamedCacheStub$MapListenerInfo();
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
        // Objects that are equal must have the same hash code
        int    iHash  = 0;
        Object oValue;
        
        // The XOR of the key and filter hashes, with lite left out to stay consistent with equals.
        // Example: key only with hash 5 gives 5; filter only with hash 9 gives 9; both give 5^9 =
        // 12.
        if ((oValue = this.getKey()) != null)
            {
            iHash ^= oValue.hashCode();
            }
        if ((oValue = this.getFilter()) != null)
            {
            iHash ^= oValue.hashCode();
            }
        
        return iHash;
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

    /**
     * {@inheritDoc}
     */
    public String toString()
        {
        // Gives, for example, ListenerInfo{Filter=null, Key=k, Lite=true}.
        StringBuffer buffer = new StringBuffer("ListenerInfo{");
    
        buffer.append("Filter=")
            .append(      this.getFilter())
            .append(", Key=")
            .append(this.getKey())
            .append(", Lite=")
            .append(this.isLite());
    
        return buffer.append('}').toString();
        }
    }
