package com.tangosol.coherence.servlet;

import com.tangosol.util.Base;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Gives access to the helper, request and response for one call. The reference count lives in a
 * request attribute, not in this object, so every context over the same underlying request shares
 * one count.
 */
public class RequestContext
        extends Base
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a new RequestContext.
    *
    * @param helper  the SessionHelper
    * @param req     the ServletRequest
    * @param res     the ServletResponse
    */
    public RequestContext(SessionHelper helper,
            ServletRequest req, ServletResponse res)
        {
        m_helper = helper;
        m_req = req;
        m_res = res;
        }


    // ----- accessors ------------------------------------------------------

    /**
    * Obtain the SessionHelper.
    *
    * @return the SessionHelper
    */
    public SessionHelper getSessionHelper()
        {
        return m_helper;
        }

    /**
    * Obtain the ServletRequest.
    *
    * @return the ServletRequest
    */
    public ServletRequest getServletRequest()
        {
        return m_req;
        }

    /**
    * Obtain the ServletResponse.
    *
    * @return the ServletResponse
    */
    public ServletResponse getServletResponse()
        {
        return m_res;
        }

    /**
    * Retrieve the reference count.
    *
    * @return the reference count
    */
    public int getReferenceCount()
        {
        ServletRequest req = unwrapServletRequest();
        // The count is read from the request returned by the SessionHelper, not from the possibly
        // wrapped request held here.
        Integer ICount = (Integer) req.getAttribute(REQ_ATTR_COUNT);
        if (ICount == null)
            {
            // initialize the reference count to be zero
            ICount = makeInteger(0);
            // Reading the count has a side effect: it stores a zero count on the request if none
            // exists.
            req.setAttribute(REQ_ATTR_COUNT, ICount);
            }
        return ICount.intValue();
        }

    /**
    * Increase the "reference" count.
    *
    * @return the new reference count
    */
    public int incReferenceCount()
        {
        ServletRequest req = unwrapServletRequest();
        Integer ICount = (Integer) req.getAttribute(REQ_ATTR_COUNT);
        if (ICount == null)
            {
            // initialize the reference count to be zero
            ICount = makeInteger(0);
            }
        // The Integer cannot be changed in place, so a new value is stored each time. For example,
        // 2 becomes 3.
        ICount = makeInteger(ICount.intValue() + 1);
        req.setAttribute(REQ_ATTR_COUNT, ICount);
        return ICount.intValue();
        }

    /**
    * Decrease the "reference" count.
    *
    * @return the new reference count
    */
    public int decReferenceCount()
        {
        ServletRequest req = unwrapServletRequest();
        Integer ICount = (Integer) req.getAttribute(REQ_ATTR_COUNT);
        // Decrementing with no count, or at zero, means a dec without a matching inc.
        if (ICount == null || ICount.intValue() == 0)
            {
            throw new IllegalStateException("Illegal reference count");
            }
        ICount = makeInteger(ICount.intValue() - 1);
        req.setAttribute(REQ_ATTR_COUNT, ICount);
        return ICount.intValue();
        }


    // ----- Object methods -------------------------------------------------

    /**
    * Returns a String representation of this RequestContext object.
    *
    * @return a String representation of this object
    */
    public String toString()
        {
        return "RequestContext\n"
             + indentString(getDescription(), "  ");
        }

    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer();
        sb.append("SessionHelper")
          .append(getSessionHelper() == null ? "==" : "!=")
          .append("null")
          .append("\nServletRequest=")
          .append(indentString(String.valueOf(getServletRequest()),
                  "  ", false))
          .append("\nServletResponse=")
          .append(indentString(String.valueOf(getServletResponse()),
                  "  ", false))
          .append("\nReferenceCount=")
          .append(getReferenceCount());
        return sb.toString();
        }

    protected ServletRequest unwrapServletRequest()
        {
        ServletRequest req = m_reqUnwrapped;
        if (req == null)
            {
            req = getSessionHelper().unwrapServletRequest(getServletRequest());
            }
        return req;
        }


    // ----- constants ------------------------------------------------------

    /**
    * The request attribute that holds the reference count.
    */
    private static final String REQ_ATTR_COUNT = "coherence-count";


    // ----- data members --------------------------------------------------

    /**
    * The SessionHelper.
    */
    private SessionHelper m_helper;

    /**
    * The ServletRequest.
    */
    private ServletRequest m_req;

    /**
    * The ServletResponse.
    */
    private ServletResponse m_res;

    /**
    * Transient reference to the unwrapped ServletRequest.
    */
    private transient ServletRequest m_reqUnwrapped;
    }
