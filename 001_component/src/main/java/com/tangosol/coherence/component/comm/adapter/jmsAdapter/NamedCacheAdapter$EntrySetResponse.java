/*
 * Carries the entries produced for an EntrySetRequest back to the requester. write asserts that a
 * set is present, then sends the entry count followed by each key and value in the set's iteration
 * order. read rebuilds the pairs as SimpleMapEntry objects in that order and keeps them in an
 * ImmutableArrayList, so any sort order from the sender survives. Receiving it triggers nothing
 * further.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.SimpleMapEntry;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public class NamedCacheAdapter$EntrySetResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    /**
     * Entries to send, or the rebuilt entries after read; write requires it to be non-null.
     */
    private Set __m_EntrySet;


    public NamedCacheAdapter$EntrySetResponse() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$EntrySetResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Type 115 answers EntrySetRequest type 114.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(115);
            setVerbose(false);
        } catch (Exception e) {
            
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }


    protected void __initPrivate() {
        
        super.__initPrivate();
        
    }

    
    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", EntrySet=");
        // Appends the whole set's string form, so the description grows with the number of
        // entries.
        buffer.append(getEntrySet());
        
        return buffer.toString();
    }

    
    public Set getEntrySet() {
        return __m_EntrySet;
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$EntrySetResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$EntrySetResponse();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        return null;
    }


    public void read() {
        super.read();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            // A count of 2 followed by k1, v1, k2, v2 yields two entries, k1=v1 then k2=v2; a
            // count of 0 yields an empty set.
            int cEntries = message.readInt();
            List listEntries = new ArrayList();
            for (int i = 0; i < cEntries; i++) {
                Object oKey   = readObject(message);
                Object oValue = readObject(message);
                listEntries.add(new SimpleMapEntry(oKey, oValue));
            }
            // The rebuilt entries are held in array order, so the order the sender wrote is kept
            // on this side.
            setEntrySet(new ImmutableArrayList(listEntries.toArray()));
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }


    public void setEntrySet(Set set) {
        __m_EntrySet = set;
    }


    public void write() {
        super.write();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            Set setEntries = getEntrySet();
            // A null set fails here before anything is written to the message.
            com.tangosol.coherence.Component._assert(setEntries != null, "EntrySetResponse.getEntrySet() == null");
            // Taking the array once fixes both the count written ahead of the pairs and the order
            // the pairs follow.
            Object aoEntries[] = setEntries.toArray();
            int cEntries = aoEntries.length;
            message.writeInt(cEntries);
            for (int i = 0; i < cEntries; i++) {
                // Every element must be a Map.Entry, or this cast throws ClassCastException.
                Map.Entry entry = (Map.Entry) aoEntries[i];
                JmsMessage.writeObject(message, entry.getKey());
                JmsMessage.writeObject(message, entry.getValue());
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }
}
