package sun.misc;

/**
 * Stand-in for sun.misc.AtomicLong of old JDKs (gone from modern ones), so that Counter14
 * compiles (javac is given --limit-modules java.se, so the JDK's sun.misc does not hide it). At
 * run time the package sun.misc belongs to the JDK's jdk.unsupported module, which holds no such
 * class, so Counter14 fails to load and AtomicCounter falls back to Counter13. Only the members
 * Counter14 calls.
 */
public abstract class AtomicLong
    {
    public static AtomicLong newAtomicLong(long lInitial)
        {
        throw new UnsupportedOperationException();
        }

    public abstract long get();

    public abstract boolean attemptUpdate(long lOld, long lNew);
    }
