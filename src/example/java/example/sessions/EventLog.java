/*
 * Records every servlet context, request, session and session-attribute event as a string, both by
 * printing it and by appending it to a static list. Appends and copies share the class monitor,
 * and readers get a snapshot from events(). Context attributes are logged in full, while session
 * attribute values longer than 40 characters are logged as their length.
 */
package example.sessions;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The example's application listener (named by the "coherence-eventlisteners" context
 * parameter): logs every context, request, session and session attribute event, and keeps them.
 */
public class EventLog
        implements ServletContextListener, ServletContextAttributeListener, ServletRequestListener,
                   HttpSessionListener, HttpSessionAttributeListener
    {
    /**
     * The list is public, but log() and events() touch it only under the EventLog.class monitor.
     */
    public static final List EVENTS = new ArrayList();

    /**
     * A static synchronized method locks EventLog.class, the same monitor log() takes, so a copy
     * never sees a half-finished append.
     */
    public static synchronized List events()
        {
        // Returning a copy lets callers iterate without holding the lock while events keep
        // arriving.
        return new ArrayList(EVENTS);
        }

    protected static void log(String sEvent)
        {
        synchronized (EventLog.class)
            {
            EVENTS.add(sEvent);
            }
        // The print happens outside the lock, so a slow console does not hold up other threads
        // that are logging.
        System.out.println("EVENT " + sEvent);
        }

    protected static String show(Object o)
        {
        String s = String.valueOf(o);
        // For example, a 100-character value is shown as "100 chars", and a null value as "null".
        return s.length() > 40 ? s.length() + " chars" : s;
        }

    public void contextInitialized(ServletContextEvent evt)
        {
        log("contextInitialized " + evt.getServletContext().getServletContextName());
        }

    public void contextDestroyed(ServletContextEvent evt)
        {
        log("contextDestroyed " + evt.getServletContext().getServletContextName());
        }

    public void attributeAdded(ServletContextAttributeEvent evt)
        {
        log("contextAttributeAdded " + evt.getName() + "=" + evt.getValue());
        }

    public void attributeRemoved(ServletContextAttributeEvent evt)
        {
        log("contextAttributeRemoved " + evt.getName() + "=" + evt.getValue());
        }

    public void attributeReplaced(ServletContextAttributeEvent evt)
        {
        log("contextAttributeReplaced " + evt.getName() + "=" + evt.getValue());
        }

    public void requestInitialized(ServletRequestEvent evt)
        {
        // getParameter returns null when there is no "op", so such requests are logged as
        // "requestInitialized null".
        log("requestInitialized " + evt.getServletRequest().getParameter("op"));
        }

    public void requestDestroyed(ServletRequestEvent evt)
        {
        log("requestDestroyed " + evt.getServletRequest().getParameter("op"));
        }

    public void sessionCreated(HttpSessionEvent evt)
        {
        log("sessionCreated " + evt.getSession().getId());
        }

    public void sessionDestroyed(HttpSessionEvent evt)
        {
        log("sessionDestroyed " + evt.getSession().getId());
        }

    public void attributeAdded(HttpSessionBindingEvent evt)
        {
        log("attributeAdded " + evt.getName() + "=" + show(evt.getValue()));
        }

    public void attributeRemoved(HttpSessionBindingEvent evt)
        {
        // On a removal or a replacement, getValue gives the value that was removed or replaced,
        // not the new one.
        log("attributeRemoved " + evt.getName() + "=" + show(evt.getValue()));
        }

    public void attributeReplaced(HttpSessionBindingEvent evt)
        {
        log("attributeReplaced " + evt.getName() + "=" + show(evt.getValue()));
        }
    }
