package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;

/**
 * The responses expected to a request message: the members yet to respond and those that have.
 * The poll closes when every addressee has responded or left; the request's own "Poll" child
 * class adds what to do with the responses (onResponse) and at the end (onCompletion).
 */
public class Poll
        extends Net
    {
    private long      __m_PollId;
    private MemberSet __m_RemainingMemberSet;
    private MemberSet __m_RespondedMemberSet;
    private Object    __m_Result;
    private volatile boolean __m_Closed;

    public Poll()
        {
        this(null, null, true);
        }

    public Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        setRemainingMemberSet(new MemberSet());
        setRespondedMemberSet(new MemberSet());
        }

    public static Class get_CLASS()
        {
        return Poll.class;
        }

    public static Component get_Instance()
        {
        return new Poll();
        }

    public RequestMessage getRequestMessage()
        {
        return (RequestMessage) get_Parent();
        }

    public Grid getService()
        {
        return getRequestMessage().getService();
        }

    public long getPollId()
        {
        return __m_PollId;
        }

    public void setPollId(long nId)
        {
        __m_PollId = nId;
        }

    public MemberSet getRemainingMemberSet()
        {
        return __m_RemainingMemberSet;
        }

    public void setRemainingMemberSet(MemberSet set)
        {
        __m_RemainingMemberSet = set;
        }

    public MemberSet getRespondedMemberSet()
        {
        return __m_RespondedMemberSet;
        }

    public void setRespondedMemberSet(MemberSet set)
        {
        __m_RespondedMemberSet = set;
        }

    public Object getResult()
        {
        return __m_Result;
        }

    public void setResult(Object oResult)
        {
        __m_Result = oResult;
        }

    public boolean isClosed()
        {
        return __m_Closed;
        }

    /** A response has arrived (on the service thread, after the response's onReceived). */
    public void onResponse(Message msg)
        {
        Member member = msg.getFromMember();
        if (getRemainingMemberSet().remove(member))
            {
            getRespondedMemberSet().add(member);
            }
        if (getRemainingMemberSet().isEmpty())
            {
            close();
            }
        }

    /** An addressee has left the cluster. */
    public void onLeft(Member member)
        {
        if (getRemainingMemberSet().remove(member) && getRemainingMemberSet().isEmpty())
            {
            close();
            }
        }

    /** Close the poll: unregister it, run onCompletion and wake the threads waiting for it. */
    public void close()
        {
        if (!isClosed())
            {
            __m_Closed = true;
            getService().unregisterPoll(this);
            onCompletion();
            synchronized (this)
                {
                notifyAll();
                }
            }
        }

    protected void onCompletion()
        {
        }

    public String toString()
        {
        return "Poll(Id=" + getPollId() + ", Closed=" + isClosed() + ", Remaining="
            + getRemainingMemberSet().toList() + ')';
        }
    }
