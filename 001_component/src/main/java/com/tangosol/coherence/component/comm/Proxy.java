package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Comm;

import java.rmi.Remote;

/**
 * A Proxy is the abstract remote class that may be referenced by a remote caller.
 *
 * @see Stub
 */
public abstract class Proxy
        extends Comm
        implements Remote {
    /**
     * Property Adapter
     *
     * A reference to the parent Adapter.
     */
    private Adapter __m_Adapter;

    /**
     * Constructor. Calls the superclass constructor without initialization.
     */
    public Proxy(String sName, Component compParent, boolean fInit) {
        // Always passes false to the superclass; whether initialization runs is left to the
        // concrete subclass's constructor.
        super(sName, compParent, false);
    }

    /**
     * Initialize this Component's instance variables to default values.
     */
    protected void __initPrivate() {
        super.__initPrivate();
    }

    /**
     * Getter for property Adapter.<p>
     * A reference to the parent Adapter.
     */
    public Adapter getAdapter() {
        return __m_Adapter;
    }

    /**
     * Describe the child-specific aspects of this component.
     */
    protected String getDescription() {
        // Extends the superclass description rather than replacing it.
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append("Adapter=");
        // Prints "Adapter=null" when the parent was not an Adapter.
        sb.append(getAdapter());
        return sb.toString();
    }

    // Accessor for the _CLASS Component
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/Proxy".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Return the module that this component resides in.
     */
    private final Component get_Module() {
        return this;
    }

    /**
     * Initializes the component and takes the parent as Adapter if it is one.
     */
    public void onInit() {
        super.onInit();

        // try to grab the Adapter from the parent containment hierarchy
        Component parent = get_Parent();
        // Only the direct parent is checked. If it is not an Adapter, the Adapter property stays
        // null and nothing further up the hierarchy is searched.
        if (parent instanceof Adapter) {
            setAdapter((Adapter) parent);
        }
    }

    /**
     * Respond to a Message
     *
     * @param request   the Message to respond to
     * @param response  the Message that response to the message
     */
    public void respond(Message request, Message response) {
    }

    /**
     * Setter for property Adapter.<p>
     * A reference to the parent Adapter.
     */
    protected void setAdapter(Adapter adapter) {
        __m_Adapter = adapter;
    }
}
