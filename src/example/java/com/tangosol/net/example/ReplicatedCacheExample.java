/*
 * Runs a two-member demo of the replicated cache "example", with one JVM launching the second as a
 * child process and both taking steps in turn by polling for marker keys in the shared cache. The
 * first member puts "greeting", starts the child, and waits for "locked"; the child locks
 * "greeting", signals, and waits for "step", after which it unlocks and puts "unlocked". The first
 * member then locks and unlocks the key itself, clears the cache, and waits for the child's
 * service to leave. The child spins until the cache is empty and then shuts down, which ends the
 * first member's wait.
 */
package com.tangosol.net.example;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Two cluster members, the second in a process of its own, share the replicated cache
 * "example": a value put on one is read on the other, a lock held on one keeps the other out
 * until it is given up, a clear on one empties the other, and the second member's stopping its
 * service is seen by the first as leaving and left.
 * <p>
 * Run: {@code java -cp <classpath> com.tangosol.net.example.ReplicatedCacheExample}; it starts
 * the second member itself ({@code ... ReplicatedCacheExample second}).
 */
public class ReplicatedCacheExample
    {
    public static void main(String[] asArg)
            throws Exception
        {
        // The log level is set only when the caller did not set one, and it is passed on to the
        // child at launch, so both processes log at the same level.
        if (System.getProperty("tangosol.coherence.log.level") == null)
            {
            System.setProperty("tangosol.coherence.log.level", "2");
            }
        if (asArg.length > 0 && asArg[0].equals("second"))
            {
            second();
            }
        else
            {
            first();
            }
        }

    /**
     * Member-listener callbacks run on the service's thread, so the latch is how they tell this
     * thread that the child has left.
     */
    private static void first()
            throws Exception
        {
        NamedCache     cache    = CacheFactory.getCache("example");
        CountDownLatch latchLeft = new CountDownLatch(1);
        say("1", "joined the cluster as " + CacheFactory.getCluster().getLocalMember());
        ((Service) cache.getCacheService()).addMemberListener(new MemberListener()
            {
            public void memberJoined(MemberEvent evt)
                {
                say("1", "member " + evt.getMember().getId() + " joined the service");
                }

            public void memberLeaving(MemberEvent evt)
                {
                say("1", "member " + evt.getMember().getId() + " is leaving the service");
                }

            public void memberLeft(MemberEvent evt)
                {
                say("1", "member " + evt.getMember().getId() + " left the service");
                latchLeft.countDown();
                }
            });
        // The put happens before the child starts, so the child's first get already sees "hello
        // from member 1".
        cache.put("greeting", "hello from member 1");
        say("1", "put greeting=" + cache.get("greeting"));

        // The child gets the same classpath, and inheritIO sends its output to this console, where
        // it interleaves with this member's lines.
        Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
            "-Dtangosol.coherence.log.level=" + System.getProperty("tangosol.coherence.log.level"),
            ReplicatedCacheExample.class.getName(), "second").inheritIO().start();

        awaitKey(cache, "locked");
        // A wait of 0 makes lock return at once, so this prints false while the child holds
        // "greeting".
        say("1", "lock(greeting) while member 2 holds it: " + cache.lock("greeting", 0));
        // Tells the child to unlock, and the child answers by putting "unlocked".
        cache.put("step", "unlock");
        awaitKey(cache, "unlocked");
        say("1", "lock(greeting) after member 2 unlocked it: " + cache.lock("greeting", 0));
        say("1", "unlock(greeting): " + cache.unlock("greeting"));

        // The listener reacts only to deletes of "greeting", so clear() prints one event and not
        // one per key.
        cache.addMapListener(new MapListener()
            {
            public void entryInserted(MapEvent evt)
                {
                }

            public void entryUpdated(MapEvent evt)
                {
                }

            public void entryDeleted(MapEvent evt)
                {
                if (evt.getKey().equals("greeting"))
                    {
                    say("1", "event: " + evt);
                    }
                }
            });
        // At this point the cache holds greeting, locked, step and unlocked, so this prints 4.
        say("1", "clear(); " + cache.size() + " entries before");
        cache.clear();

        // The await ends after at most 10 seconds and its result is ignored, so waitFor may then
        // block until the child really exits.
        latchLeft.await(10, TimeUnit.SECONDS);
        say("1", "member 2 exited with " + process.waitFor());
        cache.getCacheService().shutdown();
        CacheFactory.getCluster().shutdown();
        }

    private static void second()
            throws Exception
        {
        NamedCache cache = CacheFactory.getCache("example");
        say("2", "joined the cluster as " + CacheFactory.getCluster().getLocalMember());
        say("2", "get(greeting) = " + cache.get("greeting"));
        // A wait of 0 makes lock return immediately, and the first member can see the "locked"
        // marker only after the lock is taken.
        say("2", "lock(greeting): " + cache.lock("greeting", 0));
        cache.put("greeting", "hello from member 2");
        cache.put("locked", Boolean.TRUE);

        awaitKey(cache, "step");
        say("2", "unlock(greeting): " + cache.unlock("greeting"));
        cache.put("unlocked", Boolean.TRUE);

        // This spins until the first member's clear() empties the replicated copy, and only then
        // does it stop the service the first member is listening to.
        while (!cache.isEmpty())
            {
            Thread.sleep(10L);
            }
        say("2", "the cache is empty: member 1 cleared it");
        say("2", "stopping the service");
        cache.getCacheService().shutdown();
        Thread.sleep(500L);  // the transport does not wait for the last messages when it closes
        CacheFactory.getCluster().shutdown();
        }

    /**
     * This polls every 10 ms with no timeout, so it blocks for as long as the key never appears.
     */
    private static void awaitKey(NamedCache cache, Object oKey)
            throws InterruptedException
        {
        while (!cache.containsKey(oKey))
            {
            Thread.sleep(10L);
            }
        }

    private static void say(String sMember, String sText)
        {
        System.out.println("member " + sMember + ": " + sText);
        }
    }
