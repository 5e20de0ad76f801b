package com.tangosol.coherence.servlet;

import example.sessions.EventLog;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The context, context-attribute and request listeners of api23/api24 pass the container's
 * events to the application listener; the session layer's own attributes stay hidden.
 */
public class ContextListenersTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testListeners()
            throws Exception
        {
        int cEvents = EventLog.events().size();
        start("traditional");
        get("op=ctx&name=color&value=blue");
        get("op=ctx&name=color&value=red");
        stop();

        List events = EventLog.events().subList(cEvents, EventLog.events().size());
        SessionAttributesTest.assertOrdered(events, "contextInitialized session-example",
                "requestInitialized ctx", "contextAttributeAdded color=blue", "requestDestroyed ctx",
                "contextAttributeReplaced color=blue", "contextDestroyed session-example");
        assertFalse(events.toString(), events.toString().contains("coherence-"));
        }
    }
