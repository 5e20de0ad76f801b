package com.tangosol.coherence;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The root of the generated component classes.
 * <p>
 * A component has a name and a parent. Its constructor {@code (String, Component, boolean)}
 * runs {@code __init()} when asked; {@code __init()} ends with {@code set_Constructed(true)},
 * which calls {@code onInit()} once. A component class registers the classes of its child
 * components by name in a static map that {@code get_ChildClasses()} returns;
 * {@code _newChild(name)} creates one of them with this component as its parent, and
 * {@code _addChild}/{@code _findChild} keep and find the children that {@code __init()} adds.
 */
public abstract class Component
        extends com.tangosol.util.Base
    {
    /** The trace level up to which {@link #_trace(String, int)} prints. */
    private static final int TRACE_LEVEL = Integer.getInteger("tangosol.coherence.log.level", 3);

    private String    __m_Name;
    private Component __m_Parent;
    private boolean   __m_Constructed;
    private Map       __m_Children;

    public Component(String sName, Component compParent, boolean fInit)
        {
        __m_Name   = sName;
        __m_Parent = compParent;
        if (fInit)
            {
            __init();
            }
        }

    /** Main initializer: the generated subclasses override it and end with set_Constructed(true). */
    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    /** Private initializer. */
    protected void __initPrivate()
        {
        }

    /** Called once, when the component has been constructed. */
    public void onInit()
        {
        }

    public boolean is_Constructed()
        {
        return __m_Constructed;
        }

    public void set_Constructed(boolean fConstructed)
        {
        boolean fWas = __m_Constructed;
        __m_Constructed = fConstructed;
        if (fConstructed && !fWas)
            {
            onInit();
            }
        }

    public String get_Name()
        {
        return __m_Name;
        }

    public Component get_Parent()
        {
        return __m_Parent;
        }

    /** The map of child component classes by name; none at this level. */
    protected Map get_ChildClasses()
        {
        return Collections.EMPTY_MAP;
        }

    /**
     * Create a new child of the class registered under the given name, with this component as
     * its parent; null for an unknown name. No reference to the child is kept.
     */
    public Component _newChild(String sName)
        {
        Map  mapClasses = get_ChildClasses();
        Class clz = mapClasses == null ? null : (Class) mapClasses.get(sName);
        if (clz == null)
            {
            return null;
            }
        try
            {
            Constructor ctor = clz.getConstructor(String.class, Component.class, boolean.class);
            return (Component) ctor.newInstance(sName, this, Boolean.TRUE);
            }
        catch (java.lang.reflect.InvocationTargetException e)
            {
            Throwable t = e.getTargetException();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            }
        catch (Exception e)
            {
            throw new RuntimeException("Failed to instantiate child \"" + sName + "\"", e);
            }
        }

    /** Keep a child under the given name. */
    public void _addChild(Component child, String sName)
        {
        Map map = __m_Children;
        if (map == null)
            {
            __m_Children = map = new LinkedHashMap();
            }
        map.put(sName, child);
        }

    /** Find a child added by _addChild; null if none. */
    public Component _findChild(String sName)
        {
        Map map = __m_Children;
        return map == null ? null : (Component) map.get(sName);
        }

    // ---- static helpers --------------------------------------------------

    public static void _trace(String sMsg)
        {
        _trace(sMsg, 3);
        }

    public static void _trace(String sMsg, int nLevel)
        {
        if (nLevel <= TRACE_LEVEL)
            {
            System.err.println(new Date() + " <" + nLevel + "> (thread="
                + Thread.currentThread().getName() + "): " + sMsg);
            }
        }

    public static void _trace(Throwable e)
        {
        _trace(e, null);
        }

    public static void _trace(Throwable e, String sMsg)
        {
        _trace((sMsg == null ? "" : sMsg + "\n") + getStackTrace(e), 1);
        }

    public static void _assert(boolean f)
        {
        _assert(f, null);
        }

    public static void _assert(boolean f, String sMsg)
        {
        if (!f)
            {
            throw new IllegalStateException("Assertion failed" + (sMsg == null ? "" : ": " + sMsg));
            }
        }

    /** Marks a component that can be created as a child by name. */
    public interface DynamicChild
        {
        }

    /** Marks a component that creates its children by name. */
    public interface DynamicComposite
        {
        }
    }
