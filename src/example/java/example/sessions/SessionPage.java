package example.sessions;

import com.tangosol.coherence.servlet.api23.JspServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The example's page, written as a compiled JSP page would be. Parameter op: set (name,
 * value), big (name, size: a value of that many characters), remove (name), max (value),
 * invalidate, ctx (name, value: a context attribute), peek (no new session), hold (value: ms
 * to keep the session in use); then it shows the session.
 */
public class SessionPage
        extends JspServlet
    {
    public void _jspService(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
        {
        String sOp    = req.getParameter("op");
        String sName  = req.getParameter("name");
        String sValue = req.getParameter("value");
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();

        // a request wrapped by the session layer answers this attribute name with itself
        out.println("wrapped=" + "coherence-test".equals(req.getAttribute("coherence-test")));
        if ("ctx".equals(sOp))
            {
            getServletConfig().getServletContext().setAttribute(sName, sValue);
            }
        HttpSession session = req.getSession(!"peek".equals(sOp));
        if (session == null)
            {
            out.println("no session");
            return;
            }
        if ("set".equals(sOp))
            {
            session.setAttribute(sName, sValue);
            }
        else if ("big".equals(sOp))
            {
            session.setAttribute(sName, "x".repeat(Integer.parseInt(req.getParameter("size"))));
            }
        else if ("remove".equals(sOp))
            {
            session.removeAttribute(sName);
            }
        else if ("max".equals(sOp))
            {
            session.setMaxInactiveInterval(Integer.parseInt(sValue));
            }
        else if ("hold".equals(sOp))
            {
            System.out.println("Holding session " + session.getId() + " for " + sValue + " ms");
            try
                {
                Thread.sleep(Long.parseLong(sValue));
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();
                }
            }
        else if ("invalidate".equals(sOp))
            {
            String sId = session.getId();
            session.invalidate();
            out.println("invalidated " + sId);
            return;
            }

        out.println("id=" + session.getId());
        out.println("new=" + session.isNew());
        out.println("maxInactive=" + session.getMaxInactiveInterval());
        for (Enumeration enmr = session.getAttributeNames(); enmr.hasMoreElements(); )
            {
            String sAttr = (String) enmr.nextElement();
            out.println("attr " + sAttr + "=" + EventLog.show(session.getAttribute(sAttr)));
            }
        }
    }
