package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.NullImplementation;
import com.tangosol.util.SimpleEnumerator;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Serializes all session attributes as a single block. Attributes that cannot be serialized are
 * removed, or marked local, for the duration of one write, and leaveWriteAttributes() restores the
 * removed ones afterwards.
 */
public class MonolithicHttpSessionModel
        extends AbstractHttpSessionModel
        implements Externalizable, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Deserialization constructor.
    */
    public MonolithicHttpSessionModel()
        {
        }

    /**
    * May be called by subclasses
    */
    public MonolithicHttpSessionModel(MonolithicHttpSessionCollection fact,
            HttpSession sess, String sId)
        {
        super(fact, sess, sId);
        }

    // ----- Externalizable methods -----------------------------------------

    /**
    * Override the AbstractHttpSessionModel to apply the optimized
    * ExternalizableLite to ObjectInput reconstruction.
    */
    protected void readAttributes(DataInput in)
            throws IOException
        {
        // ExternalizableLite optimized deserialization of the remaining
        // properties
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            {
            loader = getClass().getClassLoader();
            }
        // Attribute values are resolved with the thread context loader, falling back to this
        // class's loader when none is set.
        ObjectInput inAttrs = ExternalizableHelper.getNewObjectInput(in, loader);

        super.readAttributes(inAttrs);

        // The wrapper is closed only after the base class has read every attribute from it.
        inAttrs.close();
        }

    /**
    * Override the AbstractHttpSessionModel to apply the optimized
    * ExternalizableLite to ObjectOutput serialization.
    */
    protected void writeAttributes(DataOutput out)
            throws IOException
        {
        // enterWriteAttributes() is called before the try, so leaveWriteAttributes() runs only if
        // the enter succeeded; the enter also asserts that writes never nest.
        enterWriteAttributes();
        try
            {
            boolean fSuccess      = false;
            byte[]  abAttributes  = null;
            boolean fFirstTime    = true;
            // Runs at most twice. If the first pass fails, each holder is test-written on its own,
            // and any holder that fails is removed or made local. The second pass either succeeds
            // or rethrows.
            do
                {
                try
                    {
                    // serialize into a local stream so that nothing is
                    // written to the output unless all attributes succeed
                    ByteArrayOutputStream streamRaw = new ByteArrayOutputStream();
                    ObjectOutput streamObj = ExternalizableHelper.getObjectOutput(streamRaw);

                    // perform the standard write
                    super.writeAttributes(streamObj);
                    streamObj.close();

                    // get the bytes
                    abAttributes = streamRaw.toByteArray();

                    // leave now; we're finished
                    fSuccess = true;
                    }
                catch (IOException e)
                    {
                    // if this is anything other than a first time failure,
                    // then abort after modifying state
                    if (!fFirstTime)
                        {
                        // The failure map from the first pass is still restored by the finally
                        // block below.
                        throw e;
                        }
                    fFirstTime = false;

                    // test each attribute on its own so that the ones that
                    // fail to serialize are handled before retrying

                    ObjectOutput streamObj = null;

                    // iterate over all of the entries in the attribute map
                    Iterator iter = new SimpleEnumerator(getActualAttributeMap()
                            .values());
                    while (iter.hasNext())
                        {
                         // get an output stream to test the holders
                        if (streamObj == null)
                            {
                            // Test writes go to a discarding stream; only whether they throw
                            // matters.
                            streamObj = ExternalizableHelper.getObjectOutput(
                                    NullImplementation.getOutputStream());
                            }

                        // test serialization of the object
                        AttributeHolder holder = (AttributeHolder) iter.next();
                        try
                            {
                            holder.writeExternal(streamObj);
                            }
                        catch (IOException eTest)
                            {
                            // make note of the failure, but keep trying
                            logAttributeSerializationFailure(holder, eTest);

                            // we won't be able to reuse the stream
                            streamObj = null;
                            }
                        }
                    }
                }
            while (!fSuccess);
            // Bytes reach the caller's output only after every attribute has serialized, so a
            // failure never leaves a partial block in the output.
            out.write(abAttributes);
            }
        finally
            {
            leaveWriteAttributes();
            }
        }

    protected void enterWriteAttributes()
        {
        azzert(!m_fWritingAttr);
        m_fWritingAttr = true;
        }

    protected void leaveWriteAttributes()
        {
        azzert(m_fWritingAttr);

        Map mapFailures = getAttributeSerializationFailureMap();
        if (mapFailures != null)
            {
            if (!mapFailures.isEmpty())
                {
                // Attributes left out of the serialized form go back into the live session, so the
                // application still sees them.
                getAttributeMap().putAll(mapFailures);
                }
            // Clearing the map here means each write starts with no leftover failures.
            setAttributeSerializationFailureMap(null);
            }
        m_fWritingAttr = false;
        }

    protected boolean isWritingAttributes()
        {
        return m_fWritingAttr;
        }

    protected Map getAttributeSerializationFailureMap()
        {
        return m_mapFailedAttr;
        }

    protected void setAttributeSerializationFailureMap(Map mapFailures)
        {
        // The failure map may only be set while a write is in progress.
        azzert(isWritingAttributes());
        m_mapFailedAttr = mapFailures;
        }

    protected Map ensureAttributeSerializationFailureMap()
        {
        azzert(isWritingAttributes());
        Map mapFailures = getAttributeSerializationFailureMap();
        if (mapFailures == null)
            {
            mapFailures = new HashMap();
            setAttributeSerializationFailureMap(mapFailures);
            }
        return mapFailures;
        }

    protected void logAttributeSerializationFailure(AttributeHolder holder,
            Throwable e)
        {
        super.logAttributeSerializationFailure(holder, e);

        if (isWritingAttributes())
            {
            // An attribute that is already local, or a collection that does not allow local
            // attributes, means it is dropped for this write and recorded for restoration.
            // Otherwise it is marked local and kept.
            if (holder.isLocal() || !getCollection().isAllowLocalAttributes())
                {
                getAttributeMap().remove(holder.getName());
                ensureAttributeSerializationFailureMap()
                    .put(holder.getName(), holder);
                }
            else
                {
                holder.setLocal(true);
                getAttributeMap().put(holder.getName(), holder);
                }
            }
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Returns a String representation of this HttpSessionModel object.
    *
    * @return a String representation of this object
    */
    public String toString()
        {
        return "MonolithicHttpSessionModel\n"
             + indentString(getDescription(), "  ");
        }


    // ----- data members ---------------------------------------------------

    /**
    * Set to true by enterWriteAttributes() and back to false by
    * leaveWriteAttributes().
    */
    private transient boolean m_fWritingAttr;

    /**
    * The attributes that failed to serialize during the current write; they
    * are put back into the attribute map by leaveWriteAttributes().
    */
    private transient Map m_mapFailedAttr;
    }
