package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.util.WrapperException;

/**
* Aggregate entries of the underlying NamedCache.
*/
public class NamedCacheAdapter$AggregateRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    private com.tangosol.util.InvocableMap.EntryAggregator __m_Agent;
    private com.tangosol.util.Filter __m_Filter;
    private java.util.Collection __m_Keys;
    
    // Default constructor
    public NamedCacheAdapter$AggregateRequest() {
        this(null, null, true);
    }
    
    // Initializing constructor
    public NamedCacheAdapter$AggregateRequest(String sName, com.tangosol.coherence
            .Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }
    
    // This is used to initialize each constructor
    // (except for the default constructor)
    public void __init() {
        // state initialization: private properties
        __initPrivate();
        
        try {
            // state initialization: public and protected properties
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(122);
            setVerbose(false);
        }
        catch (Exception e) {
            // re-throw as a runtime exception
            throw new WrapperException(e);
        }
        
        // signal the end of the initialization
        set_Constructed(true);
    }
    
    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }
    
    // Getter for property Agent
    public com.tangosol.util.InvocableMap.EntryAggregator getAgent() {
        return __m_Agent;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "Description"
    protected String getDescription() {
        StringBuffer sb = new StringBuffer(super.getDescription());
    
        Object oKeys = getKeys();
        if (oKeys == null) {
            sb.append(", Filter=")
              .append(getFilter());
        } else {
            sb.append(", Keys=")
              .append(oKeys);
        }
    
        sb.append(", Agent=")
          .append(getAgent());
    
        return sb.toString();
    }
    
    // Getter for property Filter
    public com.tangosol.util.Filter getFilter() {
        return __m_Filter;
    }
    
    /**
    * The keys for which the aggregation is required.
    */
    private java.util.Collection getKeys() {
        return __m_Keys;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "CLASS"
    public static java.lang.Class get_CLASS() {
        java.lang.Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$AggregateRequest".replace
                                    ('/', '.'));
        }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "Instance"
    public static com.tangosol.coherence.Component get_Instance() {
        return new NamedCacheAdapter$AggregateRequest();
    }
    
    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }
    
    // Declared at the super level
    /**
    * onReceived event.  Aggregate the entries and send a response.
    */
    public com.tangosol.coherence.component.comm.Message onReceived() {
        checkReadOnly();
    
        String sName = getCacheName();
        // get the cache
        com.tangosol.net.NamedCache cache =
            com.tangosol.net.CacheFactory.getCache(sName);
    
        // aggregate the keys/filter in the request
        com.tangosol.util.InvocableMap.EntryAggregator agent = getAgent();
        java.util.Collection colKeys = getKeys();
        Object oResult = colKeys == null?
            cache.aggregate(getFilter(), agent) :
            cache.aggregate(colKeys, agent);
    
        // prepare a response message
        NamedCacheAdapter$AggregateResponse msgResponse = (NamedCacheAdapter$AggregateResponse)getAdapter()
            .instantiateMessage("AggregateResponse");
        msgResponse.setCacheName(sName);
        msgResponse.setResult(oResult);
    
        return msgResponse;
    }
    
    // Declared at the super level
    /**
    * Read the JMS message from the underlying transport.
    */
    public void read() {
        // read the JMS Message headers
        super.read();
    
        javax.jms.StreamMessage message = (javax.jms.StreamMessage)getMessage();
        try {
            // read the body
            if (message.readBoolean()) {
                setFilter((com.tangosol.util.Filter)readObject(message));
            } else {
                int cKeys = message.readInt();
                if (cKeys < 0) {
                    throw new IllegalArgumentException("Invalid key count: " + cKeys);
                }
                java.util.Collection colKeys = new java.util.ArrayList();
                for (int i = 0; i < cKeys; ++i) {
                    colKeys.add(readObject(message));
                }
                setKeys(colKeys);
            }
            setAgent((com.tangosol.util.InvocableMap.EntryAggregator)readObject(message));
        }
        catch (javax.jms.JMSException e) {
            throw new WrapperException(e);
        }
    }
    
    // Accessor for the property "Agent"
    /**
    * Property Agent
    *
    * The aggregator to use for the aggregation
    */
    public void setAgent(com.tangosol.util.InvocableMap.EntryAggregator agent) {
        __m_Agent = (agent);
    }
    
    // Accessor for the property "Filter"
    /**
    * Property Filter
    *
    * The filter to use for the aggregation
    */
    public void setFilter(com.tangosol.util.Filter filter) {
        __m_Filter = filter;
    }
    
    public void setKeys(java.util.Collection col) {
        __m_Keys = (col);
    }
    
    // Declared at the super level
    /**
    * Write the state to the underlying transport.
    */
    public void write() {
        // write the JMS Message headers
        super.write();
    
        javax.jms.StreamMessage message = (javax.jms.StreamMessage)getMessage();
        try {
            // write the body
            Object oAgent  = getAgent();
            Object oFilter = getFilter();
            java.util.Collection colKeys = getKeys();
            boolean fFilter = colKeys == null;
            _assert(oAgent != null, "AggregateRequest.getAgent() == null");
            message.writeBoolean(fFilter);
            if (fFilter) {
                writeObject(message, oFilter);
            } else {
                Object[] aoKeys = colKeys.toArray();
                int cKeys = aoKeys.length;
                message.writeInt(cKeys);
                for (int i = 0; i < cKeys; ++i) {
                    writeObject(message, aoKeys[i]);
                }
            }
            writeObject(message, oAgent);
        }
        catch (javax.jms.JMSException e) {
            throw new WrapperException(e);
        }
    }
}
