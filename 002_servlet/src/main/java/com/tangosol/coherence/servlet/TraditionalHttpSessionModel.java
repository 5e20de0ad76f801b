package com.tangosol.coherence.servlet;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;

import javax.servlet.http.HttpSession;

/**
 * A session model whose attribute holders keep a deserialized value and a Binary side by side,
 * creating each form lazily from the other.
 */
public class TraditionalHttpSessionModel
        extends AbstractHttpSessionModel
        implements Externalizable, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Deserialization constructor.
    */
    public TraditionalHttpSessionModel()
        {
        }

    /**
    * Construct a TraditionalHttpSessionModel.
    *
    * @param coll  the HttpSessionCollection to associate this model with
    * @param sess  the HttpSession the model will bind to
    * @param sId   the HttpSession id
    */
    public TraditionalHttpSessionModel(TraditionalHttpSessionCollection coll,
            HttpSession sess, String sId)
        {
        super(coll, sess, sId);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Returns a String representation of this HttpSessionModel object.
    *
    * @return a String representation of this object
    */
    public String toString()
        {
        return "TraditionalHttpSessionModel\n"
             + indentString(getDescription(), "  ");
        }

    // ----- AbstractHttpSessionModel methods -------------------------------

    /**
    * Instantiate a new instance of an "optimized" attribute holder.
    *
    * @return new optimized AttributeHolder instance
    */
    protected AttributeHolder instantiateAttributeHolder()
        {
        return new OptimizedHolder();
        }

    /**
    * Instantiate a new instance of an "optimized" attribute holder.
    *
    * @param sName  the name of the attribute
    * @param oValue  the value of the attribute
    *
    * @return new OptimizedHolder instance
    */
    protected AttributeHolder instantiateAttributeHolder(String sName, Object oValue)
        {
        return new OptimizedHolder(sName, oValue);
        }

    // ----- inner class: OptimizedHolder -----------------------------------

    /**
    * The Optimized HttpSessionAttribute implementation
    */
    public class OptimizedHolder
            extends AttributeHolder
            implements ExternalizableLite
        {
        /**
        * Construct an empty AttributeHolder for deserialization.
        */
        public OptimizedHolder()
            {
            }

        /**
        * Construct an AttributeHolder.
        *
        * @param sName    the name of the attribute
        * @param oValue   the value of the attribute
        */
        public OptimizedHolder(String sName, Object oValue)
            {
            super(sName, oValue);
            }


        // ----- AttributeHolder interface ------------------------------

        public Object getValue()
            {
            Object oValue = getInternalValue();
            if (oValue == null)
                {
                // The value is deserialized on first access only.
                oValue = deserializeValue(ensureInternalBinary());
                setInternalValue(oValue);
                }

            // A mutable value may be changed by the caller after this returns, so it is marked
            // suspect. That forces getBinary() to serialize it again.
            setSuspect(!isImmutable(oValue));

            return oValue;
            }

        public Binary getBinary()
            {
            Binary binValue = getInternalBinary();

            boolean fSuspect = isSuspect();
            // A cached binary is reused only when it is present and not suspect.
            if (binValue == null || fSuspect)
                {
                Object oValue = getInternalValue();
                if (oValue == null)
                    {
                    binValue = ensureInternalBinary();
                    }
                else
                    {
                    binValue = serializeValue(oValue);
                    setInternalBinary(binValue);
                    }
                }

            return binValue;
            }


        // ----- ExternalizableLite interface ---------------------------

        /**
         * {@inheritDoc}
         */
        public void readExternal(DataInput in) throws IOException
            {
            super.readExternal(in);
            m_binValue = readBinary(in);
            }

        /**
         * {@inheritDoc}
         */
        public void writeExternal(DataOutput out) throws IOException
            {
            Object oValue = getInternalValue();
            // The value is cleared while the base class writes and restored in the finally block,
            // even if the write fails. The attribute is then written only in binary form, by
            // writeBinary().
            setInternalValue(null);
            try
                {
                super.writeExternal(out);
                }
            finally
                {
                setInternalValue(oValue);
                }

            writeBinary(out);
            }


        // ----- helpers ------------------------------------------------

        protected Binary getInternalBinary()
            {
            return m_binValue;
            }

        protected Binary ensureInternalBinary()
            {
            Binary binValue = getInternalBinary();
            // This is only reached with a null internal value, so one of the two forms must exist.
            azzert(binValue != null);
            return binValue;
            }

        protected void setInternalBinary(Binary binValue)
            {
            m_binValue = binValue;
            }

        protected Binary serializeValue(Object o)
            {
            return ExternalizableHelper.toBinary(o);
            }

        protected Object deserializeValue(Binary bin)
            {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return ExternalizableHelper.fromBinary(
                    bin, loader == null ? getClass().getClassLoader() : loader);
            }

        protected void prepareWrite()
                throws IOException
            {
            try
                {
                // This call forces a current binary. An IOException wrapped during serialization
                // is rethrown as an IOException; any other cause propagates wrapped.
                getBinary();
                }
            catch (WrapperException e)
                {
                // unwrap any IOExceptions
                Throwable eOrig = e.getOriginalException();
                if (eOrig instanceof IOException)
                    {
                    throw (IOException) eOrig;
                    }
                throw e;
                }

            // The suspect flag is cleared only after a fresh binary has been produced.
            setSuspect(false);
            }

        protected Binary readBinary(DataInput in)
                throws IOException
            {
            Binary binValue = new Binary();
            binValue.readExternal(in);
            return binValue;
            }

        protected void writeBinary(DataOutput out)
                throws IOException
            {
            getBinary().writeExternal(out);
            }

        // ----- data members -------------------------------------------

        private Binary m_binValue;
        }
    }
