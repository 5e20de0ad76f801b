/*
 * Defines a cluster message (type 3) that carries one boolean flag telling a SimpleCache service
 * either to shut down or to drop all of its resources. read() and write() handle the superclass
 * payload first and then the flag, so the two must keep the same field order.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SimpleCache$ResourceRemoveAll
        extends Message {
    // Fields declarations
    private boolean __m_Shutdown;

    // Default constructor
    public SimpleCache$ResourceRemoveAll() {
        this(null, null, true);
    }

    // Initializing constructor
    public SimpleCache$ResourceRemoveAll(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();
        try {
            setMessageType(3);
        } catch (Exception e) {
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // private initializer
    protected void __initPrivate() {

        // state initialization: private properties
        super.__initPrivate();
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/SimpleCache$ResourceRemoveAll".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Factory default
    public static Component get_Instance() {
        return new SimpleCache$ResourceRemoveAll();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    // Accessor for the property "Shutdown"
    public boolean isShutdown() {
        return __m_Shutdown;
    }

    /**
     * The receiving side runs exactly one action: shutdown() when the flag is set,
     * doResourceRemoveAll() otherwise, never both.
     */
    public void onReceived() {
        super.onReceived();

        SimpleCache service = (SimpleCache) getService();
        if (isShutdown()) {
            service.shutdown();
        } else {
            service.doResourceRemoveAll();
        }
    }

    public void read(DataInputStream stream)
            throws IOException {
        super.read(stream);

        // The flag is read last, matching write(), which appends it after the superclass fields.
        setShutdown(stream.readBoolean());
    }

    // Accessor for the property "Shutdown"
    public void setShutdown(boolean pShutdown) {
        __m_Shutdown = pShutdown;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        super.write(stream);

        // If setShutdown was never called, the field defaults to false, so a newly built message
        // asks for remove-all rather than shutdown.
        stream.writeBoolean(isShutdown());
    }
}
