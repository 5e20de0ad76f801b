/*
 * Answers the member that asked to register a service, once the poll of the senior's
 * ServiceRegister announcement completes. A new ServiceRegister copies the announced id, name and
 * type and responds to the original request, whose poll takes the id as its result.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * The poll of the senior's registration announcement: once every other member has recorded
 * the service, the registration request that caused it is answered with the id.
 */
public class ClusterService$ServiceRegister$Poll
        extends Poll
    {
    public ClusterService$ServiceRegister$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$ServiceRegister$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceRegister$Poll.class;
        }

    protected void onCompletion()
        {
        ClusterService$ServiceRegister         msgAnnounce = (ClusterService$ServiceRegister) getRequestMessage();
        ClusterService$ServiceRegisterRequest  msgRequest  = msgAnnounce.getRegisterRequest();
        // A null register request means nothing is answered and only the base completion runs.
        if (msgRequest != null)
            {
            ClusterService                 service = (ClusterService) getService();
            // A fresh message is built instead of resending the announcement, which is this poll's
            // own request message.
            ClusterService$ServiceRegister msg     = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
            msg.setServiceId(msgAnnounce.getServiceId());
            msg.setServiceName(msgAnnounce.getServiceName());
            msg.setServiceType(msgAnnounce.getServiceType());
            msg.respondTo(msgRequest);
            service.send(msg);
            }
        super.onCompletion();
        }
    }
