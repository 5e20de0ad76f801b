package sun.misc;

/**
 * Stand-in for sun.misc.AtomicLong of old JDKs (gone from modern ones), so that Counter14
 * compiles (javac is given --limit-modules java.se, so the JDK's sun.misc does not hide it). At
 * run time the package sun.misc belongs to the JDK's jdk.unsupported module, which holds no such
 * class, so Counter14 fails to load and AtomicCounter falls back to Counter13. Where a class loader
 * of its own serves it (as Maven's exec:java does), it works on a JDK atomic long. Only the
 * members Counter14 calls.
 */
public abstract class AtomicLong
    {
    public static AtomicLong newAtomicLong(long lInitial)
        {
        final java.util.concurrent.atomic.AtomicLong atl =
            new java.util.concurrent.atomic.AtomicLong(lInitial);
        return new AtomicLong()
            {
            public long get()
                {
                return atl.get();
                }

            public boolean attemptUpdate(long lOld, long lNew)
                {
                return atl.compareAndSet(lOld, lNew);
                }
            };
        }

    public abstract long get();

    public abstract boolean attemptUpdate(long lOld, long lNew);
    }
