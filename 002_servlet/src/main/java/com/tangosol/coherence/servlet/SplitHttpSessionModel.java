package com.tangosol.coherence.servlet;

import com.tangosol.net.NamedCache;
import com.tangosol.util.Binary;
import com.tangosol.util.CompositeKey;
import com.tangosol.util.Filter;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.KeyAssociatedFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * A session model whose large attribute binaries are stored in the collection's overflow cache
 * under CompositeKey(session id, attribute name). Smaller binaries stay inline.
 */
public class SplitHttpSessionModel
        extends TraditionalHttpSessionModel
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Deserialization constructor.
    */
    public SplitHttpSessionModel()
        {
        }

    /**
    * May be called by subclasses
    */
    public SplitHttpSessionModel(SplitHttpSessionCollection fact,
            HttpSession sess, String sId)
        {
        super(fact, sess, sId);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Returns a String representation of this HttpSessionModel object.
    *
    * @return a String representation of this object
    */
    public String toString()
        {
        return "SplitHttpSessionModel\n"
                + indentString(getDescription(), "  ");
        }

    // ----- AbstractHttpSessionModel methods -------------------------------

    /**
    * Unbind this model from the corresponding HttpSession without the explicit
    * request to destroy it.
    */
    protected synchronized void unbind()
        {
        try
            {
            // Any cleanup of external attributes in the finally block runs even if the base unbind
            // throws.
            super.unbind();
            }
        finally
            {
            // unless member locking is enforced, externally stored
            // attributes need to be removed to avoid leaking them
            if (!getSplitHttpSessionCollection().isMemberLockingEnforced())
                {
                // Without member locking, nothing else removes the external entries of an unbound
                // session.
                removeExternalAttributes();
                }
            }
        }

    /**
    * Flush the current HttpSessionModel to the model storage mechanism without
    * releasing any owned resources.
    */
    protected synchronized void flush()
        {
        try
            {
            super.flush();
            }
        catch (ConcurrentModificationException e)
            {
            // unless member locking is enforced, externally stored
            // attributes of a session that is no longer in the cluster
            // cache need to be removed to avoid leaking them
            SplitHttpSessionCollection collection = getSplitHttpSessionCollection();
            if (!collection.isMemberLockingEnforced())
                {
                // External entries are removed only when the session itself is gone from the
                // cluster cache; a session that still exists keeps them.
                if (!collection.getClusterCache().containsKey(getId()))
                    {
                    removeExternalAttributes();
                    }
                }
            // The original exception always propagates after any cleanup.
            throw e;
            }
        }


    // ----- helper methods -------------------------------------------------


    /**
    * Set the HttpSessionCollection with which this session is associated.
    * <p>
    * Implementations must perform the necessary operations to bind/unbind
    * the model and all attributes at the appropriate places in this method.
    * <p>
    * Implementations should <b>not</b> assume that the collection is thread
    * safe and be certain to use only the thread-safe API provided by param.
    *
    * @param collection the HttpSessionCollection to associate with this model
    */
    protected void setCollection(AbstractHttpSessionCollection collection)
        {
        // cache the split threshold for performance
        if (collection != null)
            {
            // This cast requires the collection to be a SplitHttpSessionCollection. A null
            // collection keeps the previously cached threshold.
            m_cbSplit = ((SplitHttpSessionCollection) collection).getMinExternalAttributeSize();
            }

        super.setCollection(collection);
        }

    /**
    * Return the HttpSessionCollection associated with this session.
    *
    * @return the HttpSessionCollection
    */
    protected SplitHttpSessionCollection getSplitHttpSessionCollection()
        {
        return (SplitHttpSessionCollection) getCollection();
        }

    /**
    * Remove all external attributes assigned to this session.
    */
    protected void removeExternalAttributes()
        {
        NamedCache cache = getSplitHttpSessionCollection().getExternalAttributeCache();

        // execute a keys-only query to perform a bulk removeAll operation
        String       sId   = getId();
        // External keys are CompositeKey(sId, name). The filter matches on that primary key, and
        // its scope is limited to entries associated with sId.
        Filter       filter = new KeyAssociatedFilter(
                new EqualsFilter(SESSION_ID_EXTRACTOR, sId), sId);
        Set          set   = cache.keySet(filter);

        // removeAll is skipped when the query found nothing.
        if (!set.isEmpty())
            {
            cache.keySet().removeAll(set);
            }
        }

    /**
    * Determine the threshold at which a local session attribute should be
    * externalized.
    *
    * @return the threshold to use when externalizing attributes holders
    */
    public int getMinExternalAttributeSize()
        {
        return m_cbSplit;
        }


    // ----- AbstractHttpSessionModel methods -------------------------------

    /**
    * Instantiate a new instance of a splittable attribute holder.
    *
    * @return new SplittableHolder instance
    */
    protected AttributeHolder instantiateAttributeHolder()
        {
        return new SplittableHolder();
        }

    /**
    * Instantiate a new instance of a splittable attribute holder.
    *
    * @param sName  the name of the attribute
    * @param oValue  the value of the attribute
    *
    * @return new SplittableHolder instance
    */
    protected AttributeHolder instantiateAttributeHolder(String sName, Object oValue)
        {
        return new SplittableHolder(sName, oValue);
        }

    // ----- inner class SplittableHolder -----------------------------------

    /**
    * Represents an attribute held locally or in a cache.
    */
    public class SplittableHolder
            extends OptimizedHolder
        {
        /**
        * Construct an empty AttributeHolder for deserialization.
        */
        public SplittableHolder()
            {
            }

        /**
        * Construct an AttributeHolder.
        *
        * @param sName    the name of the attribute
        * @param oValue   the value of the attribute
        */
        public SplittableHolder(String sName, Object oValue)
            {
            super(sName, oValue);
            }

        /**
        * Called when this holder is being bound to the session.
        * <p/>
        * This method may be used in subclasses to perform some additional
        * logic, such as how to effectively determine if this holder is "new"
        * or not, and how to handle the lifecyle of the attribute value
        * itself.  It should not load the external value.
        *
        * @param holderOrig the holder currently in the backing map that
        *                   corresponds to this holder's name or null
        */
        public void onBound(AttributeHolder holderOrig)
            {
            super.onBound(holderOrig);

            // copy the external value state (regardless of existence)
            if (holderOrig instanceof SplittableHolder)
                {
                SplittableHolder holderOld = (SplittableHolder) holderOrig;
                // The replacing holder inherits the external flag, so it knows an entry already
                // exists under the same id-and-name key.
                setExternal(holderOld.isExternal());
                }
            }

        /**
        * Called when this holder has been unbound (from the session).
        *
        * @param fReplace called to indicate that the holder is being replaced
        *                 by another holder
        */
        public void onUnbound(boolean fReplace)
            {
            super.onUnbound(fReplace);

            // On a replacement, the new holder reuses the same external key, so the entry is
            // removed only on a plain unbind.
            if (!fReplace && isExternal())
                {
                removeExternalBinary();
                }
            }

        protected void flush()
                throws IOException
            {
            // capture old state prior to resetting (e.g. internal == null)
            boolean fExternalOld = isExternal();
            // The state is captured before super.flush(), because the flush may change the
            // external flag and the internal binary.
            Binary  binValueOld  = getInternalBinary();

            super.flush();

            // capture new state after flushing
            boolean fExternalNew = isExternal();
            Binary  binValueNew  = getInternalBinary();

            if (fExternalNew)
                {
                // avoid setting the external value when it is unchanged
                if (!fExternalOld || !equals(binValueOld, binValueNew))
                    {
                    setExternalBinary(binValueNew);
                    }
                }
            else if (fExternalOld)
                {
                // remove an existing external entry and reset the external
                // state flag
                removeExternalBinary();
                }
            }

        /**
         * When the binary is not held locally, it must be external and present in the overflow
         * cache; anything else is an illegal state. A value loaded from the cache is kept locally
         * afterwards.
         */
        protected Binary ensureInternalBinary()
            {
            Binary binValue = getInternalBinary();
            if (binValue == null)
                {
                if (!isExternal())
                    {
                    String sName = extractAttributeName(getName());
                    throw new IllegalStateException("missing binary value for attribute \""
                        + sName + "\" of session id \"" + getId() + "\"");
                    }
                
                binValue = getExternalBinary();
                if (binValue == null)
                    {
                    String sName = extractAttributeName(getName());
                    throw new IllegalStateException("missing external value for attribute \""
                        + sName + "\" of session id \"" + getId() + "\"");
                    }

                setInternalBinary(binValue);
                }
            return binValue;
            }


        // ----- helpers -----------------------------------------------------

        /**
        * Return true if the attribute value is not locally cached but is
        * represented by a reference to an externally cached binary.
        */
        protected boolean isExternal()
            {
            return m_fExternal;
            }

        /**
        * Record whether or not the attribute is externally cached.
        *
        * @param fExternal true if the attribute is externally cached
        */
        protected void setExternal(boolean fExternal)
            {
            m_fExternal = fExternal;
            }

        /**
        * Determines if an attribute should be externalized based on its
        * value.
        *
        * @param binValue the binary representation of the attribute
        *
        * @return true if the attribute is to be externalized
        */
        protected boolean isExternalDesirable(Binary binValue)
            {
            // ActivationListener attributes are never externalized
            if (isActivationListener())
                {
                return false;
                }

            // The comparison is strict. With the default of 1024, a 1024-byte binary stays inline
            // and a 1025-byte binary goes external.
            return binValue.length() > getMinExternalAttributeSize();
            }

        protected NamedCache getExternalCache()
            {
            return getSplitHttpSessionCollection().getExternalAttributeCache();
            }

        protected Object getExternalKey()
            {
            Object oKey = m_oKey;
            if (oKey == null)
                {
                // The key is built once and then reused, so the id and name must not change for
                // the lifetime of the holder.
                m_oKey = oKey = new CompositeKey(getId(), getName());
                }
            return oKey;
            }

        protected Binary getExternalBinary()
            {
            Binary binValue = null;
            if (isExternal())
                {
                binValue = (Binary) getExternalCache().get(getExternalKey());
                }
            return binValue;
            }

        protected void setExternalBinary(Binary binValue)
            {
            // The flag is set and the statistics are counted only after the cache write returns
            // without throwing.
            AbstractHttpSessionCollection.putBlind(getExternalCache(), getExternalKey(), binValue);
            setExternal(true);
            ((SplitHttpSessionCollection) getCollection()).onExternalAttributeUpdate(
                    binValue.length());
            }

        protected void removeExternalBinary()
            {
            // remove the external entry without retrieving its prior value
            AbstractHttpSessionCollection.removeBlind(getExternalCache(), getExternalKey());
            setExternal(false);
            }

        protected void prepareWrite()
                throws IOException
            {
            // don't even bother checking the threshold if the attribute is
            // not a candidate for externalization
            if (getInternalValue() != null && (getInternalBinary() == null || isSuspect()))
                {
                try
                    {
                    super.prepareWrite();
                    }
                catch (Exception e)
                    {
                    // A failed serialization leaves the attribute non-external before the
                    // exception is rethrown as an IOException or a RuntimeException.
                    setExternal(false);
                    if (e instanceof IOException)
                        {
                        throw (IOException)e;
                        }
                    else
                        {
                        throw ensureRuntimeException(e);
                        }
                    }

                setExternal(isExternalDesirable(getInternalBinary()));
                }
            }

        protected Binary readBinary(DataInput in)
                throws IOException
            {
            Binary binValue = null;
            // The wire format is a boolean "internal" flag, followed by the binary only when the
            // flag is true. An external attribute reads back with a null binary and is fetched
            // from the cache on demand.
            boolean fInternal = in.readBoolean();
            setExternal(!fInternal);
            if (fInternal)
                {
                binValue = super.readBinary(in);
                }
            return binValue;
            }

        protected void writeBinary(DataOutput out)
                throws IOException
            {
            boolean fInternal = !isExternal();
            // This must mirror readBinary: the flag first, then the binary only when it is inline.
            out.writeBoolean(fInternal);
            if (fInternal)
                {
                super.writeBinary(out);
                }
            }


        // ----- data members ------------------------------------------------

        private transient boolean m_fExternal;
        private transient Object m_oKey;
        }


    // ----- constants ------------------------------------------------------

    /**
    * Value extractor used to perform bulk cluster-side operations associated
    * with the external attribute cache, which is indexed by session id.
    */
    protected static ValueExtractor SESSION_ID_EXTRACTOR = new KeyExtractor("getPrimaryKey");


    // ----- data members ---------------------------------------------------

    /**
    * The number of bytes an attribute value binary must exceed before the
    * value is externalized.
    */
    private transient int m_cbSplit;
    }
