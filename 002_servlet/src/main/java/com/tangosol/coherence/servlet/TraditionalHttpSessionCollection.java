package com.tangosol.coherence.servlet;

import javax.servlet.http.HttpSession;

/**
 * Creates TraditionalHttpSessionModel instances, in which each attribute is held as a value
 * together with its serialized binary.
 */
public class TraditionalHttpSessionCollection
        extends AbstractHttpSessionCollection
    {
    /**
    * Returns a String representation of this HttpSessionCollection object,
    * used for debugging.
    *
    * @return a String description of this object
    */
    public String toString()
        {
        return "TraditionalHttpSessionCollection\n"
             + indentString(getDescription(), "  ");
        }

    /**
    * Instantiate a new HttpSessionModel instance.
    * <p>
    * Implementations may choose which HttpSessionModel implementation they
    * wish to provide.  This choice may be as simple as which serialization
    * implementation they use, or may go as far as whether or not they
    * distribute any/some/all of the session state or name/value attributes.
    *
    * @param session  the HttpSession to back with the model
    * @param sId      the HttpSession id
    *
    * @return a HttpSessionModel instance for the passed HttpSession
    */
    protected AbstractHttpSessionModel instantiateModel(HttpSession session, String sId)
        {
        return new TraditionalHttpSessionModel(this, session, sId);
        }
    }
