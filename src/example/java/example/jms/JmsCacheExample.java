/*
 * Starts an embedded broker and a cluster member that serves caches over JMS, then opens a client
 * stub on cache "example" and calls the NamedCache operations through it. The stub's member
 * listener feeds an unbounded queue that the main thread polls, so joins and leaves raised on
 * other threads print in order. A second member joins, and the first leaves, while the stub is
 * still in use. After the last member stops, only the stub's ping daemon reports anything.
 */
package example.jms;

import com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;

/**
 * A remote cache over JMS: the embedded broker, a cluster member with a JMS proxy, and a client
 * stub that works the member's cache through the broker.
 */
public class JmsCacheExample
    {
    public static void main(String[] asArg) throws Exception
        {
        BrokerService broker = Jms.startBroker();
        System.out.println("broker started: " + Jms.BROKER_URL);

        MemberHandle memberA = Jms.startMember();
        System.out.println("member A started with a JMS proxy");

        NamedCache cache = NamedCacheAdapter.createNamedCacheStub(Jms.context(), Jms.QUEUE_FACTORY,
            Jms.TOPIC_FACTORY, Jms.QUEUE, Jms.TOPIC, "example", null, 10000L);
        // The listener is added before member B starts, so B's join is sure to be queued.
        BlockingQueue queueEvents = listen(cache);
        System.out.println("client stub opened on cache \"" + cache.getCacheName() + "\"");

        // put returns the previous value, which is null for the new key "a".
        show("put(a, 1)", cache.put("a", 1));
        show("get(a)", cache.get("a"));
        Map map = new TreeMap();
        map.put("b", 2);
        map.put("c", 3);
        map.put("d", 4);
        cache.putAll(map);
        show("putAll({b=2, c=3, d=4})", "done");
        show("getAll([a, b, x])", new TreeMap(cache.getAll(Arrays.asList("a", "b", "x"))));
        // After the putAll the keys are a, b, c and d, so the size is 4.
        show("size()", cache.size());
        show("containsKey(c)", cache.containsKey("c"));
        // Above(2) accepts the values 3 and 4, so the keys are [c, d].
        show("keySet(value > 2)", new TreeSet(cache.keySet(new Agents.Above(2))));
        show("entrySet(value > 2)", new TreeMap(toMap(cache.entrySet(new Agents.Above(2)))));
        cache.addIndex(new Agents.Identity(), true, null);
        show("addIndex(value, ordered)", "done");
        // Above(0) accepts every entry, and Sum adds 1+2+3+4 to give 10.
        show("aggregate(value > 0, sum)", cache.aggregate(new Agents.Above(0), new Agents.Sum()));
        // Increment turns a's value 1 into 2 and returns 2.
        show("invoke(a, increment)", cache.invoke("a", new Agents.Increment()));
        try
            {
            // Fail throws on the serving side, and whatever RuntimeException the stub raises is
            // caught and printed shortened.
            cache.invoke("a", new Agents.Fail());
            }
        catch (RuntimeException e)
            {
            show("invoke(a, fail)", "error: " + firstLines(e.getMessage()));
            }
        try
            {
            cache.addMapListener(new Printer());
            }
        catch (RuntimeException e)
            {
            show("addMapListener", "refused: " + grep(e.getMessage(), "MapListener:"));
            }
        // remove returns the removed value, 2.
        show("remove(b)", cache.remove("b"));

        MemberHandle memberB = Jms.startMember();
        System.out.println("member B started with a JMS proxy");
        // poll returns null if nothing arrives within 30 seconds, and null is printed as such.
        System.out.println("client sees: " + queueEvents.poll(30, TimeUnit.SECONDS));

        memberA.close();
        System.out.println("member A stopped");
        System.out.println("client sees: " + queueEvents.poll(30, TimeUnit.SECONDS));
        // The member caches are replicated, so B still holds c=3, and the size is 3 (a=2, c=3,
        // d=4).
        show("get(c) through member B", cache.get("c"));
        show("size() through member B", cache.size());

        cache.clear();
        show("clear(); size()", cache.size());
        cache.destroy();
        show("destroy(); isActive()", cache.isActive());

        memberB.close();
        System.out.println("member B stopped; no proxy is left to answer the stub's pings");
        System.out.println("client sees: " + queueEvents.poll(30, TimeUnit.SECONDS));
        broker.stop();
        // exit ends the JVM even if non-daemon threads from the members or the stub are still
        // running.
        System.exit(0);
        }

    /**
     * Print the member events that the client stub's cache service raises; return them queued.
     */
    private static BlockingQueue listen(NamedCache cache)
        {
        final BlockingQueue queue = new LinkedBlockingQueue();
        ((Service) cache.getCacheService()).addMemberListener(new MemberListener()
            {
            public void memberJoined(MemberEvent evt)
                {
                queue.add("member joined: " + describe(evt));
                }

            // Leaving events are dropped, so each poll sees only a join or a left.
            public void memberLeaving(MemberEvent evt)
                {
                }

            public void memberLeft(MemberEvent evt)
                {
                queue.add("member left: " + describe(evt));
                }
            });
        return queue;
        }

    /**
     * A remote member's event comes from the proxies through the topic; a local one from the
     * stub's ping daemon, about the JMS adapter as a whole.
     */
    private static String describe(MemberEvent evt)
        {
        // isLocal separates an event the stub raised itself from one about a remote member.
        return evt.isLocal() ? "the JMS adapter (ping daemon)" : String.valueOf(evt.getMember());
        }

    private static Map toMap(java.util.Set setEntries)
        {
        Map map = new TreeMap();
        for (Object o : setEntries)
            {
            map.put(((Map.Entry) o).getKey(), ((Map.Entry) o).getValue());
            }
        return map;
        }

    private static String firstLines(String s)
        {
        // Messages with more than two lines are cut: "x\ny\nz" becomes "x y ...", while one or two
        // lines come back unchanged.
        String[] as = s.split("\n");
        return as.length > 2 ? as[0] + " " + as[1] + " ..." : s;
        }

    private static String grep(String s, String sWord)
        {
        // Returns the first line containing the word, trimmed, or the whole message if no line
        // does.
        for (String sLine : s.split("\n"))
            {
            if (sLine.contains(sWord))
                {
                return sLine.trim();
                }
            }
        return s;
        }

    private static void show(String sCall, Object oResult)
        {
        System.out.println("  " + sCall + " -> " + oResult);
        }

    /** A map listener that would print the events. */
    static class Printer
            implements MapListener
        {
        public void entryInserted(MapEvent evt)
            {
            System.out.println("event: " + evt);
            }

        public void entryUpdated(MapEvent evt)
            {
            System.out.println("event: " + evt);
            }

        public void entryDeleted(MapEvent evt)
            {
            System.out.println("event: " + evt);
            }
        }
    }
