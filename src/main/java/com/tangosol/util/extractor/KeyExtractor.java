/*
 * Calls a named public no-argument method on a target by reflection and returns its result, or
 * null for a null target. extractFromEntry sends an entry's key through the same extract, so a
 * filter can test keys instead of values.
 */
package com.tangosol.util.extractor;

import com.tangosol.util.Base;
import com.tangosol.util.ValueExtractor;

import java.io.Serializable;
import java.util.Map;

/**
 * Extracts by calling a no-argument method; applied to an entry, it calls it on the entry's key.
 */
public class KeyExtractor
        implements ValueExtractor, Serializable
    {
    public KeyExtractor(String sMethod)
        {
        m_sMethod = sMethod;
        }

    public Object extract(Object oTarget)
        {
        if (oTarget == null)
            {
            return null;
            }
        try
            {
            return oTarget.getClass().getMethod(m_sMethod).invoke(oTarget);
            }
        catch (NoSuchMethodException e)
            {
            // A class without a public no-argument method of that name yields null rather than an
            // error; any other reflection failure is thrown as an unchecked exception.
            return null;
            }
        catch (Exception e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    public Object extractFromEntry(Map.Entry entry)
        {
        return extract(entry.getKey());
        }

    private final String m_sMethod;
    }
