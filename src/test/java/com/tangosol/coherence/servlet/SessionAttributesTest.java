/*
 * Drives one session through the example page's set, max, remove and invalidate operations over
 * HTTP, checking each page returned. It then checks that the matching listener events appear in
 * order in EventLog.
 */
package com.tangosol.coherence.servlet;

import example.sessions.EventLog;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Attributes set, read, replaced and removed, max-inactive changed, the session invalidated;
 * the session and attribute listeners are told.
 */
public class SessionAttributesTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testAttributesAndInvalidate()
            throws Exception
        {
        start("traditional");
        // Marks where this test's events begin, so entries logged before start and before this
        // point are left out.
        int cEvents = EventLog.events().size();
        String sId = sessionId(get("op=set&name=a&value=1"));
        assertTrue(get(null).contains("attr a=1"));
        assertTrue(get("op=set&name=a&value=2").contains("attr a=2"));
        String sPage = get("op=max&value=77");
        assertTrue(sPage, sPage.contains("maxInactive=77") && sPage.contains("attr a=2"));
        assertFalse(get("op=remove&name=a").contains("attr a="));
        assertTrue(get("op=invalidate").contains("invalidated " + sId));
        // After invalidate the kept cookie names an id that is gone, and peek reports no session.
        assertTrue(get("op=peek").contains("no session"));

        List events = EventLog.events().subList(cEvents, EventLog.events().size());
        assertOrdered(events, "sessionCreated " + sId, "attributeAdded a=1",
                "attributeReplaced a=1", "attributeRemoved a=2", "sessionDestroyed " + sId);
        }

    /**
     * Passes if asEvent appears in events as a subsequence: each expected event is matched against
     * later log entries in turn, and other entries are skipped. For log [x, a, y, b] and expected
     * [a, b], i reaches 2.
     */
    static void assertOrdered(List events, String... asEvent)
        {
        int i = 0;
        for (Object o : events)
            {
            if (i < asEvent.length && asEvent[i].equals(o))
                {
                ++i;
                }
            }
        // i falls short of asEvent.length when an event is missing or comes out of order.
        assertEquals("events in order " + events, asEvent.length, i);
        }
    }
