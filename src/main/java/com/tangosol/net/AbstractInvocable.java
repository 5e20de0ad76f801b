package com.tangosol.net;

import com.tangosol.util.Base;

/**
 * A base for Invocable tasks: keeps the service that runs it and the result.
 */
public abstract class AbstractInvocable
        extends Base
        implements Invocable
    {
    public void init(InvocationService service)
        {
        m_service = service;
        }

    public Object getResult()
        {
        return m_oResult;
        }

    protected void setResult(Object oResult)
        {
        m_oResult = oResult;
        }

    protected InvocationService getService()
        {
        return m_service;
        }

    private transient InvocationService m_service;
    private Object m_oResult;
    }
