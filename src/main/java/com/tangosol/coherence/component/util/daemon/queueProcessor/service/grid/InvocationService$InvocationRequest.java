/*
 * Carries an Invocable to the addressees as message type 1. write serializes only the task; the
 * observer is transient and never written, so on a receiving member it stays null and only the
 * sender's copy, read by the Poll child, has one. When received, onReceived passes the message to
 * InvocationService.onInvocationRequest, which runs the task and answers with an
 * InvocationResponse.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.net.Invocable;
import com.tangosol.net.InvocationObserver;
import com.tangosol.util.ListMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Asks the addressees to run the task (serialized); the observer (not sent) hears of the
 * outcome through the poll.
 */
public class InvocationService$InvocationRequest
        extends RequestMessage
    {
    /**
     * Name-to-class map of this message's children, returned by get_ChildClasses; its one entry
     * registers the Poll.
     */
    private static ListMap __mapChildren;

    private Invocable                    __m_Task;
    private transient InvocationObserver __m_Observer;

    static
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", InvocationService$InvocationRequest$Poll.get_CLASS());
        }

    public InvocationService$InvocationRequest()
        {
        this(null, null, true);
        }

    public InvocationService$InvocationRequest(String sName, Component compParent, boolean fInit)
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
        // Type 1 marks the request; InvocationResponse uses 2.
        setMessageType(1);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return InvocationService$InvocationRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public Invocable getTask()
        {
        return __m_Task;
        }

    public void setTask(Invocable task)
        {
        __m_Task = task;
        }

    public InvocationObserver getObserver()
        {
        return __m_Observer;
        }

    public void setObserver(InvocationObserver observer)
        {
        __m_Observer = observer;
        }

    public String getDescription()
        {
        // With no task the description reads Task=null.
        return "Task=" + (__m_Task == null ? null : __m_Task.getClass().getName());
        }

    public void onReceived()
        {
        super.onReceived();
        ((InvocationService) getService()).onInvocationRequest(this);
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        // A null task is not rejected here: onInvocationRequest answers it with a failed response.
        setTask((Invocable) readObject(stream));
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        // Only the task goes on the wire, matching read.
        writeObject(stream, getTask());
        }
    }
