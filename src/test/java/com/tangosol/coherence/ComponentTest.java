/*
 * Tests that _newChild builds a child from the class its parent registers under a name, with the
 * parent already set when onInit runs. It also checks that children added at init can be found by
 * name while children made by _newChild are not registered.
 */
package com.tangosol.coherence;

import com.tangosol.coherence.component.util.Queue;
import com.tangosol.coherence.component.util.queue.DualQueue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class ComponentTest
    {
    /** A parent component in the generated style, with one child class and one added child. */
    public static class Parent extends Component
        {
        public Parent()
            {
            super(null, null, false);
            __init();
            }

        public void __init()
            {
            __initPrivate();
            // The child is given its parent and initialised in its constructor, then registered
            // under the name First, which _findChild later finds.
            _addChild(new Kid("First", this, true), "First");
            set_Constructed(true);
            }

        protected Map get_ChildClasses()
            {
            // This is the registry _newChild consults: only the name Kid maps to a class, so any
            // other name yields null.
            return Collections.singletonMap("Kid", Kid.class);
            }
        }

    public static class Kid extends Component
        {
        public Kid(String sName, Component compParent, boolean fInit)
            {
            super(sName, compParent, false);
            if (fInit)
                {
                __init();
                }
            }

        public void onInit()
            {
            cInit++;
            parentAtInit = get_Parent();
            }

        int       cInit;
        Component parentAtInit;
        }

    /** _newChild builds the class registered under the name, its parent known during onInit. */
    @Test
    public void newChildByName()
        {
        Parent parent = new Parent();
        Kid kid = (Kid) parent._newChild("Kid");
        assertSame(parent, kid.parentAtInit);
        assertEquals("Kid", kid.get_Name());
        // onInit ran once inside _newChild; marking the child constructed afterwards does not run
        // it again.
        assertEquals(1, kid.cInit);
        kid.set_Constructed(true);
        assertEquals(1, kid.cInit);
        assertNull(parent._newChild("Nobody"));
        assertSame(parent, ((Kid) parent._findChild("First")).parentAtInit);
        assertNull(parent._findChild("Kid"));
        }

    /** A first-commit class: the dual queue creates its iterator child by name. */
    @Test
    public void dualQueueIteratorChild()
        {
        DualQueue queue = new DualQueue();
        // DualQueue registers an Iterator child class, so this name resolves to a Queue.Iterator
        // whose parent is the queue.
        Component iter = queue._newChild("Iterator");
        assertTrue(iter instanceof Queue.Iterator);
        assertSame(queue, iter.get_Parent());
        }
    }
