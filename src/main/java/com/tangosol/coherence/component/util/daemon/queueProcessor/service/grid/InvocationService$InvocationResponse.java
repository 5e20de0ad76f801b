/*
 * Carries one member's outcome as message type 2. onInvocationRequest fills it: on success Failed
 * is false and Result is task.getResult(); on any Throwable Failed is true and Result is that
 * Throwable, which the Poll casts back before calling memberFailed. On the wire the flag precedes
 * the result, and read must keep that order.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A member's answer to an invocation: the task's result, or (Failed) the exception it threw.
 */
public class InvocationService$InvocationResponse
        extends Message
    {
    /**
     * Set only by setFailed; false unless the task threw.
     */
    private boolean __m_Failed;
    private Object  __m_Result;

    public InvocationService$InvocationResponse()
        {
        this(null, null, true);
        }

    public InvocationService$InvocationResponse(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(2);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return InvocationService$InvocationResponse.class;
        }

    public boolean isFailed()
        {
        return __m_Failed;
        }

    public void setFailed(boolean fFailed)
        {
        __m_Failed = fFailed;
        }

    public Object getResult()
        {
        return __m_Result;
        }

    public void setResult(Object oResult)
        {
        __m_Result = oResult;
        }

    public String getDescription()
        {
        // E.g. Result=null for a task with no result, or Failure= followed by the exception's
        // text.
        return (isFailed() ? "Failure=" : "Result=") + getResult();
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        // Read in the order write uses: the flag, then the object.
        setFailed(stream.readBoolean());
        setResult(readObject(stream));
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        stream.writeBoolean(isFailed());
        writeObject(stream, getResult());
        }
    }
