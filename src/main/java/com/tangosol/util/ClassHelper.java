package com.tangosol.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public abstract class ClassHelper
    {
    /** The empty argument list. */
    public static final Object[] VOID = new Object[0];

    /** The class name without its package. */
    public static String getSimpleName(Class clz)
        {
        String sName = clz.getName();
        return sName.substring(sName.lastIndexOf('.') + 1);
        }

    /** Invoke the named public method of the object with the given arguments. */
    public static Object invoke(Object o, String sName, Object[] aoParam)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
        {
        return invoke(o.getClass(), o, sName, aoParam);
        }

    /** Invoke the named public static method of the class with the given arguments. */
    public static Object invokeStatic(Class clz, String sName, Object[] aoParam)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
        {
        return invoke(clz, null, sName, aoParam);
        }

    // a method is tried as declared by the class and by each of its public supertypes, so that
    // a public method of a class that is not accessible is reached through its interface
    private static Object invoke(Class clz, Object o, String sName, Object[] aoParam)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
        {
        aoParam = aoParam == null ? VOID : aoParam;
        List listTypes = new ArrayList();
        collectTypes(clz, listTypes);
        IllegalAccessException eAccess = null;
        for (Object oType : listTypes)
            {
            for (Method method : ((Class) oType).getMethods())
                {
                if (method.getName().equals(sName) && fits(method.getParameterTypes(), aoParam)
                    && Modifier.isStatic(method.getModifiers()) == (o == null))
                    {
                    try
                        {
                        return method.invoke(o, aoParam);
                        }
                    catch (IllegalAccessException e)
                        {
                        eAccess = e;
                        }
                    }
                }
            }
        if (eAccess != null)
            {
            throw eAccess;
            }
        throw new NoSuchMethodException(clz.getName() + "." + sName);
        }

    private static void collectTypes(Class clz, List list)
        {
        if (clz != null && !list.contains(clz))
            {
            list.add(clz);
            for (Class clzI : clz.getInterfaces())
                {
                collectTypes(clzI, list);
                }
            collectTypes(clz.getSuperclass(), list);
            }
        }

    private static boolean fits(Class[] aclz, Object[] ao)
        {
        if (aclz.length != ao.length)
            {
            return false;
            }
        for (int i = 0; i < aclz.length; i++)
            {
            Class clz = aclz[i];
            if (ao[i] == null ? clz.isPrimitive()
                : !(clz.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array
                        .newInstance(clz, 1), 0).getClass() : clz).isInstance(ao[i]))
                {
                return false;
                }
            }
        return true;
        }
    }
