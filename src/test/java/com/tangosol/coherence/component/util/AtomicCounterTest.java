/*
 * Tests the counter that AtomicCounter.newAtomicCounter returns: its class, the values returned by
 * the plain and post adjustments, that each factory call gives a new counter at zero, and that
 * concurrent updates lose nothing.
 */
package com.tangosol.coherence.component.util;

import com.tangosol.coherence.component.util.atomicCounter.Counter13;

import org.junit.Test;

import static org.junit.Assert.*;

public class AtomicCounterTest
    {
    /** The factory falls back to the synchronized counter; the adjustments return as documented. */
    @Test
    public void counterFromFactory()
        {
        AtomicCounter counter = AtomicCounter.newAtomicCounter();
        assertTrue(counter instanceof Counter13);
        assertEquals(0L, counter.getCount());
        // The plain forms return the new count and the post forms the old one: 0+5 returns 5; a
        // post +2 returns 5 and leaves 7; -3 returns 4; a post -1 returns 4 and leaves 3.
        assertEquals(5L, counter.increment(5));
        assertEquals(5L, counter.postIncrement(2));
        assertEquals(7L, counter.getCount());
        assertEquals(4L, counter.decrement(3));
        assertEquals(4L, counter.postDecrement(1));
        assertEquals("3", counter.toString());
        // later calls create instances of the cached class
        assertTrue(AtomicCounter.newAtomicCounter() instanceof Counter13);
        assertEquals(0L, AtomicCounter.newAtomicCounter().getCount());
        }

    /** Concurrent increments lose no update. */
    @Test
    public void concurrentIncrements() throws Exception
        {
        final AtomicCounter counter = AtomicCounter.newAtomicCounter();
        Thread[] aThread = new Thread[8];
        for (int i = 0; i < aThread.length; i++)
            {
            aThread[i] = new Thread(() ->
                {
                for (int j = 0; j < 20000; j++)
                    {
                    // Each pass adds a net one (+1, +1, -1), so 8 threads of 20000 passes must end
                    // at 160000 if no update is lost.
                    counter.increment(1);
                    counter.postIncrement(1);
                    counter.postDecrement(1);
                    }
                });
            aThread[i].start();
            }
        for (Thread t : aThread)
            {
            t.join();
            }
        assertEquals(8 * 20000L, counter.getCount());
        }
    }
