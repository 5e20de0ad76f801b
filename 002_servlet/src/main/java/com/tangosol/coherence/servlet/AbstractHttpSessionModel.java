package com.tangosol.coherence.servlet;

import com.tangosol.io.WrapperDataOutputStream;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.net.internal.OptimisticBinaryPut;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.ChainedMap;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Listeners;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.WrapperException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.BufferOverflowException;
import java.util.ConcurrentModificationException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * The object model of a particular HttpSession. This can be used as a basis
 * for a custom implementation of a SessionProgrammingModel.
 *
 */
public abstract class AbstractHttpSessionModel
        extends Base
        implements HttpSessionModel, Externalizable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Default constructor (necessary for Externalizable support). Do NOT
    * create a new valid model from this constructor.
    */
    public AbstractHttpSessionModel()
        {
        }

    /**
    * Create an active model based on a new session
    *
    * @param collection  the collection to which this session model belongs
    * @param session  the HttpSession
    * @param sId  the session id to assign
    */
    public AbstractHttpSessionModel(AbstractHttpSessionCollection collection,
            HttpSession session, String sId)
        {
        // Creation and last-access times share one clock reading, so a new session starts with
        // zero idle time.
        long ldt = collection.getCurrentTime();

        m_session             = session;
        m_sId                 = sId;
        m_fNew                = true;
        m_fValid              = true;
        m_fModified           = true;
        // A new session starts local whenever the collection has a distribution controller;
        // flush() decides later whether it becomes distributed.
        m_fLocal              = collection.getDistributionController() != null;
        m_ldtCreationTime     = ldt;
        m_ldtLastAccessedTime = ldt;
        // Zero means the model has not been written yet; flush() sets the real time before the
        // first write.
        m_ldtLastFlushedTime  = 0L;
        m_cMaxInactiveSeconds = collection.getDefaultMaxInactiveInterval();

        setCollection(collection);
        }


    // ----- HttpSessionModel interface -------------------------------------

    /**
    * {@inheritDoc}
    */
    public Object getAttribute(String sName)
        {
        checkActive();

        // Holders are keyed by the qualified name, so lookup must qualify exactly as
        // setAttribute() does.
        sName = qualifyAttributeName(sName);

        AttributeHolder holder = (AttributeHolder) getAttributeMap().get(sName);
        // Fetching the value may mark the holder suspect, which makes the next flush() write the
        // model.
        return holder == null ? null : holder.getValue();
        }

    /**
    * {@inheritDoc}
    */
    public String[] getAttributeNameArray()
        {
        checkActive();

        // Map keys are qualified names. They are converted back to caller names, and names the
        // scope controller maps to null are dropped.
        String[] asName = (String[]) getAttributeMap().keySet().toArray(STRING_ARRAY);
        asName = extractAttributeNames(asName);

        return asName;
        }

    /**
    * {@inheritDoc}
    */
    public long getCreationTime()
        {
        checkValid();

        return m_ldtCreationTime;
        }

    /**
    * {@inheritDoc}
    */
    public String getId()
        {
        return m_sId;
        }

    /**
    * {@inheritDoc}
    */
    public long getLastAccessedTime()
        {
        checkValid();

        return m_ldtLastAccessedTime;
        }

    /**
    * {@inheritDoc}
    */
    public int getMaxInactiveInterval()
        {
        checkValid();

        return m_cMaxInactiveSeconds;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isExpired()
        {
        checkValid();

        int cMaxSeconds = getMaxInactiveInterval();
        if (cMaxSeconds < 0)
            {
            return false;
            }
        else
            {
            long ldtAccessed = getLastAccessedTime();
            // The long multiplier keeps seconds-to-milliseconds from overflowing int. Example:
            // last accessed at 1000 ms with a 60 s limit gives an expiry of 61000 ms.
            long ldtExpires  = ldtAccessed + cMaxSeconds * 1000L;
            long ldtCurrent  = getCollection().getCurrentTime();

            // Strictly less than: at exactly the expiry instant the session still counts as live.
            return ldtExpires < ldtCurrent;
            }
        }

    /**
    * Whether the session has expired at the given time; unlike isExpired(), this also answers
    * for a model that no collection holds (as the reaper reads it from the session cache).
    */
    protected boolean isExpiredInternal(long ldtCurrent)
        {
        return m_cMaxInactiveSeconds >= 0
            && m_ldtLastAccessedTime + m_cMaxInactiveSeconds * 1000L < ldtCurrent;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isNew()
        {
        checkValid();

        return m_fNew;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isUsable()
        {
        // Checks only the collection back-pointer, which discard() clears.
        return m_collection != null;
        }

    /**
    * {@inheritDoc}
    */
    public boolean isValid()
        {
        // at this point we should be usable; that is an ugly side-effect of a
        // model relying on a back-pointer to the collection, since the
        // collection can throw it away for whatever reason
        checkUsable();

        // An orphaned model throws from checkUsable() above rather than answering false.
        return m_fValid;
        }

    /**
    * {@inheritDoc}
    */
    public synchronized void removeAttribute(String sName)
        {
        checkActive();

        sName = qualifyAttributeName(sName);

        // The holder leaves the map before unbind() fires events, so listeners no longer see the
        // attribute.
        AttributeHolder holder = (AttributeHolder) getAttributeMap().remove(sName);
        if (holder != null)
            {
            try
                {
                // unbind() always calls onUnbound(false) on the holder, even when an event fails.
                unbind(holder);
                }
            finally
                {
                // at this point we know that the session is modified; we could set
                // the value to modified later, but not earlier (it would prematurely
                // cause the model to be serialized and pushed out to the back cache
                // if it was originally set to unmodified)
                setModified(true);
                }
            }
        }

    /**
    * {@inheritDoc}
    */
    public synchronized void sessionReturned()
        {
        checkValid();

        // Does not mark the model modified.
        m_fNew = false;
        }

    /**
    * {@inheritDoc}
    */
    public synchronized void setAttribute(String sName, Object oValue)
        {
        checkActive();
        // A null value is never stored; bind() treats a null value as having no new value.
        azzert(oValue != null);

        // A value that is not Serializable is accepted only when local attributes are allowed.
        if (!getCollection().isAllowLocalAttributes() && !(oValue instanceof Serializable))
            {
            throw new IllegalArgumentException(
                    "session attribute for name " + '\"' + sName + '\"' +
                    " does not implement Serializable; class:\n" + toString(oValue.getClass()));
            }

        sName = qualifyAttributeName(sName);

        Map mapAttr = getAttributeMap();

        // replaced holder (if any)
        AttributeHolder holderOrig = (AttributeHolder) mapAttr.get(sName);

        // set new holder
        AttributeHolder holderNew = instantiateAttributeHolder(sName, oValue);
        // A replacing holder inherits the old holder's locality, so the chained map keeps it in
        // the same backing map.
        if (holderOrig != null)
            {
            holderNew.setLocal(holderOrig.isLocal());
            }
        // The new holder is in the map before events fire, so listeners reading the attribute see
        // the new value.
        mapAttr.put(sName, holderNew);

        try
            {
            // fire events, generating orig and new holder bindings if necessary
            // including potentially implicitly-deserializing the original
            // attribute value
            bind(holderOrig, holderNew);
            }
        finally
            {
            // at this point we know that the session is modified; we could set
            // the value to modified later, but not earlier (it would prematurely
            // cause the model to be serialized and pushed out to the back cache
            // if it was originally set to unmodified)
            setModified(true);
            }
        }

    /**
    * {@inheritDoc}
    */
    public synchronized void setMaxInactiveInterval(int cSeconds)
        {
        checkValid();

        // Any int is stored; a negative value disables expiry in isExpired().
        m_cMaxInactiveSeconds = cSeconds;
        setModified(true);
        }

    /**
    * {@inheritDoc}
    */
    public synchronized void touch()
        {
        checkValid();

        long ldtCurrentTime = getCollection().getCurrentTime();

        // periodically mark the model as modified so that it gets flushed
        // again and the stored copy does not expire while the session stays
        // in use
        if (!isModified() && ldtCurrentTime - getLastFlushedTime() >
            Math.max(10, getMaxInactiveInterval() / /*seconds*/60) * /*ms*/1000L)
            {
            // The refresh threshold is one sixtieth of the idle limit, but never under ten
            // seconds. An 1800 s limit gives 30 s (30000 ms) and a 300 s limit gives the 10 s
            // floor. A negative limit divides to 0 and also gets 10 s.
            setModified(true);
            }

        // Updated on every call, whether or not the model was just marked modified.
        setLastAccessedTime(ldtCurrentTime);
        }

    /**
    * {@inheritDoc}
    */
    public String toString()
        {
        return "AbstractHttpSessionModel" + '\n' +
            indentString(getDescription(), "  ");
        }


    // ----- accessors ------------------------------------------------------

    /**
    * Obtain the HttpSessionCollection to which this HttpSessionModel belongs.
    *
    * @return the HttpSessionCollection
    */
    protected AbstractHttpSessionCollection getCollection()
        {
        // Once the model is orphaned, this falls back to the shared static collection.
        // checkUsable() reads the field directly, so an orphaned model still fails usability
        // checks.
        AbstractHttpSessionCollection collection = m_collection;
        return collection == null
                ? AbstractHttpSessionCollection.getCollection() : collection;
        }

    /**
    * Set the HttpSessionCollection to which this HttpSessionModel belongs.
    *
    * @param collection  the HttpSessionCollection
    */
    protected void setCollection(AbstractHttpSessionCollection collection)
        {
        m_collection = collection;
        }

    /**
    * Obtain the session associated with this model, if active.
    *
    * @return the HttpSession
    */
    protected HttpSession getHttpSession()
        {
        // Null while the model is passivated.
        return m_session;
        }

    /**
    * Set the session id for this HttpSessionModel.
    *
    * @param sId  the session id
    */
    protected void setId(String sId)
        {
        m_sId = sId;
        }

    /**
    * Mark this model as valid or invalid.
    *
    * @param fValid  true iff the model is valid
    */
    protected void setValid(boolean fValid)
        {
        m_fValid = fValid;
        }

    /**
    * Return the version of the serialized session mapped into the back cache.
    *
    * @return the version of this session
    */
    protected int getVersion()
        {
        return m_nVersion;
        }

    /**
    * Set the version for the serialized session in the back cache.
    *
    * @param nVersion  the version of this session
    */
    protected void setVersion(int nVersion)
        {
        // Zero is accepted; flush() only stores the positive version returned by the optimistic
        // put.
        if (nVersion < 0)
            {
            throw new IllegalArgumentException();
            }

        m_nVersion = nVersion;
        }

    /**
    * Return true if this session is local only.
    *
    * @return true if the session is local
    */
    protected boolean isLocal()
        {
        return m_fLocal;
        }

    /**
    * Convert this session to a distributed session.
    */
    protected void makeDistributed()
        {
        // drop the cached attribute map so that it is rebuilt for the
        // distributed session
        if (isLocal())
            {
            m_mapAttributes = null;
            }

        // Cleared after the map is dropped, so the next getAttributeMap() call takes a distributed
        // branch.
        m_fLocal = false;
        }

    /**
    * Get the Attribute map for the session. The Map itself represents
    * the attribute (name, value) pairs; no other data is included. The Map is
    * NOT necessarily thread-safe.
    *
    * @return the Map of the session's attributes
    */
    protected Map getAttributeMap()
        {
        // Built once and cached; makeDistributed() and discard() reset the cache so the map is
        // rebuilt on next use.
        Map mapAttributes = m_mapAttributes;
        if (mapAttributes == null)
            {
            if (isLocal())
                {
                // A local model keeps every attribute in the local cache.
                mapAttributes = getLocalAttributeMap();
                }
            else if (getCollection().isAllowLocalAttributes())
                {
                // this is the only guaranteed solution if local attributes
                // are allowed but might not have been local when originally
                // added to the model, and since then the session became
                // distributed
                Map mapLocal   = getLocalAttributeMap();
                Map mapActual  = getActualAttributeMap();
                // The local map is passed first and the distributed map second; the put() override
                // below relies on that order.
                mapAttributes = new ChainedMap(mapLocal, mapActual)
                    {
                    public Object put(Object oKey, Object oValue)
                        {
                        // Removing first keeps each key in at most one of the two maps. Moving a
                        // holder between local and distributed storage is then a plain put().
                        Object oValueOld = remove(oKey);

                        AttributeHolder holder = (AttributeHolder) oValue;
                        // The holder's own locality picks the target map, so a holder's flag must
                        // be set before it is put.
                        Map             map    = holder.isLocal() ? m_mapFirst : m_mapSecond;
                        map        .put(oKey, oValue);

                        return oValueOld;
                        }
                    };
                }
            else
                {
                // local attributes are not allowed, so there must be no
                // distribution controller
                azzert(getCollection().getDistributionController() == null,
                        "distribution controller must enforce the local attributes support");
                mapAttributes = getActualAttributeMap();
                }

            m_mapAttributes = mapAttributes;
            }

        return mapAttributes;
        }

    /**
    * Returns the actual map of normal attributes.
    *
    * @return a map
    */
    protected Map getActualAttributeMap()
        {
        return m_mapAttributesActual;
        }

    /**
    * Returns the actual map of local attributes.
    *
    * @return a map
    */
    protected Map getLocalAttributeMap()
        {
        Map mapLocal = m_mapAttributesLocal;
        // Obtained once per model and kept; discard() drops the reference.
        if (mapLocal == null)
            {
            // ask the collection to create (or obtain) the local cache
            m_mapAttributesLocal = mapLocal = getCollection().ensureLocalAttributesCache(getId());
            }

        return mapLocal;
        }

    /**
    * Return true iff this session is currently active.
    *
    * @return true iff there is an HttpSession associated with this model
    */
    protected boolean isActive()
        {
        return getHttpSession() != null;
        }

    /**
    * Check if this session model has any "activatable" attributes; that is,
    * it contains instances of HttpSessionActivationListener.
    *
    * @return true iff the model client stores attributes necessitating events
    *         for HttpSessionActivationListener
    */
    protected boolean isActivatableAttributes()
        {
        return m_fActivateAttributes;
        }

    /**
    * Set the flag that indicates whether or not this session model has any
    * "activatable" attributes; that is, it contains instances of
    * HttpSessionActivationListener.
    *
    * @param fActivatable  true iff this session model has any "activatable"
    *                      attributes
    */
    protected void setActivatableAttributes(boolean fActivatable)
        {
        m_fActivateAttributes = fActivatable;
        }

    /**
    * Activates this HttpSessionModel.
    * Fires HttpSessionActivationListener events if necessary.
    *
    * @param session  the HttpSession to use
    */
    protected synchronized void activate(HttpSession session)
        {
        // Has no effect on an already active model, so activation events fire at most once per
        // activation.
        if (!isActive())
            {
            RuntimeException eUnhandled   = null;
            Map              mapAttributes = getAttributeMap();

            // The flag lets a model with no activation listeners skip walking its attributes.
            if (isActivatableAttributes() && !mapAttributes.isEmpty())
                {
                boolean           fAnyListeners = false;
                HttpSessionEvent  evt           = null;
                for (Iterator iter = mapAttributes.values().iterator(); iter.hasNext(); )
                    {
                    AttributeHolder holder = (AttributeHolder) iter.next();
                    if (holder.isActivationListener())
                        {
                        Object oValue;
                        try
                            {
                            // The fetch is guarded because it may throw WrapperException. In
                            // lenient mode that attribute is skipped and does not count as a
                            // listener.
                            oValue = holder.getValue();
                            }
                        catch (WrapperException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e, "sessionDidActivate(" + getId() + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                // In strict mode the first failure stops the walk; the remaining
                                // listeners get no event.
                                break;
                                }

                            continue;
                            }

                        // Counted only for values that were actually fetched, so the recomputed
                        // flag reflects reachable listeners.
                        fAnyListeners = true;

                        if (evt == null)
                            {
                            // The event uses the incoming session, because m_session is set only
                            // after the loop.
                            evt = new HttpSessionEvent(session);
                            }

                        try
                            {
                            ((HttpSessionActivationListener) oValue).sessionDidActivate(evt);
                            }
                        catch (com.tangosol.run.component.EventDeathException e)
                            {
                            }
                        catch (RuntimeException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e, "sessionDidActivate(" + getId() + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                break;
                                }
                            }
                        }
                    }

                // only update the flag if all of the attributes were examined
                if (eUnhandled == null)
                    {
                    setActivatableAttributes(fAnyListeners);
                    }
                }

            // The session is attached even when a strict-mode failure is rethrown below, so the
            // model ends up active either way.
            m_session = session;

            if (eUnhandled != null)
                {
                throw eUnhandled;
                }
            }
        }

    /**
    * Passivates this HttpSessionModel.
    * Fires HttpSessionActivationListener events if necessary.
    */
    protected synchronized void passivate()
        {
        if (isActive())
            {
            RuntimeException eUnhandled   = null;
            Map              mapAttributes = getAttributeMap();

            if (isActivatableAttributes() && !mapAttributes.isEmpty())
                {
                boolean           fAnyListeners = false;
                HttpSessionEvent  evt           = null;
                for (Iterator iter = mapAttributes.values().iterator(); iter.hasNext(); )
                    {
                    AttributeHolder holder = (AttributeHolder) iter.next();
                    if (holder.isActivationListener())
                        {
                        Object oValue;
                        try
                            {
                            oValue = holder.getValue();
                            }
                        catch (WrapperException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e, "sessionWillPassivate(" + getId() + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                break;
                                }

                            continue;
                            }

                        fAnyListeners = true;

                        if (evt == null)
                            {
                            // m_session is still set at this point; it is cleared only after all
                            // events have been fired.
                            evt = new HttpSessionEvent(getHttpSession());
                            }

                        try
                            {
                            ((HttpSessionActivationListener) oValue).sessionWillPassivate(evt);
                            }
                        catch (com.tangosol.run.component.EventDeathException e)
                            {
                            }
                        catch (RuntimeException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e, "sessionWillPassivate(" + getId() + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                break;
                                }
                            }
                        }

                    // if the attribute should not be preserved, then unbind
                    // so that binding events are still fired if necessary
                    if (holder.isBindingListener() && holder.isLocal())
                        {
                        // The holder is not removed from the map; only the unbind events and
                        // onUnbound(false) run. This is reached for every holder visited, not only
                        // activation listeners, but only when the activatable flag is set and no
                        // strict-mode failure stopped the loop.
                        unbind(holder);
                        }
                    }

                // only update the flag if all of the attributes were examined
                if (eUnhandled == null)
                    {
                    setActivatableAttributes(fAnyListeners);
                    }
                }

            // Cleared even when a strict-mode failure is rethrown below.
            m_session = null;

            if (eUnhandled != null)
                {
                throw eUnhandled;
                }
            }
        }

    /**
    * Lazily calculate the binding of the specified holders, generating
    * HttpSessionBindingListener and HttpSessionAttributeListener events
    * including deserializing the original value of the attribute if
    * necessary.
    *
    * @param holderOrig  the original holder
    * @param holderNew   the new holder
    */
    protected synchronized void bind(AttributeHolder holderOrig, AttributeHolder holderNew)
        {
        // Becomes false only when the identical non-null instance is set again. It decides whether
        // onUnbound/onBound run in the finally block.
        boolean fModified = true;
        try
            {
            Listeners listeners = getCollection().getHttpSessionAttributeListeners();

            boolean fListeners    = !listeners.isEmpty();
            // Values are fetched only if someone will receive an event: attribute listeners are
            // registered, or the value itself is a binding listener. Otherwise both stay null and
            // no event fires.
            boolean fOldListeners = fListeners || (holderOrig != null && holderOrig.isBindingListener());
            boolean fNewListeners = fListeners || holderNew.isBindingListener();
            if (holderNew.isActivationListener())
                {
                // don't clear otherwise, for that special case just remove
                // the attribute
                setActivatableAttributes(true);
                }

            String sName     = holderNew.getName();
            Object oOrig     = null;
            Object oValue    = null;

            // Events carry the caller's attribute name, not the qualified map key.
            sName = extractAttributeName(sName);

            // get the original attribute value; this call may cause lazy
            // deserialization of the attribute value
            if (fOldListeners && holderOrig != null)
                {
                try
                    {
                    oOrig = holderOrig.getValue();
                    }
                catch (WrapperException e)
                    {
                    // only deserialization failures are tolerated, and only
                    // in lenient mode
                    if (!(e.getOriginalException() instanceof IOException)
                            || getCollection().isStrict())
                        {
                        throw e;
                        }

                    StringBuffer sb = new StringBuffer();
                    sb.append("While unbinding the \"")
                      .append(sName)
                      .append("\" attribute for session \"")
                      .append(getId())
                      .append("\" an exception was encountered while deserializing:\n")
                      .append(getStackTrace(e.getOriginalException()))
                      .append("\n(The bind() method has logged the exception ")
                      .append("and is continuing.)");
                    // In lenient mode a failed old value leaves oOrig null. The change is then
                    // reported to attribute listeners as attributeAdded rather than
                    // attributeReplaced.
                    CacheFactory.log(sb.toString(), 4);
                    }
                }

            // get the new attribute value; this call may cause lazy
            // deserialization of the attribute value
            if (fNewListeners)
                {
                try
                    {
                    oValue = holderNew.getValue();
                    }
                catch (WrapperException e)
                    {
                    // only deserialization failures are tolerated, and only
                    // in lenient mode
                    if (!(e.getOriginalException() instanceof IOException)
                            || getCollection().isStrict())
                        {
                        throw e;
                        }

                    StringBuffer sb = new StringBuffer();
                    sb.append("While binding the \"")
                      .append(sName)
                      .append("\" attribute to session \"")
                      .append(getId())
                      .append("\" an exception was encountered while deserializing:\n")
                      .append(getStackTrace(e.getOriginalException()))
                      .append("\n(The bind() method has logged the exception ")
                      .append("and is continuing.)");
                    CacheFactory.log(sb.toString(), 4);
                    }
                }

            // if the value is the same, any binding is redundant
            if (oValue != null && oValue == oOrig)
                {
                fModified = false;
                }

            RuntimeException eUnhandled = null;
            fire:
            if (oValue != oOrig)
                {
                // The old value is unbound before the new one is bound.
                HttpSessionBindingEvent evtOldValue  = null;
                if (oOrig instanceof HttpSessionBindingListener)
                    {
                    evtOldValue = new HttpSessionBindingEvent(getHttpSession(), sName, oOrig);
                    try
                        {
                        ((HttpSessionBindingListener) oOrig).valueUnbound(evtOldValue);
                        }
                    catch (com.tangosol.run.component.EventDeathException e)
                        {
                        }
                    catch (RuntimeException e)
                        {
                        boolean fStrict = getCollection().isStrict();
                        SessionHelper.logEventException(e,
                            "HttpSessionBindingListener.valueUnbound(" + getId() + ", " + sName + ')', !fStrict);
                        if (fStrict)
                            {
                            eUnhandled = e;
                            // break fire skips all remaining events but still runs the finally
                            // block.
                            break fire;
                            }
                        }
                    }

                HttpSessionBindingEvent evtNewValue = null;
                if (oValue instanceof HttpSessionBindingListener)
                    {
                    evtNewValue = new HttpSessionBindingEvent(getHttpSession(), sName, oValue);
                    try
                        {
                        ((HttpSessionBindingListener) oValue).valueBound(evtNewValue);
                        }
                    catch (com.tangosol.run.component.EventDeathException e)
                        {
                        // it's all over, we can stop now!
                        return;
                        }
                    catch (RuntimeException e)
                        {
                        boolean fStrict = getCollection().isStrict();
                        SessionHelper.logEventException(e,
                            "HttpSessionBindingListener.valueBound(" + getId() + ", " + sName + ')', !fStrict);
                        if (fStrict)
                            {
                            eUnhandled = e;
                            break fire;
                            }
                        }
                    }

                // attributeAdded is fired when there was no old value, and attributeReplaced
                // otherwise. The replaced event carries the old value, as the Servlet API
                // specifies.
                if (fListeners)
                    {
                    // firing events depends on if the attribute was added or
                    // replaced
                    boolean fAdded = oOrig == null;
                    String  sAction;
                    HttpSessionBindingEvent evt;
                    if (fAdded)
                        {
                        sAction = "attributeAdded";
                        evt = (evtNewValue == null ?
                                new HttpSessionBindingEvent(getHttpSession(), sName, oValue) : evtNewValue);
                        }
                    else
                        {
                        sAction = "attributeReplaced";
                        evt = (evtOldValue == null ?
                                new HttpSessionBindingEvent(getHttpSession(), sName, oOrig)  : evtOldValue);
                        }

                    // trigger any binding events
                    EventListener[] alisteners = listeners.listeners();
                    // Attribute listeners are notified in registration order here; unbind() walks
                    // them in reverse.
                    for (int i = 0, c = alisteners.length; i < c; i++)
                        {
                        HttpSessionAttributeListener listener = (HttpSessionAttributeListener) alisteners[i];
                        try
                            {
                            if (fAdded)
                                {
                                listener.attributeAdded(evt);
                                }
                            else
                                {
                                listener.attributeReplaced(evt);
                                }
                            }
                        catch (com.tangosol.run.component.EventDeathException e)
                            {
                            // it's all over, we can stop now!
                            break;
                            }
                        catch (RuntimeException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e, "HttpSessionAttributeListener" +
                                '.' + sAction + '(' + getId() + ", " + sName + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                break;
                                }
                            }
                        }
                    }
                }

            if (eUnhandled != null)
                {
                throw eUnhandled;
                }
            }
        finally
            {
            // Runs even when an event throws or EventDeathException returns early, so holder
            // bookkeeping always follows the map contents. It is skipped only when the same
            // instance was set again.
            if (fModified)
                {
                // binding event: unbind the old holder
                if (holderOrig != null)
                    {
                    holderOrig.onUnbound(true);
                    }

                // binding event: bind the new holder
                holderNew.onBound(holderOrig);
                }
            }
        }


    /**
    * Lazily calculate the unbinding of the specified holder, generating
    * HttpSessionBindingListener and HttpSessionAttributeListener events
    * including deserializing the current value of the attribute if necessary.
    *
    * @param holder  the holder to unbind
    */
    protected synchronized void unbind(AttributeHolder holder)
        {
        try
            {
            Listeners listeners = getCollection().getHttpSessionAttributeListeners();
            boolean   fListeners    = !listeners.isEmpty();

            // Without a binding-listener value or attribute listeners, the value is never fetched,
            // so removal causes no deserialization.
            if (holder.isBindingListener() || fListeners)
                {
                String sName = holder.getName();
                sName = extractAttributeName(sName);

                Object oValue = null;
                try
                    {
                    oValue = holder.getValue();
                    }
                catch (WrapperException e)
                    {
                    // only deserialization failures are tolerated, and only
                    // in lenient mode
                    if (!(e.getOriginalException() instanceof IOException)
                            || getCollection().isStrict())
                        {
                        throw e;
                        }

                    StringBuffer sb = new StringBuffer();
                    sb.append("While unbinding the \"")
                      .append(sName)
                      .append("\" attribute from session \"")
                      .append(getId())
                      .append("\" an exception was encountered while deserializing:\n")
                      .append(getStackTrace(e.getOriginalException()))
                      .append("\n(The unbind() method has logged the exception ")
                      .append("and is continuing.)");
                    CacheFactory.log(sb.toString(), 4);
                    }

                RuntimeException eUnhandled = null;
                fire:
                if (oValue != null)
                    {
                    // generate binding events
                    HttpSessionBindingEvent evt = null;
                    if (oValue instanceof HttpSessionBindingListener)
                        {
                        evt = new HttpSessionBindingEvent(getHttpSession(), sName, oValue);
                        try
                            {
                            ((HttpSessionBindingListener) oValue).valueUnbound(evt);
                            }
                        catch (com.tangosol.run.component.EventDeathException e)
                            {
                            // it's all over, we can stop now!
                            return;
                            }
                        catch (RuntimeException e)
                            {
                            boolean fStrict = getCollection().isStrict();
                            SessionHelper.logEventException(e,
                                "HttpSessionBindingListener.valueUnbound(" + getId() + ", " + sName + ')', !fStrict);
                            if (fStrict)
                                {
                                eUnhandled = e;
                                break fire;
                                }
                            }
                        }

                    // trigger any attribute listener events
                    if (fListeners)
                        {
                        if (evt == null)
                            {
                            evt = new HttpSessionBindingEvent(getHttpSession(), sName, oValue);
                            }

                        EventListener[] aoListener = listeners.listeners();
                        // Attribute listeners are notified in reverse registration order.
                        for (int i = aoListener.length - 1; i >= 0; --i)
                            {
                            try
                                {
                                ((HttpSessionAttributeListener) aoListener[i]).attributeRemoved(evt);
                                }
                            catch (com.tangosol.run.component.EventDeathException e)
                                {
                                // it's all over, we can stop now!
                                break;
                                }
                            catch (RuntimeException e)
                                {
                                boolean fStrict = getCollection().isStrict();
                                SessionHelper.logEventException(e, "HttpSessionAttributeListener.attributeRemoved(" +
                                    getId() + ", " + sName + ')', !fStrict);
                                if (fStrict)
                                    {
                                    eUnhandled = e;
                                    break;
                                    }
                                }
                            }
                        }
                    }

                if (eUnhandled != null)
                    {
                    throw eUnhandled;
                    }
                }
            }
        finally
            {
            // Always runs, including after an EventDeathException return or a rethrown strict-mode
            // failure.
            holder.onUnbound(false); // removal
            }
        }

    /**
    * Lazily calculate the unbinding of all of the model's attributes,
    * generating HttpSessionBindingListener and HttpSessionAttributeListener
    * events including deserializing the current value of each attribute if
    * necessary. The attributes are removed from the model; the first
    * exception encountered (if any) is rethrown once all attempts are done.
    */
    protected synchronized void unbind()
        {
        RuntimeException eFirst    = null;
        Map              mapAttr   = getAttributeMap();
        // One more pass than there are attributes bounds the retries while listeners keep changing
        // the map. If the passes run out, attributes that listeners added stay in the map.
        int              cTries    = mapAttr.size() + 1;
        while (!mapAttr.isEmpty() && cTries-- > 0)
            {
            try
                {
                for (Iterator iterAttr = mapAttr.entrySet().iterator(); iterAttr.hasNext(); )
                    {
                    Map.Entry       entry  = (Map.Entry) iterAttr.next();
                    AttributeHolder holder = (AttributeHolder) entry.getValue();
                    // Removed before its events fire, so a listener looking the attribute up no
                    // longer finds it.
                    iterAttr.remove();
                    unbind(holder);
                    }
                }
            catch (ConcurrentModificationException e)
                {
                // a listener changed the attributes; try again
                }
            catch (RuntimeException e)
                {
                // Only the first failure is kept; later ones are dropped. The loop continues with
                // a fresh iterator, and the entry whose unbind failed has already been removed.
                if (eFirst == null)
                    {
                    eFirst = e;
                    }
                }
            }

        if (eFirst != null)
            {
            throw eFirst;
            }
        }

    /**
    * For the given attribute, log a message indicating that a particular
    * class of object has failed its attempt to be serialized, including the
    * attribute value's toString() where possible. The information is logged
    * at most once per Java class of object.
    *
    * @param holder  the AttributeHolder for the attribute that failed
    * @param e       the exception that occurred during serialization
    *
    * @see #writeAttributes(DataOutput)
    */
    protected void logAttributeSerializationFailure(AttributeHolder holder, Throwable e)
        {
        Object o = holder.getInternalValue();
        if (o != null)
            {
            // The set is static, so each class is reported once per JVM across all models; access
            // is guarded by locking the set itself.
            Set setFailedSerClassNames = s_setFailedSerClassNames;
            synchronized (setFailedSerClassNames)
                {
                String sClass = o.getClass().getName();
                // add() returns false for a class that was already reported, which suppresses the
                // message.
                if (setFailedSerClassNames.add(sClass))
                    {
                    String sName = extractAttributeName(holder.getName());
                    StringBuffer sb = new StringBuffer();
                    sb.append("Failed to serialize the ")
                      .append(sName)
                      .append(" attribute (of type \"")
                      .append(sClass)
                      .append("\") for session ")
                      .append(getId());

                    // the value description is skipped for buffer overflows
                    if (!(e instanceof BufferOverflowException))
                        {
                        try
                            {
                            // getValue() also refreshes the holder's suspect flag as a side
                            // effect.
                            String sValue = holder.getValue().toString();
                            if (sValue != null)
                                {
                                sb.append("\nThe unserializable attribute value toString(): \"")
                                  .append(indentString(sValue, "    ", false))
                                  .append('"');
                                }
                            }
                        catch (Throwable eIgnore)
                           {
                           // the value description is optional
                           }
                        }

                    sb.append(".\nThe following exception occurred during its serialization: ")
                      .append(e)
                      .append('\n')
                      .append(getStackTrace(e))
                      .append("\n(Future serialization exceptions for ")
                      .append("this class will not be reported.)");
                    CacheFactory.log(sb.toString(), 2);
                    }
                }
            }
        }

    /**
    * Disconnect this model from its collection and session, clear its
    * ownership and attribute maps, and turn it into an orphaned non-usable
    * model.
    */
    protected synchronized void discard()
        {
        // After this, checkUsable() fails for nearly every public call. The count and owner are
        // reset, so a later exit() does nothing.
        m_collection      = null;             // orphan
        m_session         = null;             // discard
        m_cRefs           = 0;                // clear owner
        m_threadOwner     = null;             // clear owner
        m_mapAttributes   = null;             // garbage
        m_mapAttributesLocal = null;          // garbage
        m_fValid          = false;            // make invalid
        }

    /**
    * Check if the session model is in a "modified" state. If the model has
    * modifications outstanding, then the machine "owning" the model is
    * responsible for flushing those modifications to the back cache.
    *
    * @return true iff the model has any modifications that have not yet been
    *         written to the back cache
    */
    protected boolean isModified()
        {
        return m_fModified;
        }

    /**
    * Explicitly set the "modified" flag of the session model.
    * Setting the flag to true indicates that the model has modifications that
    * have not yet been written to the back cache. The machine "owning" the
    * model is responsible for flushing those modifications to the back cache.
    * Setting the flag to false indicates that the model has no outstanding
    * modifications and therefore does not need to be flushed.
    *
    * @param fModified  the new state of the "modified" flag
    */
    protected void setModified(boolean fModified)
        {
        m_fModified = fModified;
        }

    /**
    * Explicitly set the "Last Accessed Time" value for the session model.
    * It is up to the Session Programming Model to decide whether the "Last
    * Accessed Time" value should influence the "modified" flag of the model.
    *
    * @param ldtLastAccessedTime  the new "Last Accessed Time"
    *
    * @see #setModified
    * @see #isModified
    */
    protected void setLastAccessedTime(long ldtLastAccessedTime)
        {
        m_ldtLastAccessedTime = ldtLastAccessedTime;
        }

    /**
    * Determine the "last flushed" time for this model.
    *
    * @return the time this model was last flushed to the back cache
    */
    protected long getLastFlushedTime()
        {
        return m_ldtLastFlushedTime;
        }

    /**
    * Set the "last flushed" time for this model.
    *
    * @param ldtLastFlushedTime  the time this model was last flushed to the
    *                            back cache
    */
    protected void setLastFlushedTime(long ldtLastFlushedTime)
        {
        m_ldtLastFlushedTime = ldtLastFlushedTime;
        }

    /**
    * Check if the session model is considered to "owned" by this thread.
    * If thread-locking is not enforced, this method returns true whenever
    * the model is owned by this server.
    *
    * @return true iff the requesting thread is the owner of the session
    * @see #enter()
    * @see #exit()
    */
    protected boolean isOwnedByThisThread()
        {
        if (!isOwnedByThisServer())
            {
            return false;
            }

        if (getCollection().isThreadLockingEnforced())
            {
            // Only the thread that made the first enter() call owns the model, until the count
            // drops back to zero.
            return m_threadOwner == Thread.currentThread();
            }

        // when thread-locking is not enforced, there is no thread owner
        return true;
        }

    /**
    * Determine if we consider this session as owned by this server.
    *
    * @return true iff we consider this session to be owned by this server
    */
    protected boolean isOwnedByThisServer()
        {
        // a referenced session is owned by this server
        if (getReferenceCount() > 0)
            {
            return true;
            }

        // a local session is only "owned" if it is stuck
        if (isLocal() && getCollection().isStuck(getId()))
            {
            return true;
            }

        return false;
        }

    /**
    * Return the current reference count for this session, which corresponds
    * to the number of times enter() has been invoked without a corresponding
    * exit() call.
    *
    * @return the current reference count
    */
    protected int getReferenceCount()
        {
        return m_cRefs;
        }

    /**
    * Register a "reference count" for this model. In the case that
    * thread-locking is enforced, the references may only come from a
    * single thread, which becomes the owner of the model.
    *
    * @see #exit
    * @see #isOwnedByThisServer
    * @see #isOwnedByThisThread
    */
    protected synchronized void enter()
        {
        if (getCollection().isThreadLockingEnforced())
            {
            Thread threadCurrent = Thread.currentThread();
            // A null owner means there are no outstanding references, so the count restarts at
            // one.
            if (m_threadOwner == null)
                {
                // reference from this thread is the first reference
                m_threadOwner = threadCurrent;
                m_cRefs = 1;
                }
            else
                {
                // thread ownership already established
                azzert(m_threadOwner == threadCurrent);
                // A second thread entering while another thread holds references fails this
                // assertion.
                ++m_cRefs;
                }
            }
        else
            {
            ++m_cRefs;
            }
        }

    /**
    * Unregister a "reference count" for this model. When the reference count
    * for this model goes to 0, the thread no longer "owns" this model.
    *
    * @see #enter
    * @see #isOwnedByThisServer
    * @see #isOwnedByThisThread
    */
    protected synchronized void exit()
        {
        int cRefs = m_cRefs;
        // Extra exit() calls are ignored rather than driving the count negative.
        if (cRefs > 0)
            {
            m_cRefs = --cRefs;
            if (cRefs == 0)
                {
                m_threadOwner = null;
                }
            }
        }

    /**
    * Flush any pending data.
    */
    protected synchronized void flush()
        {
        AbstractHttpSessionCollection collection = getCollection();

        String  sId    = getId();
        boolean fLocal = isLocal();

        // check if we need to make this session distributed
        if (fLocal)
            {
            HttpSessionCollection.SessionDistributionController controller = collection.getDistributionController();
            azzert(controller != null,
                    "local sessions are unsupported without a session distribution controller");

            // Checked before the passivation step below, so a session that becomes distributed
            // here is also passivated in this same flush. Its old copy is removed from the local
            // cache, and the cached attribute map is dropped.
            if (controller.isSessionDistributed(this))
                {
                // this model must transition from local to distributed
                fLocal = false;

                // remove the current version from the local cache
                AbstractHttpSessionCollection.removeBlind(collection.getLocalCache(), sId);

                // switch to distributed attributes
                makeDistributed();
                }
            }

        // a distributed session that is not stuck to this server is passivated
        if (!fLocal)
            {
            // A distributed session that is stuck to this server stays active. Any other
            // distributed session gets sessionWillPassivate and loses its HttpSession here.
            if (!collection.isStuck(sId))
                {
                passivate();
                }
            }

        // flush each attribute holder, remembering if any of them is suspect
        boolean fSuspect = false;
        for (Iterator iter = getAttributeMap().values().iterator(); iter.hasNext(); )
            {
            try
                {
                AttributeHolder holder = (AttributeHolder) iter.next();

                // remember if there are any suspect attribute holders; that
                // will require a flush even if no other modifications were made
                fSuspect |= holder.isSuspect();

                // Holder flush may put the holder back into the attribute map to move it between
                // the local and distributed maps. A holder whose flush throws is removed through
                // the iterator, so that attribute is dropped from the model rather than stopping
                // the write.
                holder.flush();
                }
            catch (Exception e)
                {
                // drop the attribute that could not be flushed
                iter.remove();
                }
            }

        // write the model to the back cache if it is modified, or if there
        // are any suspect attribute holders
        if (isModified() || fSuspect)
            {
            // determine the cache that this model belongs to
            NamedCache cache = fLocal ? collection.getLocalCache() : collection.getClusterCache();

            // Set before the write so the stored copy carries this flush time, which touch() later
            // compares against to decide when to re-mark the model modified.
            setLastFlushedTime(getCollection().getCurrentTime());
            try
                {
                // without per-member locking, a distributed model is written
                // with an optimistic, versioned put
                if (fLocal || collection.isMemberLockingEnforced())
                    {
                    // Local models, and collections that enforce member locking, overwrite the
                    // entry without any version check.
                    AbstractHttpSessionCollection.putBlind(cache, sId, this);
                    }
                else
                    {
                    // Serialized up front so the versioned put ships bytes. This runs
                    // writeExternal(), which itself clears the modified flag.
                    Binary binModel = ExternalizableHelper.toBinary(this,
                            collection.ensureSerializer());

                    // The entry processor compares the stored version with getVersion(); a
                    // positive result is the new stored version and becomes this model's version
                    // below. Example: we expect 3 but the cache holds 5, so the result is -5 and
                    // the message reports current version=5; a result of 0 is reported as N/A.
                    int nVersionCur = (Integer) cache.invoke(sId,
                            new OptimisticBinaryPut(binModel, getVersion()));
                    if (nVersionCur <= 0)
                        {
                        // the stored model does not have the expected version
                        throw new java.util.ConcurrentModificationException(
                            "expected version=" + getVersion() +
                            "; current version=" +
                            (nVersionCur == 0 ? "N/A" : String.valueOf(-nVersionCur)));
                        }

                    // remember the new model version
                    setVersion(nVersionCur);
                    }
                }
            finally
                {
                // Cleared even when the write throws, so a failed flush is not retried because of
                // the modified flag alone.
                setModified(false);
                }
            }
        }


    // ----- Externalizable interface ---------------------------------------

    /**
    * Restore the state of the session model from an ObjectInput.
    */
    public void readExternal(ObjectInput in)
            throws IOException
        {
        // Delegates to the DataInput form, so both entry points share one format.
        readExternal((DataInput) in);
        }

    /**
    * Save the state of the session model to an ObjectOutput.
    */
    public void writeExternal(ObjectOutput out)
            throws IOException
        {
        writeExternal((DataOutput) out);
        }

    /**
    * Restore the state of the session model.
    *
    * @param in  the DataInput to read from
    *
    * @throws IOException  if an I/O exception occurs
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        // Only a freshly constructed model can be filled in; a model that already has an id is
        // refused.
        if (m_sId != null)
            {
            throw new NotActiveException(
                    "deserialization cannot occur because session object is not in an initial state");
            }

        // Field order must match writeExternal(DataOutput) exactly.
        m_sId                 = ExternalizableHelper.readUTF(in);
        m_fLocal              = in.readBoolean();
        m_fNew                = in.readBoolean();
        m_ldtCreationTime     = ExternalizableHelper.readLong(in);
        m_ldtLastAccessedTime = ExternalizableHelper.readLong(in);
        m_cMaxInactiveSeconds = ExternalizableHelper.readInt(in);

        readAttributes(in);

        try
            {
            // The last-flushed time is the trailing field, so a stream that ends just before it is
            // still accepted.
            m_ldtLastFlushedTime = ExternalizableHelper.readLong(in);
            }
        catch (EOFException e)
            {
            // if there was no "last flushed" time, use the "last accessed"
            // time
            m_ldtLastFlushedTime = m_ldtLastAccessedTime;

            CacheFactory.log("The session \"" + m_sId + "\" appears to have " +
                    "been modified by an older version of Coherence*Web. " +
                    "The Coherence*Web cluster should be upgraded to a " +
                    "consistent version as soon as possible.",
                    2);
            }

        // m_fValid is transient, so a read model is made valid explicitly. The collection and
        // session are still unset, and the model is not usable until a collection is set.
        setValid(true);
        }

    /**
    * Save the state of the session model.
    *
    * @param out  the output stream to write to
    *
    * @throws IOException  if an I/O exception occurs
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        if (m_sId == null)
            {
            throw new NotActiveException(
                    "serialization cannot occur because session object is not configured");
            }

        // The wrapper counts bytes for the model size statistics reported at the end.
        WrapperDataOutputStream outWrapper = new WrapperDataOutputStream(out);

        ExternalizableHelper.writeUTF    (outWrapper, m_sId);
        outWrapper.writeBoolean          (m_fLocal);
        outWrapper.writeBoolean          (m_fNew);
        ExternalizableHelper.writeLong   (outWrapper, m_ldtCreationTime);
        ExternalizableHelper.writeLong   (outWrapper, m_ldtLastAccessedTime);
        ExternalizableHelper.writeInt    (outWrapper, m_cMaxInactiveSeconds);

        writeAttributes(outWrapper);

        ExternalizableHelper.writeLong(outWrapper, m_ldtLastFlushedTime);

        // Writing counts as flushing, so the modified flag is cleared here as well as in flush().
        setModified(false);

        // update the collection's model size statistics
        getCollection().onModelUpdate((int) outWrapper.getBytesWritten());
        }

    /**
    * Read this HttpSessionModel's attributes from the DataInput stream.
    *
    * @param in  the DataInput stream
    *
    * @throws IOException if an I/O error occurs
    */
    protected void readAttributes(DataInput in)
            throws IOException
        {
        boolean fAnyListeners = false;
        // A count of zero or less leaves the actual attribute map untouched.
        int     cEntries      = ExternalizableHelper.readInt(in);
        if (cEntries > 0)
            {
            Map mapAttributes = new HashMap();
            for (int i = 0; i < cEntries; i++)
                {
                // attributes that failed to serialize were written as "false"
                if (in.readBoolean())
                    {
                    AttributeHolder holder = instantiateAttributeHolder();
                    holder.readExternal(in);
                    // Keyed by the holder's qualified name, matching the keys used everywhere
                    // else.
                    mapAttributes.put(holder.getName(), holder);

                    // check if this is an activatable attribute
                    fAnyListeners |= holder.isActivationListener();
                    }
                }
            // Collected in a temporary map first, then added with one putAll().
            getActualAttributeMap().putAll(mapAttributes);
            }

        if (!fAnyListeners && getCollection().isAllowLocalAttributes())
            {
            try
                {
                for (Iterator iter = getLocalAttributeMap().values().iterator(); iter.hasNext(); )
                    {
                    AttributeHolder holder = (AttributeHolder) iter.next();
                    if (holder.isActivationListener())
                        {
                        fAnyListeners = true;
                        }
                    }
                }
            catch (ConcurrentModificationException e)
                {
                }

            // with local attributes allowed, the model is always treated as
            // having activatable attributes
            fAnyListeners = true;
            }

        setActivatableAttributes(fAnyListeners);
        }

    /**
    * Write this HttpSessionModel's attributes to the DataOutput stream.
    * Attributes that fail to prepare for writing are logged and written as
    * invalid.
    *
    * @param out  the DataOutput stream
    *
    * @throws IOException if an I/O error occurs
    */
    protected void writeAttributes(DataOutput out)
            throws IOException
        {
        // get the list of AttributeHolders out now; that prevents a
        // ConcurrentModificationException which would result from an
        // attribute being added to the map while we are serializing them
        Object[] aoHolder = getActualAttributeMap().values().toArray();
        // The count includes holders that will fail, since each one writes a marker boolean either
        // way.
        int cHolders = aoHolder.length;
        ExternalizableHelper.writeInt(out, cHolders);
        for (int i = 0; i < cHolders; i++)
            {
            AttributeHolder holder = (AttributeHolder) aoHolder[i];

            boolean fValid = true;
            try
                {
                // A holder that cannot be prepared is written as false with no data.
                // readAttributes() skips it, so the attribute is missing from the stored copy.
                holder.prepareWrite();
                }
            catch (Exception e)
                {
                logAttributeSerializationFailure(holder, e);
                fValid = false;
                }

            out.writeBoolean(fValid);
            if (fValid)
                {
                try
                    {
                    // A failure here leaves the stream partly written, so it is logged and
                    // rethrown rather than marked false.
                    holder.writeExternal(out);
                    }
                catch (IOException e)
                    {
                    logAttributeSerializationFailure(holder, e);
                    throw e;
                    }
                }
            }
        }

    /**
    * Get a description of the session and its attributes.
    *
    * @return a description of the session and its attributes
    */
    protected synchronized String getDescription()
        {
        StringBuffer sb = new StringBuffer();

        sb.append("Collection is ").append(isUsable() ? "usable" : "not usable")
          .append("\nHttpSession is ").append(getHttpSession() == null ? "passivated" : "active")
          .append("\nId=").append(getId())
          .append("\nLocal=").append(isLocal())
          .append("\nVersion=").append(getVersion());

        if (isUsable())
            {
            sb.append("\nCreationTime=").append(formatDateTime(m_ldtCreationTime))
              .append("\nLastAccessedTime=").append(m_ldtLastAccessedTime)
              .append("\nLastFlushedTime=").append(getLastFlushedTime())
              .append("\nMaxInactiveInterval=").append(m_cMaxInactiveSeconds)
              .append("\nExpired=").append(isExpiredInternal(getCollection().getCurrentTime()))
              .append("\nNew=").append(m_fNew)
              .append("\nValid=").append(isValid())
              .append("\nActivatable Attributes=").append(isActivatableAttributes());
            }

        // Attributes are listed only while the model is active, since getAttribute() requires an
        // active session.
        if (isActive() && m_fValid)
            {
            sb.append("\nAttributes[]=");

            String[] asName = getAttributeNameArray();
            for (int i = 0, c = asName.length; i < c; ++i)
                {
                String sName = asName[i];
                sb.append('\n')
                  .append(indentString(String.valueOf(sName), "  ", true))
                  .append('=')
                  .append(indentString(String.valueOf(getAttribute(sName)), "    ", false));
                }
            }

        if (isUsable())
            {
            sb.append("\nModified=").append(isModified())
              .append("\nThreadOwner=").append(m_threadOwner)
              .append("\nReferenceCount=").append(m_cRefs)
              .append("\nOwnedByThisThread=").append(isOwnedByThisThread())
              .append("\nOwnedByThisServer=").append(isOwnedByThisServer());
            }

        return sb.toString();
        }


    // ----- helpers --------------------------------------------------------

    /**
    * This method is responsible for throwing java.lang.IllegalStateException
    * when the session model is invalid or not active.
    *
    * @throws IllegalStateException  if the session model is invalid or not
    *                                active
    */
    protected void checkActive()
        {
        // Checks run from weakest to strongest: usable, then valid, then active.
        checkValid();

        if (m_session == null)
            {
            throw new IllegalStateException("session is not in a 'active' state (id=" +
                    m_sId + ')');
            }
        }

    /**
    * This method is responsible for throwing java.lang.IllegalStateException
    * when the session model is invalid.
    *
    * @throws IllegalStateException  if the session model is invalid
    */
    protected void checkValid()
        {
        checkUsable();

        if (!m_fValid)
            {
            throw new IllegalStateException("session is not in a 'valid' state (id=" +
                    m_sId + ')');
            }
        }

    /**
    * This method is responsible for throwing java.lang.IllegalStateException
    * when the session model is invalid (orphaned).
    *
    * @throws IllegalStateException if the session model is invalid
    */
    protected void checkUsable()
        {
        if (m_collection == null)
            {
            throw new IllegalStateException("session is not in a 'usable' state (id=" +
                    m_sId + ')');
            }
        }

    /**
    * Qualify the given attribute name for the application's servlet context.
    *
    * @param sAttribute  the attribute name to qualify
    *
    * @return the qualified attribute name
    */
    protected String qualifyAttributeName(String sAttribute)
        {
        HttpSessionCollection.AttributeScopeController controller = getCollection().getScopeController();
        return controller == null ? sAttribute : controller.qualifyAttributeName(sAttribute);
        }

    /**
    * Extract the attribute name from the specified possibly qualified
    * attribute name.
    *
    * @param sAttribute  the attribute name to extract
    *
    * @return the attribute name
    */
    protected String extractAttributeName(String sAttribute)
        {
        HttpSessionCollection.AttributeScopeController controller = getCollection().getScopeController();
        return controller == null ? sAttribute : controller.extractAttributeName(sAttribute);
        }

    /**
    * Extract the attribute name(s) from the specified possibly qualified
    * attribute names.
    *
    * @param asAttribute  the attribute name(s) to extract
    *
    * @return the attribute name(s)
    */
    protected String[] extractAttributeNames(String[] asAttribute)
        {
        // A null array counts as empty and is returned as is.
        int cAttribute = asAttribute == null ? 0 : asAttribute.length;
        if (cAttribute > 0)
            {
            HttpSessionCollection.AttributeScopeController controller = getCollection().getScopeController();
            if (controller != null)
                {
                int c = 0;
                for (int i = 0; i < cAttribute; ++i)
                    {
                    // Compacts in place, overwriting the caller's array: c trails i and advances
                    // only past non-null names. Example: {a, x, b} where x extracts to null
                    // becomes {a, b, b}, which is then trimmed to {a, b}.
                    asAttribute[c] = controller.extractAttributeName(asAttribute[i]);
                    if (asAttribute[c] != null)
                        {
                        ++c;
                        }
                    }

                if (c < cAttribute)
                    {
                    // at least one of the attributes could not be extracted, so
                    // the names got shuffled around to the beginning of the array
                    String[] as = new String[c];
                    for (int i = 0; i < c; ++i)
                        {
                        as[i] = asAttribute[i];
                        }
                    asAttribute = as;
                    }
                }
            }
        return asAttribute;
        }

    /**
    * Determine if the passed value is of a known immutable type.
    *
    * @param o  the value to test
    *
    * @return true iff the value is known to be immutable
    */
    public static boolean isImmutable(Object o)
        {
        // Only these exact library types count. Other Number subclasses such as AtomicInteger are
        // mutable, and null is not immutable.
        if (o instanceof Number)
            {
            return o instanceof Byte      ||
                   o instanceof Short     ||
                   o instanceof Integer   ||
                   o instanceof Long      ||
                   o instanceof Float     ||
                   o instanceof Double    ||
                   o instanceof BigDecimal||
                   o instanceof BigInteger;
            }
        else
            {
            return o instanceof String    ||
                   o instanceof Binary    ||
                   o instanceof Boolean   ||
                   o instanceof Character;
            }
        }

    /**
    * Create an empty AttributeHolder for deserialization.
    *
    * @return a new AttributeHolder
    */
    protected AttributeHolder instantiateAttributeHolder()
        {
        return new AttributeHolder();
        }

    /**
    * Create an AttributeHolder for the passed name/value pair.
    *
    * @param sName   the qualified attribute name
    * @param oValue  the attribute value
    *
    * @return a new AttributeHolder
    */
    protected AttributeHolder instantiateAttributeHolder(String sName, Object oValue)
        {
        return new AttributeHolder(sName, oValue);
        }


    // ----- inner class: AttributeHolder -----------------------------------

    /**
    * Holds a single session attribute: its qualified name, its value and
    * cached information about the value (listener types, locality and
    * whether it may have changed without being set).
    */
    public class AttributeHolder
            extends Base
            implements Externalizable
        {
        // ----- constructors -----------------------------------------------

        /**
        * Default constructor for externalization; do NOT use otherwise.
        */
        public AttributeHolder()
            {
            }

        /**
        * Construct a new AttributeHolder for the passed name/value pair.
        *
        * @param sName  the qualified attribute name
        * @param oValue the attribute value
        */
        public AttributeHolder(String sName, Object oValue)
            {
            m_sName              = sName;
            m_oValue             = oValue;
            // A value not known to be immutable starts suspect, so the next flush writes the model
            // even without other changes.
            m_fSuspect           = !isImmutable(oValue);
            m_fActivationListener = oValue instanceof HttpSessionActivationListener;
            m_fBindingListener    = oValue instanceof HttpSessionBindingListener;
            // A new holder starts local whenever a distribution controller exists; its flush()
            // later decides whether it becomes distributed.
            m_fLocal             = getModel().getCollection().
                    getDistributionController() != null;
            }


        // ----- Internal: behavior -----------------------------------------

        /**
        * Obtain the model to which this holder belongs.
        *
        * @return the model to which this holder belongs
        */
        public AbstractHttpSessionModel getModel()
            {
            return AbstractHttpSessionModel.this;
            }


        // ----- Holder API: behavior ---------------------------------------

        /**
        * Get the attribute name.
        *
        * @return the attribute name
        */
        public String getName()
            {
            return m_sName;
            }

        /**
        * Get the attribute value.
        *
        * @return the attribute value
        */
        public Object getValue()
            {
            Object oValue = getInternalValue();

            // a value that is not known to be immutable may be changed by
            // the caller, so the holder becomes suspect
            setSuspect(!isImmutable(oValue));

            return oValue;
            }

        /**
        * Determine if the value of this holder implements
        * HttpSessionActivationListener.
        *
        * @return true iff the value of this holder implements
        *         HttpSessionActivationListener
        */
        public boolean isActivationListener()
            {
            return m_fActivationListener;
            }

        /**
        * Determine if the value of this holder implements
        * HttpSessionBindingListener.
        *
        * @return true iff the value of this holder implements
        *         HttpSessionBindingListener
        */
        public boolean isBindingListener()
            {
            return m_fBindingListener;
            }

        /**
        * This method is called when the holder is considered "bound", that is
        * has been determined to be the new representation in the model.
        *
        * @param holderOrig  the previous holder, if any
        */
        public void onBound(AttributeHolder holderOrig)
            {
            // if we are replacing another holder, make sure that we are in
            // the same local state
            if (holderOrig != null)
                {
                setLocal(holderOrig.isLocal());
                }
            }

        /**
        * This method is called when the holder is considered "unbound", that
        * is has been determined to no longer constitute a meaningful
        * representation in the model.
        *
        * @param fReplaced  true iff the holder has been replaced, or false if
        *                   it has been removed
        */
        public void onUnbound(boolean fReplaced)
            {
            }

        /**
        * Determine if the holder is local to this server.
        *
        * @return true if the holder is local
        */
        public boolean isLocal()
            {
            return m_fLocal;
            }

        /**
        * Set the flag indicating if the holder is local to this server.
        *
        * @param fLocal true iff the holder is local to this server
        */
        protected void setLocal(boolean fLocal)
            {
            m_fLocal = fLocal;
            }

        /**
        * Flush any pending data for the holder to be written to the back
        * cache.
        *
        * @throws IOException if the value cannot be prepared for writing
        */
        protected void flush()
                throws IOException
            {
            // check the model's current "locality"
            AbstractHttpSessionModel model       = getModel();
            boolean                  fLocalModel = model.isLocal();

            // check the holder's current "locality"
            boolean fLocalAttribute = isLocal();

            if (fLocalModel)
                {
                // local model must always contain local attributes
                azzert(fLocalAttribute, "distributed attributes are not allowed for local model");
                }
            else if (fLocalAttribute)
                {
                HttpSessionCollection.SessionDistributionController controller =
                        model.getCollection().getDistributionController();
                azzert(controller != null,
                        "local attributes require a session distribution controller");

                // check if the attribute should now be distributed
                String sName = extractAttributeName(getName());
                // The controller is asked with the caller's attribute name, not the qualified key.
                if (controller.isSessionAttributeDistributed(model, sName))
                    {
                    // this holder must transition from local to distributed
                    fLocalAttribute = false;
                    // The flag changes before put(), because the chained attribute map routes a
                    // holder by its locality.
                    setLocal(false);

                    // re-insert the holder so that it moves to the
                    // distributed attribute map
                    model.getAttributeMap().put(getName(), this);
                    }
                }

            if (fLocalAttribute)
                {
                // re-store a suspect local holder and reset its flag
                if (isSuspect())
                    {
                    // Putting the holder again stores its possibly changed value back into the
                    // local cache.
                    model.getAttributeMap().put(getName(), this);
                    setSuspect(false);
                    }
                }
            else
                {
                // if the value cannot be prepared for writing, keep it
                // locally when allowed, otherwise fail
                try
                    {
                    prepareWrite();
                    }
                catch (Exception e)
                    {
                    model.logAttributeSerializationFailure(this, e);

                    if (model.getCollection().isAllowLocalAttributes())
                        {
                        // Falls back to keeping the attribute on this server by moving the holder
                        // into the local map.
                        setLocal(true);
                        model.getAttributeMap().put(getName(), this);
                        }
                    else
                        {
                        if (e instanceof IOException)
                            {
                            throw (IOException) e;
                            }
                        throw ensureRuntimeException(e);
                        }
                    }
                }
            }


        // ----- Internal: behavior -----------------------------------------

        /**
        * Obtain the internal value of the holder, or NULL.
        *
        * @return the internal representation of the value, or NULL
        */
        protected Object getInternalValue()
            {
            return m_oValue;
            }

        /**
        * Set the value of this holder.
        *
        * @param oValue  the new value
        */
        protected void setInternalValue(Object oValue)
            {
            m_oValue = oValue;
            }

        /**
        * Determine if this holder is suspect. A holder is suspect if its
        * value has been retrieved such that changes cannot be automatically
        * detected.
        *
        * @return true iff this holder is suspect
        */
        protected boolean isSuspect()
            {
            return m_fSuspect;
            }

        /**
        * Indicate if this holder is suspect. A suspect holder is a holder
        * that while it has not been explicitly set, may have changed.
        *
        * @param fSuspect  true iff the holder is suspect
        */
        protected void setSuspect(boolean fSuspect)
            {
            m_fSuspect = fSuspect;
            }

        /**
        * Prepare the attribute value for writing to the back cache. This
        * implementation does nothing.
        *
        * @throws IOException if a problem occurs while preparing the value
        */
        protected void prepareWrite()
                throws IOException
            {
            }


        // ----- Externalizable interface -----------------------------------

        /**
        * Restore the state of the attribute from an ObjectInput.
        */
        public void readExternal(ObjectInput in)
                throws IOException
            {
            readExternal((DataInput) in);
            }

        /**
        * Save the state of the attribute to an ObjectOutput.
        */
        public void writeExternal(ObjectOutput out)
                throws IOException
            {
            writeExternal((DataOutput) out);
            }

        /**
        * Restore the state of the attribute.
        *
        * @param in  the DataInput stream
        */
        public void readExternal(DataInput in)
                throws IOException
            {
            // Field order must match writeExternal(DataOutput). The suspect flag is not stored, so
            // a read holder starts not suspect.
            m_sName               = ExternalizableHelper.readUTF(in);
            // m_oValue is transient for Java serialization, but it is written and read explicitly
            // here.
            m_oValue              = ExternalizableHelper.readObject(in);
            m_fActivationListener = in.readBoolean();
            m_fBindingListener    = in.readBoolean();
            m_fLocal              = in.readBoolean();
            }

        /**
        * Save the state of the attribute.
        *
        * @param out  the DataOutput stream to use
        */
        public void writeExternal(DataOutput out)
                throws IOException
            {
            ExternalizableHelper.writeUTF    (out, m_sName);
            ExternalizableHelper.writeObject (out, m_oValue);
            out.writeBoolean    (m_fActivationListener);
            out.writeBoolean    (m_fBindingListener);
            out.writeBoolean    (m_fLocal);

            // the value has just been written, so it is no longer suspect
            setSuspect(false);
            }


        // ----- data members -----------------------------------------------

        /**
        * The qualified attribute name.
        */
        private String m_sName;

        /**
        * The attribute value.
        */
        private transient Object m_oValue;

        /**
        * Cache indicating if the value of this holder implements
        * HttpSessionActivationListener.
        */
        private boolean m_fActivationListener;

        /**
        * Cache indicating if the value of this holder implements
        * HttpSessionBindingListener.
        */
        private boolean m_fBindingListener;

        /**
        * Transient flag indicating suspect (possibly modified) values, such
        * as custom classes or collections.
        */
        private transient boolean m_fSuspect;

        /**
        * Indicates whether the value is local to this server.
        */
        private boolean m_fLocal;
        }


    // ----- class members --------------------------------------------------

    /**
    * Empty string array.
    */
    protected String[] STRING_ARRAY = new String[0];

    /**
    * Empty entry array.
    */
    protected Map.Entry[] ENTRY_ARRAY = new Map.Entry[0];


    // ----- data members ---------------------------------------------------

    /**
    * The AbstractHttpSessionCollection to which this model belongs.
    */
    private transient AbstractHttpSessionCollection m_collection;

    /**
    * The HttpSession object.
    */
    private transient HttpSession m_session;

    /**
    * Session identifier.
    */
    private String m_sId;

    /**
    * The time (in ms) at which the session was created.
    */
    private long m_ldtCreationTime;

    /**
    * The time (in ms) at which the session was last accessed.
    */
    private long m_ldtLastAccessedTime;

    /**
    * The time (in ms) at which the session was last flushed to the back
    * cache.
    */
    private long m_ldtLastFlushedTime;

    /**
    * The maximum number of seconds that this session is allowed to be idle
    * before it must be considered expired; a negative value indicates that
    * the session never expires.
    */
    private int m_cMaxInactiveSeconds;

    /**
    * The "new" status of the session.
    */
    private boolean m_fNew;

    /**
    * The "valid" status of the session.
    */
    private transient boolean m_fValid;

    /**
    * The version of this model in the back cache.
    */
    private transient int m_nVersion;

    /**
    * Indicates if this HttpSessionModel is distributed or local to a
    * specific server.
    */
    private boolean m_fLocal;

    /**
    * The reference count of this model.
    */
    private transient int m_cRefs;

    /**
    * If this model is currently owned by a thread, this is the thread.
    */
    private transient Thread m_threadOwner;

    /**
    * A transient "dirty" flag indicating that the model has changes that
    * have not yet been written to the back cache.
    */
    private transient boolean m_fModified;

    /**
    * The Map of the attributes.
    */
    private transient Map m_mapAttributes;

    /**
    * The Map representing the actual attributes.
    */
    private Map m_mapAttributesActual = new SafeHashMap();

    /**
    * The Map used for local attributes.
    */
    private transient Map m_mapAttributesLocal;

    /**
    * Indicates the need to create activation events.
    */
    private boolean m_fActivateAttributes;

    /**
    * Set of class names that are unserializable.
    */
    private static Set s_setFailedSerClassNames = new HashSet();
    }
