/*
 * Gives typed HTTP access to a request context: SessionHelper.preService() builds one from the
 * wrapped request and the response (a UrlEncodingResponse when custom URL encoding is on), and
 * both getters cast back what the base class holds.
 */
package com.tangosol.coherence.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A RequestContext of an HTTP request and response.
 */
public class HttpRequestContext
        extends RequestContext
    {
    public HttpRequestContext(SessionHelper helper,
            HttpServletRequest req, HttpServletResponse res)
        {
        super(helper, req, res);
        }

    public HttpServletRequest getHttpServletRequest()
        {
        return (HttpServletRequest) getServletRequest();
        }

    public HttpServletResponse getHttpServletResponse()
        {
        return (HttpServletResponse) getServletResponse();
        }
    }
