package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reply carrying one arbitrary value back to a request. The value may be null, Boolean.TRUE or a
 * throwable.
 */
public class ClusterService$ServiceUpdateResponse
        extends Message {
    // Fields declarations
    private Object __m_Value;

    // Default constructor
    public ClusterService$ServiceUpdateResponse() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$ServiceUpdateResponse(String sName, Component compParent, boolean fInit) {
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
            setMessageType(26);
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

    // Accessor for the property "Value"
    public Object getValue() {
        return __m_Value;
    }

    // Accessor for the component class
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceUpdateResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    // Factory default
    public static Component get_Instance() {
        return new ClusterService$ServiceUpdateResponse();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        return get_Parent();
    }

    public void read(DataInputStream stream)
            throws IOException {
        try {
            // An empty body is tolerated: EOFException leaves Value unchanged, which is null on a
            // fresh message. Other IO failures still propagate.
            setValue(readObject(stream));
        } catch (EOFException e) {
            // the stream carries no value
        }
    }

    // Accessor for the property "Value"
    public void setValue(Object oValue) {
        __m_Value = oValue;
    }

    public void write(DataOutputStream stream)
            throws IOException {
        // Value may be null and is handed to writeObject as is.
        writeObject(stream, getValue());
    }
}
