/*
 * Relays each addressee's outcome to the InvocationObserver kept on the InvocationRequest, then
 * hands the event on to the base Poll. Responses and departures reach the observer only while the
 * member is still in the remaining member set, and a null observer silences all three callbacks.
 * onCompletion lets the base class finish first and then calls invocationCompleted.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.net.InvocationObserver;

/**
 * The poll of an invocation: tells the request's observer of each member's answer or departure,
 * and of the end.
 */
public class InvocationService$InvocationRequest$Poll
        extends Poll
    {
    public InvocationService$InvocationRequest$Poll()
        {
        this(null, null, true);
        }

    public InvocationService$InvocationRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return InvocationService$InvocationRequest$Poll.class;
        }

    protected InvocationObserver getObserver()
        {
        // Read from the request each time; the observer is transient, so it is set only on the
        // member that sent the request.
        return ((InvocationService$InvocationRequest) getRequestMessage()).getObserver();
        }

    public void onResponse(Message msg)
        {
        InvocationObserver observer = getObserver();
        Member             member   = msg.getFromMember();
        if (observer != null && msg instanceof InvocationService$InvocationResponse
                && getRemainingMemberSet().contains(member))
            {
            InvocationService$InvocationResponse response = (InvocationService$InvocationResponse) msg;
            if (response.isFailed())
                {
                // A failed response holds what the remote task threw as its result, e.g. the
                // IllegalStateException raised when the task could not be read.
                observer.memberFailed(member, (Throwable) response.getResult());
                }
            else
                {
                observer.memberCompleted(member, response.getResult());
                }
            }
        // The observer is told before the base poll processes the response.
        super.onResponse(msg);
        }

    public void onLeft(Member member)
        {
        InvocationObserver observer = getObserver();
        if (observer != null && getRemainingMemberSet().contains(member))
            {
            observer.memberLeft(member);
            }
        super.onLeft(member);
        }

    protected void onCompletion()
        {
        super.onCompletion();
        InvocationObserver observer = getObserver();
        if (observer != null)
            {
            observer.invocationCompleted();
            }
        }
    }
