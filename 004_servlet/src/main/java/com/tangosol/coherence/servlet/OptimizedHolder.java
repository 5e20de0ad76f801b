package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A Holder for TraditionalHttpSessionCollection attributes.
 */
public class OptimizedHolder
        extends AttributeHolder
        implements ExternalizableLite
    {
    // ----- constructors ---------------------------------------------

    /**
     * Default constructor (necessary for the ExternalizableLite interface).
     */
    public OptimizedHolder()
        {
        }

    /**
     * Construct a AttributeHolder for the specified model.
     */
    public OptimizedHolder(TraditionalHttpSessionModel model)
        {
        super(model);
        }

    /**
     * Create a holder instance with the given parameters.
     */
    public OptimizedHolder(String sName, Object oValue, TraditionalHttpSessionModel model)
        {
        super(sName, oValue, model);
        }

    // ----- Holder interface -----------------------------------------

    /**
     * Return the value of the holder.
     *
     * @return the value of the holder
     */
    public Object getValue()
        {
        // A null internal value means the value has not been deserialized yet. The Binary must
        // then exist, or ensureInternalBinary fails.
        Object oValue = getInternalValue();
        if (oValue == null)
            {
            try
                {
                oValue = deserializeValue(ensureInternalBinary());
                }
            catch (WrapperException e)
                {
                final Throwable eOrig = e.getOriginalException();
                // Only I/O and class-loading failures can be tolerated. Any other failure is
                // always rethrown.
                if (eOrig instanceof IOException || eOrig instanceof ClassNotFoundException)
                    {
                    // In strict mode the failure propagates. Otherwise it is logged at level 3 and
                    // null is returned without being cached, so each later call retries
                    // deserialization.
                    if (getModel().getCollection().isStrict())
                        {
                        throw e;
                        }
                    else
                        {
                        if (CacheFactory.isLogEnabled(3))
                            {
                            CacheFactory.log(
                                    "An exception was encountered while deserializing the \"" + getName()
                                            + "\" attribute for session \"" + getModel().getId() + "\n:"
                                            + getStackTrace(e.getOriginalException()), 3);
                            }
                        // We are not strict, so allow this to occur silently by returning null.
                        // Alternatively, we could return the actual byte array as an attribute
                        return null;
                        }
                    }
                else
                    {
                    throw e;
                    }
                }
            // The deserialized value is cached so later calls skip deserialization.
            setInternalValue(oValue);
            }

        // update the "suspect" flag
        setSuspect(isSuspect(oValue));

        return oValue;
        }

    /**
     * Return the Binary representation of the holder. If this is a read-only
     * Holder implementation, this value may already be accessable, but
     * otherwise the contract is simply that if the Binary has changed since
     * it was retrieved last, this method must return the new Binary.
     *
     * @return the Binary representation of the holder
     */
    public Binary getBinary()
        {
        Binary binValue = getInternalBinary();
        boolean fSuspect = isSuspect();
        // A suspect value may have been changed in place since it was serialized. It is serialized
        // again even when a Binary exists.
        if (binValue == null || fSuspect)
            {
            Object oValue = getInternalValue();
            if (oValue == null)
                {
                // the value has never been accessed or modified, so the fact
                // that the value is null indicates that it is stored in the
                // internal Binary and can be extracted from there
                binValue = ensureInternalBinary();
                }
            else
                {
                // the value has been changed since it was last serialized;
                // replace the serialized form with the current value
                binValue = serializeValue(oValue);
                // The new Binary is stored so the next call can reuse it unless the value is still
                // suspect.
                setInternalBinary(binValue);
                }
            }

        return binValue;
        }

    // ----- ExternalizableLite interface -----------------------------

    /**
     * Read the contents of this Serializable object using the passed DataInput
     * object.
     *
     * @param in  the DataInput stream to read data from in order to restore the
     *            state of this object
     *
     * @throws java.io.IOException if an I/O exception occurs
     */
    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        // Mirrors writeExternal: the superclass state first, then the Binary.
        m_binValue = readBinary(in);
        }

    /**
     * Write the contents of this Serializable object using the passed DataOut
     * object.
     *
     * @param out  the DataOutput stream to write data to in order to persist
     *             the state of this object
     *
     * @throws java.io.IOException if an I/O exception occurs
     */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        Object oValue = getInternalValue();
        // The value is cleared so the superclass writes its state without the deserialized value.
        // The finally below restores it even if writing fails.
        setInternalValue(null);
        try
            {
            super.writeExternal(out);
            }
        finally
            {
            setInternalValue(oValue);
            }
        // The attribute's content travels only as this Binary, written after the superclass state.
        writeBinary(out);
        }

    // ----- accessors ------------------------------------------------

    /**
     * Return the Binary representation stored internally in this Holder, which
     * may or may not match the internal value stored in this Holder.
     *
     * @return the internal Binary
     */
    protected Binary getInternalBinary()
        {
        return m_binValue;
        }

    /**
     * Ensure that there is an internal Binary in this Holder and
     * return it.
     *
     * @return the internal Binary, not null
     *
     * @throws RuntimeException  if there is no internal Binary
     */
    protected Binary ensureInternalBinary()
        {
        Binary binValue = getInternalBinary();
        // Precondition: a holder without a deserialized value must carry a Binary.
        azzert(binValue != null);
        return binValue;
        }

    /**
     * Set the internal Binary representation stored in this Holder. If the
     * passed Binary is non-null, this call indicates that the value has not
     * been modified.
     *
     * @param binValue  the internal Binary
     */
    protected void setInternalBinary(Binary binValue)
        {
        m_binValue = binValue;
        }

    /**
     * Serialize an object into a Binary using the configured serializer.
     *
     * @param o  the object to serialize
     *
     * @return the Binary
     */
    protected Binary serializeValue(Object o)
        {
        TraditionalHttpSessionCollection collection = (TraditionalHttpSessionCollection)
                getModel().getCollection();
        return ExternalizableHelper.toBinary(o, collection.getSerializer());
        }

    /**
     * Deserialize an object from a Binary using the configured deserializer.
     *
     * @param bin  the Binary to deserialize from
     *
     * @return the object
     */
    protected Object deserializeValue(Binary bin)
        {
        TraditionalHttpSessionCollection collection = (TraditionalHttpSessionCollection)
                getModel().getCollection();
        return ExternalizableHelper.fromBinary(bin, collection.getSerializer());
        }

    /**
     * Prepare to be serialized.
     *
     * @throws java.io.IOException
     */
    protected void prepareWrite()
            throws IOException
        {
        try
            {
            // Serialization failures arrive wrapped. An IOException is unwrapped so callers see
            // the checked exception.
            getBinary(); // ensure that the Binary exists
            }
        catch (WrapperException e)
            {
            final Throwable eOrig = e.getOriginalException();
            if (eOrig instanceof IOException)
                {
                throw (IOException) eOrig;
                }
            else
                {
                throw e;
                }
            }
        // The Binary now matches the value, so getBinary can reuse it until the value is marked
        // suspect again.
        setSuspect(false);
        }

    /**
     * Helper method to create a Binary instance based on a given DataInput.
     *
     * @param in  the DataInput to read from
     *
     * @return a Binary instance.
     *
     * @throws java.io.IOException  if an error occurs reading from the DataInput
     */
    protected Binary readBinary(DataInput in) throws IOException
        {
        Binary binValue = new Binary();
        binValue.readExternal(in);
        return binValue;
        }

    /**
     * Helper method to write the given Binary to the given DataOutput.
     *
     * @param out  the DataOutput to write the Binary to
     *
     * @throws java.io.IOException  if an error occurs writing to the DataOutput
     */
    protected void writeBinary(DataOutput out) throws IOException
        {
        // Goes through getBinary rather than the field, so a changed or suspect value is
        // serialized first.
        getBinary().writeExternal(out);
        }


    // ----- data members ---------------------------------------------

    /**
     * Serialized representation of the value.
     */
    private Binary m_binValue;
    }
