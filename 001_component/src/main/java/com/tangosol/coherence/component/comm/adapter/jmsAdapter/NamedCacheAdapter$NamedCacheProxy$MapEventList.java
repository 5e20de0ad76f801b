package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
* A List-like data structure for holding batches
* of NamedCacheAdapter$MapEventMessage objects.
*/
/**
 * New local class for NamedCacheAdapter.
 */
public class NamedCacheAdapter$NamedCacheProxy$MapEventList extends com.tangosol.coherence.component.Util
{
    // ---- Fields declarations ----

    /**
     * Property List
     *
     * An internal object for holding a list of MapEventMessage
     * objects.
     *
     */
    private java.util.List __m_List;

    /**
     * Property ReferenceCount
     *
     * The number of current references, maintained by enter() and
     * exit().
     *
     */
    private int __m_ReferenceCount;

    // Default constructor
    public NamedCacheAdapter$NamedCacheProxy$MapEventList()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheAdapter$NamedCacheProxy$MapEventList(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The superclass is told not to initialize, so __init() runs once, from this constructor.
        super(sName, compParent, false);

        if (fInit)
            {
            __init();
            }
        }

    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
        }

    // Private initializer
    protected void __initPrivate()
        {

        super.__initPrivate();
        }

    /**
    * Add a MapEventMessage to the list.
    */
    public void add(NamedCacheAdapter$MapEventMessage msg)
        {
        // The list is created on first add(), so it stays null until then. size() reports 0 for
        // it, and removeAll() returns null.
        java.util.List listMap = getList();
        if (listMap == null)
            {
            // Starts with capacity one; ArrayList grows as more messages are added.
            listMap = new java.util.ArrayList(1);
            setList(listMap);
            }

        listMap.add(msg);
        }

    /**
    * Increment the reference count.  Note that in addition to the return
    * value, the current reference count is accessible via a call
    * to getReferenceCount().
    *
    * @return  the number of current references
    */
    public int enter()
        {
        // The check catches int overflow. At Integer.MAX_VALUE, adding one wraps to
        // Integer.MIN_VALUE, which fails cEnter > 0. The count is checked before being stored.
        int cEnter = getReferenceCount() + 1;
        com.tangosol.coherence.Component._assert(cEnter > 0,
                "Reference count <= 0.");
        setReferenceCount(cEnter);
        return cEnter;
        }

    /**
    * Decrement the reference count.  Note that in addition to the return
    * value, the current reference count is accessible via a call
    * to getReferenceCount().
    *
    * @return  the number of current references
    */
    public int exit()
        {
        // Calling exit() at zero would give -1, which fails the check before being stored. enter()
        // and exit() do no locking of their own, so callers must coordinate access.
        int cExit = getReferenceCount() - 1;
        com.tangosol.coherence.Component._assert(cExit >= 0,
                "Reference count < 0.");
        setReferenceCount(cExit);
        return cExit;
        }

    // Accessor for the property "List"
    /**
     * Getter for property List.<p>
    * An internal object for holding a list of MapEventMessage
     * objects.
     */
    protected java.util.List getList()
        {
        return __m_List;
        }

    public int getReferenceCount()
        {
        return this.__m_ReferenceCount;
        }

    public static Class get_CLASS()
        {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheProxy$MapEventList".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$NamedCacheProxy$MapEventList();
        }

    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent().get_Parent();
        }

    /**
    * Return the internal List and clear it from this object.
    *
    * @return  the internal List, or null if nothing was added
    */
    public java.util.List removeAll()
        {
        // Hands the list to the caller and detaches it, so a later add() starts a fresh list and
        // never touches the returned one.
        java.util.List listMap = getList();
        setList(null);
        return listMap;
        }

    // Accessor for the property "List"
    /**
     * Setter for property List.<p>
    * An internal object for holding a list of MapEventMessage
     * objects.
     */
    protected void setList(java.util.List list)
        {
        __m_List = list;
        }

    // Accessor for the property "ReferenceCount"
    /**
     * Setter for property ReferenceCount.<p>
     * The number of current references, maintained by enter() and
     * exit().
     */
    protected void setReferenceCount(int i)
        {
        __m_ReferenceCount = i;
        }

    /**
    * Return the size of the list.
    */
    public int size()
        {
        java.util.List list = getList();
        // A list that was never created, or was taken by removeAll(), counts as empty.
        return list == null ? 0 : list.size();
        }

    // ---- class: com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$NamedCacheProxy$MapEventList
    }
