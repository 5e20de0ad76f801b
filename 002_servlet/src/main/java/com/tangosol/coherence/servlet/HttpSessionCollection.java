package com.tangosol.coherence.servlet;

import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

/**
 * The collection of session models for one application. create() must stay cheap, because the
 * application server may never bind the model it returns. postCreate() must finish for a session
 * before its model is handed to other threads that call get, enter and similar methods. Each
 * successful enter() is expected to be balanced by an exit() for the same id, which releases what
 * enter() acquired. The id iterators return snapshots that may be stale and have no defined order.
 * flush() is only required when "memberLockingEnforced" is false; without it, servlet changes may
 * not become visible across the cluster. Listeners are notified only after a successful create,
 * destroy or attribute change. AttributeScopeController maps names both ways between local and
 * qualified forms, so extractAttributeName(qualifyAttributeName(n)) is expected to give back n.
 */
public interface HttpSessionCollection
    {
    /**
    * Instantiate and return a new HttpSessionModel for the passed in
    * HttpSession.<p>
    *
    * Implementations should perform no significant work in this method
    * (primarily by deferring the majority of the work to the
    * <code>onBind</code> method in HttpSessionModel); the implementation
    * must assume that the returned object will *not* be bound by the
    * application server.
    *
    * @param session  the HttpSession to which the model binds
    *
    * @return a new HttpSessionModel
    */
    public HttpSessionModel create(HttpSession session);

    /**
    * Finish instantiating and loading a HttpSessionModel that has
    * previously (synchronously) been created by the <code>create</code>
    * method.<p>
    *
    * The implementation must ensure that this method and any necessary
    * model.configure() call this method have successfully executed
    * before it starts making these models available to other threads that
    * call any of the read/write methods (get, enter, etc.).
    *
    * @param session  an HttpSession for which a model has previously
    *        been created
    */
    public void postCreate(HttpSession session);

    /**
    * Determine if there is a session with the specified id.
    *
    * @param sId  the id of the session
    *
    * @return true iff a session with the specified id is currently established
    */
    public boolean isExistent(String sId);

    /**
    * Remove the session with the specified id.
    *
    * @param sId  the id of the session
    */
    public void destroy(String sId);

    /**
    * Enter a session state that can be modified.
    *
    * @param sId  the id of the session
    * @param fWait  if <tt>true</tt>, then spin until the session is
    *               available; if <tt>false</tt>, then simply return
    *               whether or not the session has been entered
    *
    * @return true iff the session is entered
    */
    public boolean enter(String sId, boolean fWait);

    /**
    * Determine if a session is currently owned by this JVM.
    *
    * @param sId  the id of the session
    *
    * @return true iff the session is currently owned by this JVM
    */
    public boolean isOwned(String sId);

    /**
    * Exit a session state that had been modified or was used for
    * updates, releasing any owned resources.
    *
    * @param sId  the id of the session that is being exited
    */
    public void exit(String sId);

    /**
    * Activate the session with the specified id for the passed HttpSession.
    *
    * @param sId   the id of the session
    * @param sess  the HttpSession
    */
    public void activate(String sId, HttpSession sess);

    /**
    * Determine if the *first* call to the Servlet API will trigger a
    * reactivation of the necessary state to back the specified session.
    * Depending on the implementation policy (and whether or not the state is
    * cluster safe), if the session is dormant, it must be re-activated before
    * it was used or queried by the Servlet API.  Some implementations may
    * also consider all sessions owned by other members to be dormant.
    *
    * @param sId  the HttpSession id to test
    *
    * @return true if the session is active
    */
    public boolean isActive(String sId);

    /**
    * Request that the necessary state backing the specified session be cluster
    * safe, or migrated to storage (as applicable).  Depending on the
    * implementation policy and whether or not the state is cluster safe, this
    * may be ignored.  When the method returns, the session may not be in a
    * consistent state.
    *
    * @param sId  the HttpSession id to shutdown
    */
    public void passivate(String sId);

    /**
    * Provide an iterator of all of the HttpSession ids of all of the
    * currently active sessions.  The iterator order is not specified and the
    * contents may become stale.
    *
    * @return an Iterator of String HttpSession ids
    */
    public Iterator iterateIds();

    /**
    * Provide an iterator of all of the HttpSession ids of all of the
    * currently active sessions by this JVM. The iterator order is not
    * specified and the contents may become stale.
    *
    * @return an Iterator of String HttpSession ids
    */
    public Iterator iterateLocalIds();

    /**
     * Retrieve the model for the HttpSession with the specified id.
     *
     * @param sId  the HttpSession id
     *
     * @return the HttpSessionModel for the specified id
     */
    public HttpSessionModel get(String sId);

    /**
    * Forcefully synchronize any outstanding changes made to the backing
    * servlet state storage mechanism (most commonly a cluster-safe memory
    * service such as a partitioned cache) relative to the identified session.
    *
    * Use of this method is only required when the service is configured
    * with the "memberLockingEnforced" set to false. In this case, the
    * client must call the HttpSessionCollection's flush method to ensure
    * that changes made by servlets to the session are made visible
    * throughout the cluster.
    *
    * @param sId  the HttpSession id for the session to flush
    */
    public void flush(String sId);

    /**
    * Register an HttpSessionListener that will be notified after any
    * subsequent successful create or destroy operation.
    *
    * @param l  an HttpSessionListener
    */
    public void addHttpSessionListener(HttpSessionListener l);

    /**
    * Unregister an HttpSessionListener that was previously registered by the
    * caller.
    *
    * @param l  an HttpSessionListener that had previously been registered
    */
    public void removeHttpSessionListener(HttpSessionListener l);

    /**
    * Register an HttpSessionAttributeListener that will be notified after any
    * subsequent successful attribute modification operation.
    *
    * @param l  an HttpSessionAttributeListener
    */
    public void addHttpSessionAttributeListener(HttpSessionAttributeListener l);

    /**
    * Unregister an HttpSessionAttributeListener that was previously
    * registered by the caller.
    *
    * @param l  an HttpSessionAttributeListener that had previously been
    *           registered
    */
    public void removeHttpSessionAttributeListener(HttpSessionAttributeListener l);

    /**
    * Shutdown the collection of sessions, terminating any necessary resources
    * and background threads.
    */
    public void shutdown();


    // ----- inner interface: AttributeScopeController --------------------

    /**
    * An interface that provides a pluggable mechanism for controlling the
    * scope of session attributes.
    */
    public static interface AttributeScopeController
        {
        /**
        * Initialize the AttributeScopeController with the context name which
        * owns this instance.
        *
        * @param sAppName  the application (context) name
        */
        public void init(String sAppName);

        /**
        * Qualify the provided attribute name with the application name and/or
        * the attribute prefix.
        *
        * @param sName  the local application name being qualified
        *
        * @return a globally qualified attribute name
        */
        public String qualifyAttributeName(String sName);

        /**
        * Extract the local application attribute name from the provided
        * globally qualified name.
        *
        * @param sName  the globally qualified attribute name
        *
        * @return the application name qualified attribute name
        */
        public String extractAttributeName(String sName);
        }


    // ----- inner interface: SessionDistributionController -----------------

    /**
    * An interface that provides a pluggable mechanism for controlling
    * the distribution of sessions and session attributes.
    */
    public static interface SessionDistributionController
        {
        /**
        * Initialize the SessionDistributionController with the
        * HttpSessionCollection which owns this instance.
        *
        * @param coll  the HttpSessionCollection
        */
        public void init(HttpSessionCollection coll);

        /**
        * Determine whether or not the specified session should be distributed,
        * which is to say be a session for which all state --including all
        * session attributes-- is replicated to all servers.
        *
        * @param sess  the HttpSessionModel
        *
        * @return true if the session is to be distributed
        */
        public boolean isSessionDistributed(HttpSessionModel sess);

        /**
        * Determine whether or not a session attribute of the specified name
        * should be distributed, which is to say be an attribute for which
        * state is replicated to all servers.
        *
        * @param sess  the HttpSessionModel
        * @param sName the session attribute name
        *
        * @return true if the session attribute is to be distributed
        */
        public boolean isSessionAttributeDistributed(HttpSessionModel sess,
            String sName);
        }
    }
