package com.tangosol.net;

/**
 * Told of the outcome on each member of an asynchronous invocation.
 */
public interface InvocationObserver
    {
    void memberCompleted(Member member, Object oResult);

    void memberFailed(Member member, Throwable eFailure);

    void memberLeft(Member member);

    void invocationCompleted();
    }
