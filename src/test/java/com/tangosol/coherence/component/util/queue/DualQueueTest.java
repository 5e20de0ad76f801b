/*
 * Exercises DualQueue in three ways: a stress run where several producer threads add while one
 * consumer polls, checking for loss, duplicates and per-producer order; a single-threaded check of
 * head versus tail order; and blocking removes woken by adds from other threads. The stress test
 * repeats runRound, each with a fresh queue, until its time budget ends. Each round keeps the
 * first error from any thread in an AtomicReference, which the main thread asserts on after
 * joining the producers.
 */
package com.tangosol.coherence.component.util.queue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.*;

public class DualQueueTest
    {
    /**
     * Concurrent adds and removes: every element comes out once, in each producer's order. The
     * rounds go on for a few seconds, since the race needs a warmed-up JIT to show.
     */
    @Test
    public void concurrentAddsAndRemovesLoseNothing() throws Exception
        {
        // Wall-clock deadline three seconds out; at least one round always runs because the check
        // sits at the loop's end.
        long ldtEnd = System.currentTimeMillis() + 3000;
        do
            {
            // Each round sends 4 producers times 100000 values, 400000 elements in all, through a
            // new queue.
            runRound(4, 100000);
            }
        while (System.currentTimeMillis() < ldtEnd);
        }

    /**
     * Starts cProducers threads that each add a disjoint block of cEach Integers, while this
     * thread drains the queue with removeNoWait and checks each value it takes.
     */
    private static void runRound(int cProducers, int cEach) throws Exception
        {
        final DualQueue queue  = new DualQueue();
        final int       cTotal = cProducers * cEach;
        final AtomicReference<Throwable> refError = new AtomicReference<>();
        Thread[] aThread = new Thread[cProducers];
        for (int p = 0; p < cProducers; p++)
            {
            // Producer p owns the values p*cEach up to p*cEach+cEach-1, so the consumer recovers
            // the producer as n / cEach; with cEach 100000, value 250001 came from producer 2.
            final int nBase = p * cEach;
            aThread[p] = new Thread(() ->
                {
                try
                    {
                    for (int i = 0; i < cEach; i++)
                        {
                        queue.add(Integer.valueOf(nBase + i));
                        }
                    }
                catch (Throwable e)
                    {
                    // Only the first failure is kept; later ones from other threads are dropped.
                    refError.compareAndSet(null, e);
                    }
                });
            aThread[p].start();
            }

        // Last value taken from each producer, starting at -1 so that producer's first value,
        // nBase, passes the greater-than check.
        int[]     anLast = new int[cProducers];
        // One flag per value ever added; taking the same value a second time fails the duplicate
        // assertion.
        boolean[] afSeen = new boolean[cTotal];
        java.util.Arrays.fill(anLast, -1);
        int  cReceived = 0;
        // Ten-second cap so a lost element ends the loop instead of spinning forever; the
        // shortfall then fails the count assertion.
        long ldtEnd    = System.currentTimeMillis() + 10000;
        try
            {
            while (cReceived < cTotal && System.currentTimeMillis() < ldtEnd && refError.get() == null)
                {
                // Non-blocking poll: null only means the queue is empty at that moment, so the
                // loop polls again.
                Object o = queue.removeNoWait();
                if (o != null)
                    {
                    int n = ((Integer) o).intValue(), p = n / cEach;
                    assertFalse("duplicate " + n, afSeen[n]);
                    // Each producer adds in increasing order, so its values must arrive strictly
                    // increasing; order between producers is not checked.
                    assertTrue("out of order " + n, n > anLast[p]);
                    afSeen[n] = true;
                    anLast[p] = n;
                    cReceived++;
                    }
                }
            }
        catch (RuntimeException e)
            {
            // Failed assertions throw AssertionError, an Error, so they pass straight through;
            // this records other runtime failures, such as a ClassCastException from the cast
            // above.
            refError.compareAndSet(null, e);
            }
        for (Thread t : aThread)
            {
            // Bounded join so a stuck producer holds the test up for at most ten seconds per
            // thread.
            t.join(10000);
            }
        // Checked before the count so an exception from any thread is reported instead of a bare
        // shortfall.
        assertNull("failed: " + refError.get(), refError.get());
        assertEquals("elements received", cTotal, cReceived);
        // With all cTotal elements taken, the queue must read empty both by size and by a null
        // poll.
        assertEquals(0, queue.size());
        assertNull(queue.removeNoWait());
        }

    /** Elements added to the head come out first, the last one added first; then the tail. */
    @Test
    public void addHeadComesOutFirst()
        {
        DualQueue queue = new DualQueue();
        queue.add("a");
        queue.add("b");
        queue.addHead("c");
        queue.addHead("d");
        assertEquals(4, queue.size());
        // peekNoWait returns the first element without taking it, so the following remove gets the
        // same "d".
        assertEquals("d", queue.peekNoWait());
        assertEquals("d", queue.remove());
        assertEquals("c", queue.remove());
        // Once the head elements are gone, the tail ones follow in the order they were added.
        assertEquals("a", queue.removeNoWait());
        assertEquals("b", queue.peekNoWait());
        assertEquals("b", queue.remove());
        assertNull(queue.peekNoWait());
        }

    /**
     * A blocking remove wakes up when an element is added, at the tail or at the head; two
     * removers waiting on an empty queue both wake for two elements added at the head.
     */
    @Test
    public void blockingRemoveWakesUp() throws Exception
        {
        final DualQueue queue = new DualQueue();
        // Capacity 2 matches the most results held at once; add throws IllegalStateException if a
        // third arrives before a poll.
        final BlockingQueue<Object> got = new ArrayBlockingQueue<>(2);
        Thread t = new Thread(() -> { got.add(queue.remove()); got.add(queue.remove()); });
        t.start();
        // Gives the remover time to block; an empty got then shows remove did not return without
        // an element.
        Thread.sleep(100);
        assertTrue(got.isEmpty());
        queue.add("x");
        assertEquals("x", got.poll(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        queue.addHead("y");
        assertEquals("y", got.poll(5, TimeUnit.SECONDS));
        t.join(5000);

        Thread t1 = new Thread(() -> got.add(queue.remove()));
        Thread t2 = new Thread(() -> got.add(queue.remove()));
        t1.start();
        t2.start();
        // Polls until both removers are parked in WAITING, so the adds below happen only while
        // both are blocked.
        while (t1.getState() != Thread.State.WAITING || t2.getState() != Thread.State.WAITING)
            {
            Thread.sleep(10);
            }
        synchronized (queue)
            {
            // neither remover can take an element before both are queued
            queue.addHead("a");
            queue.addHead("b");
            }
        // Each remover must get one element; if one is not woken, its poll times out after 5
        // seconds and returns null.
        assertNotNull(got.poll(5, TimeUnit.SECONDS));
        assertNotNull(got.poll(5, TimeUnit.SECONDS));
        }
    }
