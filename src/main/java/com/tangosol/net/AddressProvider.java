package com.tangosol.net;

import java.net.InetSocketAddress;

/** Supplies socket addresses one at a time. */
public interface AddressProvider
    {
    /** The next address, or null when there are no more. */
    InetSocketAddress getNextAddress();
    }
