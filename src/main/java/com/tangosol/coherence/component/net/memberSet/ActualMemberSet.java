package com.tangosol.coherence.component.net.memberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;

/**
 * A member set that holds live members (the members a service or the cluster knows of), as
 * opposed to a set that only names members, such as the addressees of a message.
 */
public class ActualMemberSet
        extends MemberSet
    {
    public ActualMemberSet()
        {
        this(null, null, true);
        }

    public ActualMemberSet(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ActualMemberSet.class;
        }

    public static Component get_Instance()
        {
        return new ActualMemberSet();
        }
    }
