package com.tangosol.net;

import java.io.Serializable;

/**
 * A task that an InvocationService runs on the members it is sent to.
 */
public interface Invocable
        extends Runnable, Serializable
    {
    void init(InvocationService service);

    Object getResult();
    }
