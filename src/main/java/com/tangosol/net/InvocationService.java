package com.tangosol.net;

import java.util.Set;

/**
 * A service that runs Invocable tasks on members of the cluster.
 */
public interface InvocationService
        extends Service
    {
    String TYPE_DEFAULT = "Invocation";

    void execute(Invocable task, Set setMembers, InvocationObserver observer);
    }
