package com.tangosol.util;

import java.util.HashMap;

/** A map for a few entries; here a plain HashMap under the name its callers use. */
public class LiteMap
        extends HashMap
    {
    }
