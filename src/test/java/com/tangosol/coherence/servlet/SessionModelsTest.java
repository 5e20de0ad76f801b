package com.tangosol.coherence.servlet;

import com.tangosol.util.CompositeKey;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Each session model the configuration chooses keeps the session across requests; the split
 * model puts an attribute over the threshold into the overflow cache, and takes it out again.
 */
public class SessionModelsTest
        extends HttpSessionTestSupport
    {
    @Test
    public void testModels()
            throws Exception
        {
        for (String sModel : new String[] {"traditional", "monolithic", "split"})
            {
            start(sModel);
            assertTrue(SessionHelper.getCache("local-session-models") != null);
            String sId = sessionId(get("op=set&name=a&value=1"));
            get("op=big&name=b&size=3000");
            String sPage = get("op=set&name=a&value=2");
            assertTrue(sModel + sPage, sPage.contains("attr a=2") && sPage.contains("attr b=3000 chars"));
            assertEquals(sModel, sId, sessionId(sPage));
            if (sModel.equals("split"))
                {
                assertTrue(SessionHelper.getCache("local-session-overflow").containsKey(new CompositeKey(sId, "b")));
                assertFalse(SessionHelper.getCache("local-session-overflow").containsKey(new CompositeKey(sId, "a")));
                get("op=invalidate");
                assertFalse(SessionHelper.getCache("local-session-overflow").containsKey(new CompositeKey(sId, "b")));
                }
            stop();
            }
        }
    }
