package com.tangosol.coherence.component.application.console;

import com.tangosol.coherence.Component;

/**
 * The console application; here only the tables of the edition and licence mode names, whose
 * indexes the cluster configuration keeps.
 */
public abstract class Coherence
        extends Component
    {
    /** Edition names by index, from the smallest to the largest. */
    public static final String[] EDITION_NAMES =
        {"DataClient", "RealTimeClient", "ComputeClient", "Standard", "Enterprise", "Grid"};

    /** Licence mode names by index. */
    public static final String[] MODE_NAMES = {"evaluation", "development", "production"};

    public Coherence(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    /** The index of the edition name (ignoring case); an unknown name is refused. */
    public static int parseEditionName(String sName)
        {
        return indexOf(EDITION_NAMES, sName, "edition");
        }

    /** The index of the mode name (ignoring case); an unknown name is refused. */
    public static int parseModeName(String sName)
        {
        return indexOf(MODE_NAMES, sName, "license mode");
        }

    private static int indexOf(String[] asName, String sName, String sWhat)
        {
        for (int i = 0; i < asName.length; i++)
            {
            if (asName[i].equalsIgnoreCase(sName))
                {
                return i;
                }
            }
        throw new IllegalArgumentException("Unknown " + sWhat + ": " + sName);
        }
    }
