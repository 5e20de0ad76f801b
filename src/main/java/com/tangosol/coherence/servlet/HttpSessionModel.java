package com.tangosol.coherence.servlet;

/**
 * The state of one HTTP session, held in the session collection: its id, times and attributes.
 */
public interface HttpSessionModel
    {
    public Object getAttribute(String sName);

    public String[] getAttributeNameArray();

    public long getCreationTime();

    public String getId();

    public long getLastAccessedTime();

    public int getMaxInactiveInterval();

    public boolean isNew();

    public boolean isUsable();

    public void removeAttribute(String sName);

    public void sessionReturned();

    public void setAttribute(String sName, Object oValue);

    public void setMaxInactiveInterval(int cSeconds);

    public void touch();
    }
