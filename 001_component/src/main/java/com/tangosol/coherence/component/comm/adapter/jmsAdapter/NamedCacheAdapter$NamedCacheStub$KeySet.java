/*
 * Binds the cache stub's key-set component into this adapter. It adds no behavior of its own, only
 * the construction sequence, class lookup and module navigation that the component model expects.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub$KeySet;

public class NamedCacheAdapter$NamedCacheStub$KeySet
        extends NamedCacheStub$KeySet {
    public NamedCacheAdapter$NamedCacheStub$KeySet() {
        this(null, null, true);
    }

    /**
     * The superclass gets false so __init runs once, here, and only when fInit is true; __init
     * then marks the component constructed.
     */
    public NamedCacheAdapter$NamedCacheStub$KeySet(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    public void __init() {

        __initPrivate();

        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    public static Class get_CLASS() {
        try {
            // Slashes become dots to form the binary class name; a missing class is reported as
            // NoClassDefFoundError.
            return Class.forName(
                    "com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheStub$KeySet"
                            .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new NamedCacheAdapter$NamedCacheStub$KeySet();
    }

    /**
     * The module is the grandparent, two levels up the parent chain.
     */
    private final Component get_Module() {
        return get_Parent().get_Parent();
    }
}
