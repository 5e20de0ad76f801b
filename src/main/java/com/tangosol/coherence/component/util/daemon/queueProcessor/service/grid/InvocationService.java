package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.net.Invocable;
import com.tangosol.net.InvocationObserver;
import com.tangosol.util.ListMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The invocation service: runs an Invocable task on the members of the service it is given.
 * Each member runs the task on the service thread (init, run) and answers with its result, or
 * with the exception that the task threw; the observer hears of each member (completed, failed,
 * or left before it answered) and then that the invocation completed.
 */
public class InvocationService
        extends Grid
        implements com.tangosol.net.InvocationService
    {
    private static ListMap __mapChildren;

    static
        {
        __mapChildren = new ListMap();
        __mapChildren.put("InvocationRequest", InvocationService$InvocationRequest.get_CLASS());
        __mapChildren.put("InvocationResponse", InvocationService$InvocationResponse.get_CLASS());
        }

    public InvocationService()
        {
        this(null, null, true);
        }

    public InvocationService(String sName, Component compParent, boolean fInit)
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
        // wake up to see whether the cluster service still runs
        setWaitMillis(100L);
        set_Constructed(true);
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public static Class get_CLASS()
        {
        return InvocationService.class;
        }

    public static Component get_Instance()
        {
        return new InvocationService();
        }

    // ---- InvocationService ------------------------------------------------------

    /**
     * Send the task to the members (null: all members of the service) and return; a member that
     * does not run the service is reported to the observer as left.
     */
    public void execute(Invocable task, Set setMembers, InvocationObserver observer)
        {
        if (!isRunning())
            {
            throw new IllegalStateException("Service " + getServiceName() + " is not running");
            }
        InvocationService$InvocationRequest msg = (InvocationService$InvocationRequest) instantiateMessage("InvocationRequest");
        msg.setTask(task);
        msg.setObserver(observer);

        MemberSet setService = getServiceMemberSet();
        MemberSet setTo      = new MemberSet();
        for (Iterator iter = setMembers == null ? getInfo().getServiceMembers().iterator()
                                                : setMembers.iterator(); iter.hasNext(); )
            {
            Object oMember = iter.next();
            if (setService.contains(oMember))
                {
                setTo.add(oMember);
                }
            else if (observer != null)
                {
                observer.memberLeft((com.tangosol.net.Member) oMember);
                }
            }
        msg.setToMemberSet(setTo);
        send(msg);
        }

    /** Run the task of the request (on the service thread) and answer with its outcome. */
    public void onInvocationRequest(InvocationService$InvocationRequest msgRequest)
        {
        InvocationService$InvocationResponse msg = (InvocationService$InvocationResponse) instantiateMessage("InvocationResponse");
        try
            {
            Invocable task = msgRequest.getTask();
            if (task == null)
                {
                throw new IllegalStateException("The task of " + msgRequest + " could not be read");
                }
            task.init(this);
            task.run();
            msg.setResult(task.getResult());
            }
        catch (Throwable e)
            {
            msg.setFailed(true);
            msg.setResult(e);
            }
        msg.respondTo(msgRequest);
        send(msg);
        }

    // ---- members of the service ------------------------------------------------------

    protected void onJoined()
        {
        onServiceStarted();
        }

    // ---- life cycle -----------------------------------------------------------------

    protected void onServiceStarting()
        {
        super.onServiceStarting();
        getClusterService().doServiceJoin(this);
        }

    /** Stop the service on this member: the other members hear that it is leaving, then that it left. */
    public void shutdown()
        {
        if (isRunning())
            {
            getClusterService().doServiceLeaving(this);
            }
        super.shutdown();
        }

    /** The service stops with the cluster service. */
    protected void onInterval()
        {
        super.onInterval();
        if (!getClusterService().isRunning())
            {
            stop();
            }
        }

    protected void onServiceStopped()
        {
        getClusterService().doServiceLeft(this);
        super.onServiceStopped();
        }
    }
