package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Comm;

import java.rmi.Remote;

/**
 * A Stub is the abstract local class that may be referenced by a local caller.
 *
 * @see Proxy
 */
public abstract class Stub
        extends Comm
        implements Remote {
    /**
     * Property Adapter
     *
     * A reference to the attached Adapter
     */
    private Adapter __m_Adapter;

    /**
     * Constructor. Calls the superclass constructor without initialization.
     */
    @SuppressWarnings("WeakerAccess")
    public Stub(String sName, Component compParent, boolean fInit) {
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
     * A reference to the attached Adapter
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
        sb.append(getAdapter());
        return sb.toString();
    }

    // Accessor for the _CLASS Component
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/Stub".replace('/', '.'));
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
        // null.
        if (parent instanceof Adapter) {
            setAdapter((Adapter) parent);
        }
    }

    /**
     * Request a response for the given request
     *
     * @param request  the request
     * @return the response
     */
    public Message request(Message request) {
        // This base implementation sends nothing and always returns null, so callers relying on
        // this class alone must expect a null response.
        return null;
    }

    /**
     * Request a response for the given request. The response is expected within cTimeout milli seconds
     *
     * @param request   the request
     * @param cTimeout  the milliseconds to wait for a response
     * @return the response
     */
    public Message request(Message request, long cTimeout) {
        // The timeout is ignored here and null is always returned, the same as request(Message).
        return null;
    }

    /**
     * Send a message
     *
     * @param message  the Message to send
     */
    public void send(Message message) {
    }

    /**
     * Setter for property Adapter.<p>
     * A reference to the attached Adapter
     */
    protected void setAdapter(Adapter adapter) {
        __m_Adapter = adapter;
    }
}
