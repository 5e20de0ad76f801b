/*
 * Cluster-invocable agent that looks up one session in the owned cache of the local member's
 * collection and logs the stack traces of the threads holding it, at log level 3. When thread
 * locking is enforced, only the single owning thread is reported; otherwise every entered thread
 * is. The session id and a boolean result travel with the agent through readExternal and
 * writeExternal.
 */
package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.AbstractInvocable;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Set;

public class LogThreadsHoldingLockAgent
        extends AbstractInvocable
        implements ExternalizableLite
    {

    // ----- constructors ---------------------------------------------

    public LogThreadsHoldingLockAgent()
        {
        }

    /**
     * The id names the session whose lock holders are logged.
     */
    public LogThreadsHoldingLockAgent(String sId)
        {
        m_sId = sId;
        }

    @Override
    public void run()
        {
        // Every Throwable is caught and logged, so a failure on this member doesn't propagate out
        // of run.
        try
            {
            AbstractHttpSessionCollection collection = AbstractHttpSessionCollection.getCollection();
            logThreadStackTraces(m_sId, collection);
            }
        catch (Throwable t)
            {
            SessionHelper.log(t);
            }
        }


    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        // Must read in the same order writeExternal writes: the UTF id, then the result flag.
        m_sId = in.readUTF();
        setResult(in.readBoolean());
        }

    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        out.writeUTF(m_sId);
        // Writes true only when the result is the Boolean.TRUE instance; a null result writes
        // false.
        out.writeBoolean(getResult() == Boolean.TRUE);
        }

    protected void logThreadStackTraces(String sId, AbstractHttpSessionCollection collection)
        {
        final NamedCache ownedCache = collection.getOwnedCache();
        // A missing model means nothing is logged.
        AbstractHttpSessionModel model = (AbstractHttpSessionModel)  ownedCache.get(sId);
        if (model != null)
            {
            if (collection.isThreadLockingEnforced())
                {
                Thread owningThread = model.getThreadOwner();
                if (owningThread != null)
                    {
                    StringBuilder sb = new StringBuilder(THREAD_OWNING_MSG);
                    sb.append(sId).append(threadStackTrace(owningThread));
                    writeToLog(sb);
                    }
                }
            else
                {
                Set<Thread> enteredThreads = model.getEnteredThreads();
                // A null or empty set logs nothing.
                if (enteredThreads != null && !enteredThreads.isEmpty())
                    {
                    StringBuilder sb = new StringBuilder(THREADS_OWNING_MSG).append(sId);
                    for (Thread thread : enteredThreads)
                        {
                        sb.append(threadStackTrace(thread).toString());
                        }
                    writeToLog(sb);
                    }
                }
            }

        }

    protected void writeToLog(StringBuilder s)
        {
        CacheFactory.log(s.toString(), 3);
        }

    protected StringBuilder threadStackTrace(Thread t)
        {
        // Returns null for a null thread.
        if (t != null)
            {
            // Each thread yields its toString line followed by one tab-indented "at" line per
            // frame, the usual stack trace layout.
            StringBuilder sb = new StringBuilder("\n" + t.toString());
            for (final StackTraceElement element : t.getStackTrace()) {
                final String stackTraceElementStr = element.toString();
                sb.append("\n\tat ").append(stackTraceElementStr);
            }
            return sb;
            }
        return null;
        }

    // ----- data members --------------------------------------------------

    public static final String THREAD_OWNING_MSG  = "Thread holding lock to session: ";
    public static final String THREADS_OWNING_MSG = "Threads holding lock to session: ";
    static final long serialVersionUID = 2890808984171907107L;

    private String m_sId;

    }
