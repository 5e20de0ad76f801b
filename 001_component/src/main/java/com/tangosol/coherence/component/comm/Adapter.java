package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Comm;
import com.tangosol.util.Base;

import java.util.Iterator;
import java.util.Map;

/**
 * An Adapter keeps a lookup table of the Message classes that are its children, indexed by Message type, and
 * instantiates Messages by type or by name.
 *
 */
@SuppressWarnings({"unchecked", "RedundantCast", "WeakerAccess"})
public abstract class Adapter
        extends Comm {
    /**
     * Property MessageClass
     *
     * Lookup table for Message classes that are children of this Adapter indexed by the Message type.
     */
    private Class[] __m_MessageClass;

    /**
     * Constructor. Calls the superclass constructor without initialization.
     */
    public Adapter(String sName, Component compParent, boolean fInit) {
        // The superclass is always given false here, so this constructor never runs initialization
        // itself; a concrete subclass such as JmsAdapter calls __init when its own fInit is true.
        super(sName, compParent, false);
    }

    /**
     * Initialize this Component's instance variables to default values.
     */
    protected void __initPrivate() {
        super.__initPrivate();
    }

    /**
     * Getter for property MessageClass.
     */
    @SuppressWarnings("MethodMayBeStatic")
    private Class[] getMessageClass() {
        return __m_MessageClass;
    }

    /**
     * Return the Message class for the specified Message type. Note that if the  specified Message type does not exist
     * within this Adapter, <tt>null</tt> will be returned.  Also note that if the Message type is determined at
     * run-time, then one should consider instantiating the Message by name rather then by type.
     *
     * @see #instantiateMessage(String)
     */
    public Class getMessageClass(int nMsgType) {
        Class[] aClasses = getMessageClass();
        // Returns null both before any type has been registered (no table yet) and for a type past
        // the end of the table.
        return aClasses != null
               && nMsgType < aClasses.length
               ? aClasses[nMsgType] : null;
    }

    // Accessor for the _CLASS Component
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/Adapter".replace('/', '.'));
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
     * Instantiates a Message for the specified Message type.
     *
     * @param nMsgType  the Message type
     * @return a message of the given type
     *
     * @exception IllegalArgumentException  if the specified class does not exist
     */
    public Message instantiateMessage(int nMsgType) {
        Class clz = getMessageClass(nMsgType);
        if (clz == null) {
            throw new IllegalArgumentException("Unable to instantiate a Message of type: " + nMsgType);
        }

        try {
            // The class needs an accessible no-argument constructor. Any failure, checked or not,
            // leaves this method as a runtime exception through Base.ensureRuntimeException.
            Message msg = (com.tangosol.coherence.component.comm.Message) clz.newInstance();
            // Every Message created by type is bound to this Adapter before it is returned.
            msg.setAdapter(this);
            return msg;
        } catch (Exception e) {
            throw Base.ensureRuntimeException(e);
        }
    }

    /**
     * Instantiates a Message for the specified component name.
     * <p/>
     * Also note that this method should be used when the Message type is determined at run-time.
     *
     * @param sMsgName  the Message name
     * @return a message with a given name
     *
     * @exception IllegalArgumentException  if the specified Message name does not exist
     */
    public Message instantiateMessage(String sMsgName) {
        // Creation by name goes through the child-component lookup rather than the type table, so
        // it also works for types registered after the table was built.
        Message msg = (Message) _newChild(sMsgName);
        if (msg == null) {
            throw new IllegalArgumentException("Unable to instantiate a Message with name: " + sMsgName);
        }
        return msg;
    }

    /**
     * Registers every child Message class under its Message type. Classes that cannot be instantiated or that
     * duplicate an already registered Message type are traced and skipped.
     */
    public void onInit() {
        super.onInit();

        // retrieve all valid Message classes
        Class clzMessage = Message.get_CLASS();
        for (Iterator iter = get_ChildClasses().values().iterator();
             iter.hasNext(); ) {
            Class clz = (Class) iter.next();
            if (clzMessage.isAssignableFrom(clz)) {
                try {
                    // A throwaway instance is created only to learn its type. The duplicate check
                    // throws inside the same try block, so a clash is traced and skipped rather
                    // than aborting init. Whichever class the child map yields first keeps the
                    // type.
                    Message msg = (com.tangosol.coherence.component.comm.Message) clz.newInstance();
                    int nType = msg.getType();
                    if (getMessageClass(nType) != null) {
                        throw new IllegalStateException(clz + " - duplicate MessageType: "
                                                        + nType + " " + getMessageClass(nType));
                    }
                    setMessageClass(nType, clz);
                } catch (Exception e) {
                    _trace("Adapter.onInit: Unable to instantiate \"" + clz + "\"",
                           1);
                    _trace(e);
                }
            }
        }
    }

    /**
     * Setter for property MessageClass.<p>
     * Set the Message class for the specified Message type.
     */
    protected void setMessageClass(int nMsgType, Class clz) {
        Class[] aClasses = getMessageClass();
        // Clearing a type (clz null) that lies beyond the table is a no-op and never grows the
        // array.
        boolean fBeyondBounds = aClasses == null || nMsgType >= aClasses.length;

        // enlarge the array if necessary
        if (fBeyondBounds && clz != null) {
            // Grows to at least one and a half times the type and at least type plus 4, so index
            // nMsgType always fits. For example, type 10 gives max(15, 14) = 15 slots, type 2
            // gives max(3, 6) = 6, and type 0 gives 4.
            int cNew = Math.max(nMsgType + (nMsgType >>> 1), nMsgType + 4);
            Class[] aClassesNew = new Class[cNew];
            if (aClasses != null) {
                System.arraycopy(aClasses, 0, aClassesNew, 0, aClasses.length);
            }
            aClasses = aClassesNew;
            // The new table is installed before the slot is written, so the assignment below lands
            // in the installed array.
            setMessageClass(aClassesNew);
            fBeyondBounds = false;
        }

        if (!fBeyondBounds) {
            aClasses[nMsgType] = clz;
        }
    }

    /**
     * Setter for property MessageClass.<p>
     * Lookup table for Message classes that are children of this Adapter indexed by the Message type.
     *
     * @see #getMessageClass
     */
    @SuppressWarnings("MethodMayBeStatic")
    private void setMessageClass(Class[] aClasses) {
        __m_MessageClass = (aClasses);
    }
}
