/*
 * Serves cache requests that arrive as JMS messages, and after each request sends the map events
 * queued for that request's reply destination. A registry keyed by cache name holds one control
 * map per cache, and each control map holds one event list per reply destination. processRequest
 * registers on that list before handing the request to the inherited processing. Its finally block
 * then drains the list and sends every queued event. onInit must run before getControlMap, because
 * it installs the registry.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$MapListenerStub;
import com.tangosol.util.ConcurrentMap;
import com.tangosol.util.ListMap;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.WrapperConcurrentMap;
import com.tangosol.util.WrapperException;

import java.util.List;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;

public class NamedCacheAdapter$NamedCacheProxy
        extends NamedCacheProxy {
    /**
     * Maps each cache name to that cache's control map; it stays null until onInit sets it.
     */
    private ConcurrentMap __m_ControlMapRegistry;

    public NamedCacheAdapter$NamedCacheProxy() {
        this(null, null, true);
    }

    /**
     * The superclass gets false so that initialization runs once, here, and only when fInit is
     * true.
     */
    public NamedCacheAdapter$NamedCacheProxy(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    /**
     * Runs private setup, closes the proxy, then attaches the listener stub child; the component
     * is marked constructed last.
     */
    public void __init() {

        __initPrivate();

        try {
            // Checked exceptions from setOpen are rethrown wrapped and unchecked.
            setOpen(false);
        } catch (Exception e) {
            throw new WrapperException(e);
        }

        this._addChild(new NamedCacheProxy$MapListenerStub("MapListenerStub", this, true), "MapListenerStub");
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    /**
     * Maps child component names to classes; it is shared by all instances and returned from
     * get_ChildClasses.
     */
    private static ListMap __mapChildren;

    static {
        __initStatic();
    }

    private static void __initStatic() {
        __mapChildren = new ListMap();
        __mapChildren.put("MapEventList",
                          NamedCacheAdapter$NamedCacheProxy$MapEventList.get_CLASS());
        __mapChildren.put("MapListener",
                          NamedCacheAdapter$NamedCacheProxy$MapListener.get_CLASS());
        __mapChildren.put("MessageAction",
                          NamedCacheAdapter$NamedCacheProxy$MessageAction.get_CLASS());
        __mapChildren.put("SynchronousMapListener",
                          NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener.get_CLASS());
    }

    /**
     * Returns the control map for the message's cache, creating it on first use.
     */
    public ConcurrentMap getControlMap(NamedCacheMessage message) {

        String sName = message.getCacheName();
        ConcurrentMap mapRegistry = getControlMapRegistry();

        ConcurrentMap mapControl = (ConcurrentMap) mapRegistry.get(sName);
        // Creation is double-checked: the lock on the name, which waits with no time limit, and
        // the second get make two threads asking for a new name share one map instead of each
        // storing its own.
        if (mapControl == null) {
            mapRegistry.lock(sName, -1L);
            try {
                mapControl = (ConcurrentMap) mapRegistry.get(sName);
                if (mapControl == null) {
                    mapControl = new WrapperConcurrentMap(new SafeHashMap(), false, 0L);
                    mapRegistry.put(sName, mapControl);
                }
            } finally {
                mapRegistry.unlock(sName);
            }
        }

        return mapControl;
    }

    public ConcurrentMap getControlMapRegistry() {
        return this.__m_ControlMapRegistry;
    }

    public static Class get_CLASS() {
        try {
            // Slashes become dots to form the binary class name; a missing class is reported as
            // NoClassDefFoundError.
            return Class.forName(
                    "com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheProxy"
                            .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    public static Component get_Instance() {
        return new NamedCacheAdapter$NamedCacheProxy();
    }

    /**
     * The module is the direct parent.
     */
    private final Component get_Module() {
        return get_Parent();
    }

    public void onInit() {
        super.onInit();

        // Starts with an empty registry, which getControlMap fills lazily.
        setControlMapRegistry(new WrapperConcurrentMap(new SafeHashMap(), false, 0L));
    }

    protected JmsMessage processRequest(JmsMessage request)
                                         throws JMSException {
        // Other message types are rejected by assertion before the cast.
        if (!(request instanceof NamedCacheMessage)) {
            _assert(false,
                    "NamedCacheProxy received non-NamedCacheMessage JMS Message: " + request);
        }

        NamedCacheMessage message = (NamedCacheMessage) request;
        // The reply-to destination keys the event list, so queued events are grouped per
        // requester.
        Destination dest = message.getMessage().getJMSReplyTo();
        ConcurrentMap mapControl = getControlMap(message);

        List listToSend = null;
        try {
            // Every request takes the destination lock and enters the list; the get under the lock
            // keeps one list per destination.
            mapControl.lock(dest, -1L);
            try {
                NamedCacheAdapter$NamedCacheProxy$MapEventList listEvents =
                        (NamedCacheAdapter$NamedCacheProxy$MapEventList) mapControl.get(dest);
                if (listEvents == null) {
                    listEvents = (NamedCacheAdapter$NamedCacheProxy$MapEventList)
                            NamedCacheAdapter$NamedCacheProxy$MapEventList.get_Instance();
                    mapControl.put(dest, listEvents);
                }

                listEvents.enter();
            } finally {
                mapControl.unlock(dest);
            }

            // The inherited processing produces the response, and the finally block below still
            // runs before that response is returned.
            return super.processRequest(request);
        } catch (Exception e) {
            NamedCacheAdapter$ErrorResponse responseError =
                    (NamedCacheAdapter$ErrorResponse) getAdapter().
                            instantiateMessage("ErrorResponse");
            responseError.setCacheName(message.getCacheName());
            responseError.setErrorMessage('\n' + getStackTrace(e));
            return responseError;
        } finally {
            // collect the events queued for the reply destination and send them after the request
            mapControl.lock(dest, -1L);
            try {
                NamedCacheAdapter$NamedCacheProxy$MapEventList listEvents =
                        (NamedCacheAdapter$NamedCacheProxy$MapEventList) mapControl.get(dest);
                if (listEvents != null) {
                    listToSend = listEvents.removeAll();
                    // When exit() returns 0 the entry is removed, so the next request for this
                    // destination starts a fresh list; otherwise the list stays for the requests
                    // still inside.
                    if (listEvents.exit() == 0) {
                        mapControl.remove(dest);
                    }
                }
            } finally {
                mapControl.unlock(dest);
            }

            // Events are sent after the lock is released, so sending does not block other requests
            // for the destination; when no list was found, c is 0 and nothing is sent.
            int c = listToSend == null ? 0 : listToSend.size();
            for (int i = 0; i < c; i++) {
                respond(request, (NamedCacheMessage) listToSend.get(i));
            }
        }
    }

    /**
     * Called by onInit.
     */
    protected void setControlMapRegistry(ConcurrentMap mapRegistry) {
        this.__m_ControlMapRegistry = mapRegistry;
    }
}
