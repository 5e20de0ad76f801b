package com.tangosol.coherence.component;

import com.tangosol.coherence.Component;

/** The root of the network components. */
public abstract class Net
        extends Component
    {
    public Net(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }
    }
