/*
 * Carries a cache removal across JMS and performs it on the receiving side, for either one key or
 * a collection of keys. The sender fills Key or Keys and calls write. After the base fields, write
 * puts a bulk flag into the StreamMessage, then either a count and each key or the single key;
 * read consumes them in the same order. onReceived removes the entries from the named cache and
 * answers with a DeleteResponse holding the removed value, which is only known in the single-key
 * case.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.net.NamedCache;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public class NamedCacheAdapter$DeleteRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    /**
     * Single key to remove; null makes the request a bulk delete that uses __m_Keys instead.
     */
    private Object __m_Key;
    /**
     * Keys for a bulk delete; write asserts that exactly one of this and __m_Key is set.
     */
    private Collection __m_Keys;


    public NamedCacheAdapter$DeleteRequest() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its own initialization, then runs this class's __init
     * only when fInit is true; the no-arg constructor passes true.
     */
    public NamedCacheAdapter$DeleteRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Removal changes cache state and the flag is false here, while the matching
            // DeleteResponse sets it true; type 106 pairs with the response type 107.
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(106);
            setVerbose(false);
        } catch (Exception e) {
            
            // Any failure in the setters surfaces as an unchecked WrapperException, so
            // construction fails and set_Constructed is never reached.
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
        
        Object oKey = getKey();
        // A null key selects the Keys form, matching the bulk choice made in write.
        if (oKey == null) {
            buffer.append(", Keys=");
            buffer.append(getKeys());
        }
        else {
            buffer.append(", Key=");
            buffer.append(oKey);
        }
        
        return buffer.toString();
    }

    
    public Object getKey() {
        return __m_Key;
    }


    public Collection getKeys() {
        return __m_Keys;
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            // The class name is stored with slashes and turned into a dotted name before lookup; a
            // missing class is rethrown as NoClassDefFoundError.
            clz =
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$DeleteRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$DeleteRequest();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        // Removal modifies the cache, so the read-only check runs before any cache access.
        checkReadOnly();

        NamedCache cache = getNamedCache();
        Object oKey = getKey();
        Object oValue;

        // For a bulk removal the individual return values are discarded, so the response value
        // stays null.
        if (oKey == null) {
            oValue = null;
            for (Iterator iter = getKeys().iterator(); iter.hasNext(); ) {
                cache.remove(iter.next());
            }
        } else {
            oValue = cache.remove(oKey);
        }

        NamedCacheAdapter$DeleteResponse response =
            (NamedCacheAdapter$DeleteResponse) getAdapter().instantiateMessage("DeleteResponse");
        response.setCacheName(getCacheName());
        response.setValue(oValue);
        return response;
    }



    public void read() {
        super.read();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            // The distributed-cache flag is passed to readObject for every key, so keys are
            // decoded the same way whether there is one key or many.
            boolean fDistributed = isDistributedCache();
            // This is the leading boolean from write: true means a count followed by that many
            // keys, false means one key.
            if (message.readBoolean()) {
                int cKeys = message.readInt();
                Collection colKeys = new ArrayList();
                for (int i = 0; i < cKeys; i++) {
                    colKeys.add(readObject(message, fDistributed));
                }
                setKeys(colKeys);
            } else {
                setKey(readObject(message, fDistributed));
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }


    public void setKey(Object oKey) {
        __m_Key = oKey;
    }


    public void setKeys(Collection col) {
        __m_Keys = col;
    }



    public void write() {
        super.write();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            Object oKey = getKey();
            Collection colKeys = getKeys();
            boolean fBulk = oKey == null;

            // ^ binds looser than ==, so this checks fBulk XOR (colKeys == null). Null key with
            // keys set passes, and so does a key set with null keys; both null or both set fail.
            com.tangosol.coherence.Component._assert(fBulk ^ colKeys == null, "DeleteRequest contains illegal key/keys combination");

            message.writeBoolean(fBulk);
            if (fBulk) {
                // Copying to an array fixes the count written before the keys; for example keys
                // {a, b} produce true, 2, a, b.
                Object aoKeys[] = colKeys.toArray();
                int cKeys = aoKeys.length;
                message.writeInt(cKeys);
                for (int i = 0; i < cKeys; i++) {
                    JmsMessage.writeObject(message, aoKeys[i]);
                }
            } else {
                JmsMessage.writeObject(message, oKey);
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }

    }
}
