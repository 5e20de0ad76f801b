/*
 * Requests the entries of a named cache, optionally limited by a Filter and ordered by a
 * Comparator. write encodes a filter-present flag and the filter, then a comparator-present flag
 * and the comparator. The comparator part is written only when a filter exists, and read mirrors
 * that order. onReceived picks between the unfiltered, filtered, and filtered-and-sorted entrySet
 * calls and returns the result in an EntrySetResponse.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.WrapperException;

import java.util.Comparator;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public class NamedCacheAdapter$EntrySetRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    /**
     * Sort order for the result; it only travels on the wire together with a filter.
     */
    private Comparator __m_Comparator;
    /**
     * Query filter; null asks for the whole entry set.
     */
    private Filter __m_Filter;


    public NamedCacheAdapter$EntrySetRequest() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$EntrySetRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Reading entries leaves the cache unchanged and the request is idempotent; type 114
            // pairs with EntrySetResponse type 115.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(114);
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

    
    public Comparator getComparator() {
        return __m_Comparator;
    }

    
    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        
        Object oFilter = getFilter();
        // The comparator is shown only inside the filter branch, mirroring how write sends it only
        // with a filter.
        if (oFilter != null) {
            buffer.append(", Filter=");
            buffer.append(oFilter);
            Object oComp = getComparator();
            if (oComp != null) {
                buffer.append(", Comparator=");
                buffer.append(oComp);
            }
        }
        
        return buffer.toString();
    }

    
    public Filter getFilter() {
        return __m_Filter;
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz =
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$EntrySetRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$EntrySetRequest();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        String sName = getCacheName();
        Comparator comparator = getComparator();
        Filter filter = getFilter();
        // With a comparator, the cache is looked up by name through CacheFactory; without one, the
        // message's own named cache is used.
        NamedCache cache = (comparator == null)
                         ? getNamedCache()
                         : CacheFactory.getCache(sName);
        
        // No filter gives cache.entrySet(), a filter alone gives entrySet(filter), and a filter
        // with a comparator gives entrySet(filter, comparator). A comparator without a filter
        // still falls into the first case.
        Set setEntries = (filter == null)
                       ? cache.entrySet()
                       : (comparator == null)
                         ? cache.entrySet(filter)
                         : cache.entrySet(filter, comparator);
        
        NamedCacheAdapter$EntrySetResponse response =
            (NamedCacheAdapter$EntrySetResponse) getAdapter().instantiateMessage("EntrySetResponse");
        response.setCacheName(sName);
        // The set from the cache is handed to the response as is; the response's write serialises
        // it.
        response.setEntrySet(setEntries);
        return response;
    }



    public void read() {
        super.read();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            // Nested flags: false means nothing more follows. true, filter, false yields only a
            // filter, and true, filter, true, comparator yields both.
            if (message.readBoolean()) {
                setFilter((Filter) readObject(message));
                if (message.readBoolean()) {
                    setComparator((Comparator) readObject(message));
                }
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }


    public void setComparator(Comparator comparator) {
        __m_Comparator = comparator;
    }


    public void setFilter(Filter filter) {
        __m_Filter = filter;
    }


    public void write() {
        super.write();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            Object oFilter = getFilter();
            // For example, a filter with no comparator writes true, the filter, false.
            boolean fFilter = oFilter != null;

            message.writeBoolean(fFilter);
            if (fFilter) {
                JmsMessage.writeObject(message, oFilter);
                Object oComp = getComparator();
                boolean fComp = oComp != null;
                message.writeBoolean(fComp);
                if (fComp) {
                    JmsMessage.writeObject(message, oComp);
                }
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }
}
