package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.component.Comm;

/**
 * A Message exchanged between a Stub and a Proxy: its type, protocol and version, the Adapter
 * that made it and the Stub or Proxy that received it.
 */
public abstract class Message
        extends Comm
    {
    private Adapter __m_Adapter;
    private boolean __m_Idempotent;
    private int     __m_MajorVersion;
    private int     __m_MinorVersion;
    private String  __m_Protocol;
    private Comm    __m_Receiver;
    private int     __m_Type;

    // Initializing constructor
    public Message(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        }

    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        return Message.class;
        }

    /**
     * The Adapter that instantiated this Message.
     */
    public Adapter getAdapter()
        {
        return __m_Adapter;
        }

    protected String getDescription()
        {
        return "Type=" + getType() + ", Protocol=" + getProtocol()
             + ", Version=" + getMajorVersion() + '.' + getMinorVersion()
             + ", Idempotent=" + isIdempotent();
        }

    public int getMajorVersion()
        {
        return __m_MajorVersion;
        }

    public int getMinorVersion()
        {
        return __m_MinorVersion;
        }

    public String getProtocol()
        {
        return __m_Protocol;
        }

    /**
     * The Stub or Proxy that received this Message.
     */
    public Comm getReceiver()
        {
        return __m_Receiver;
        }

    public int getType()
        {
        return __m_Type;
        }

    /**
     * True if the Message may be processed more than once with the same result.
     */
    public boolean isIdempotent()
        {
        return __m_Idempotent;
        }

    /**
     * A Message created as a child of an Adapter belongs to it.
     */
    public void onInit()
        {
        super.onInit();

        com.tangosol.coherence.Component parent = get_Parent();
        if (parent instanceof Adapter)
            {
            setAdapter((Adapter) parent);
            }
        }

    /**
     * Process this Message on receipt and return the response, if any.
     */
    public Message onReceived()
        {
        return null;
        }

    /**
     * Read the content of this Message from its transport form.
     */
    public void read()
        {
        }

    public void setAdapter(Adapter adapter)
        {
        __m_Adapter = adapter;
        }

    protected void setIdempotent(boolean fIdempotent)
        {
        __m_Idempotent = fIdempotent;
        }

    protected void setMajorVersion(int nVersion)
        {
        __m_MajorVersion = nVersion;
        }

    protected void setMinorVersion(int nVersion)
        {
        __m_MinorVersion = nVersion;
        }

    protected void setProtocol(String sProtocol)
        {
        __m_Protocol = sProtocol;
        }

    public void setReceiver(Comm receiver)
        {
        __m_Receiver = receiver;
        }

    protected void setType(int nType)
        {
        __m_Type = nType;
        }

    /**
     * Write the content of this Message into its transport form.
     */
    public void write()
        {
        }
    }
