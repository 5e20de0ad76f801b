package com.tangosol.coherence.component.comm.adapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Adapter;
import com.tangosol.coherence.component.comm.message.JmsMessage;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Adapter that turns a javax.jms.Message into the registered JmsMessage whose type matches the JMS
 * message's type identifier property.
 */
public class JmsAdapter
        extends Adapter {
    /**
     * No-argument constructor.
     */
    public JmsAdapter() {
        // The no-argument form passes fInit true, so an instance built this way is fully
        // initialized.
        this(null, null, true);
    }

    /**
     * Constructor.
     */
    public JmsAdapter(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);

        // "__init" is invoked only if "fInit" is passed in as true
        if (fInit) {
            // The superclass always receives false, so initialization happens at most once, here.
            __init();
        }
    }

    /**
     * Initializes the private state and marks this Component as constructed.
     */
    public void __init() {
        // private initialization
        __initPrivate();

        // Marked constructed only after private initialization has completed.
        set_Constructed(true);
    }

    /**
     * Initialize this Component's instance variables to default values.
     */
    protected void __initPrivate() {
        super.__initPrivate();
    }

    // Accessor for the _CLASS Component
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/adapter/JmsAdapter".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Create a new instance of the Component.
     */
    public static Component get_Instance() {
        return new JmsAdapter();
    }

    /**
     * Return the module that this component resides in.
     */
    private final Component get_Module() {
        return this;
    }

    /**
     * Using the supplied JMS message, instantiate the corresponding coherence message.
     *
     * @throws JMSException thrown if a problem with the JMS message occurs
     */
    public JmsMessage instantiateMessage(Message
                                                 message)
            throws JMSException {
        
        // Presence is checked first so that a message without a type identifier is reported as an
        // IllegalArgumentException with a clear message.
        if (!message.propertyExists(JmsMessage.PROPERTY_TYPE_ID)) {
            throw new IllegalArgumentException("The supplied JMS message"
                                               + " does not have a type identifier property.");
        }
        int nType = message.getIntProperty(JmsMessage.PROPERTY_TYPE_ID);
        // An unregistered type raises IllegalArgumentException from the base class. The cast
        // assumes the class registered for this type is a JmsMessage.
        JmsMessage m = (JmsMessage) instantiateMessage(
                nType);
        // The base class has already set the Adapter; only the originating JMS message is attached
        // here.
        m.setMessage(message);
        return m;
    }
}
