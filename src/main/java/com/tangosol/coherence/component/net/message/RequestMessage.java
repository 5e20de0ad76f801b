package com.tangosol.coherence.component.net.message;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * A message that expects a response from each addressee. Sending it opens its poll (an instance
 * of its "Poll" child class, or a plain {@link Poll}); responses name the poll by id.
 */
public class RequestMessage
        extends Message
    {
    private Poll __m_RequestPoll;
    private long __m_RequestPollId;

    public RequestMessage()
        {
        this(null, null, true);
        }

    public RequestMessage(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return RequestMessage.class;
        }

    public static Component get_Instance()
        {
        return new RequestMessage();
        }

    /** The poll of this request, created on first use. */
    public Poll ensureRequestPoll()
        {
        Poll poll = getRequestPoll();
        if (poll == null)
            {
            poll = (Poll) _findChild("Poll");  // a poll that __init added (ServiceRegister, ServiceJoined)
            if (poll == null)
                {
                poll = (Poll) _newChild("Poll");
                }
            if (poll == null)
                {
                poll = new Poll("Poll", this, true);
                }
            setRequestPoll(poll);
            }
        return poll;
        }

    public Poll getRequestPoll()
        {
        return __m_RequestPoll;
        }

    public void setRequestPoll(Poll poll)
        {
        __m_RequestPoll = poll;
        }

    /** The id of the sender's poll (as sent, or as read on the receiving side). */
    public long getRequestPollId()
        {
        Poll poll = getRequestPoll();
        return poll == null ? __m_RequestPollId : poll.getPollId();
        }

    public void setRequestPollId(long nId)
        {
        __m_RequestPollId = nId;
        }
    }
