package com.tangosol.coherence.servlet;

import javax.servlet.http.HttpSession;

/**
 * A session collection whose models keep all their attributes in one serialized block.
 */
public class MonolithicHttpSessionCollection
        extends AbstractHttpSessionCollection
    {
    public String toString()
        {
        return "MonolithicHttpSessionCollection\n"
             + indentString(getDescription(), "  ");
        }

    protected AbstractHttpSessionModel instantiateModel(HttpSession session, String sId)
        {
        return new MonolithicHttpSessionModel(this, session, sId);
        }
    }
