package example.jms;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ValueExtractor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The filters, extractor, aggregator and processors that the example sends to the proxy.
 */
public class Agents
    {
    /** Accepts an Integer value (or an entry whose value is one) above a bound. */
    public static class Above
            implements Filter, Serializable
        {
        private final int m_nBound;

        public Above(int nBound)
            {
            m_nBound = nBound;
            }

        public boolean evaluate(Object o)
            {
            Object oValue = o instanceof Map.Entry ? ((Map.Entry) o).getValue() : o;
            return oValue instanceof Integer && (Integer) oValue > m_nBound;
            }
        }

    /** Extracts the value itself. */
    public static class Identity
            implements ValueExtractor, Serializable
        {
        public Object extract(Object o)
            {
            return o;
            }

        public boolean equals(Object o)
            {
            return o instanceof Identity;
            }

        public int hashCode()
            {
            return 1;
            }
        }

    /** Sums the Integer values of the entries. */
    public static class Sum
            implements InvocableMap.EntryAggregator
        {
        public Object aggregate(Set setEntries)
            {
            int n = 0;
            for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                {
                n += (Integer) ((Map.Entry) iter.next()).getValue();
                }
            return n;
            }
        }

    /** Adds one to an entry's Integer value and returns the new value. */
    public static class Increment
            implements InvocableMap.EntryProcessor
        {
        public Object process(InvocableMap.Entry entry)
            {
            Integer n = (Integer) entry.getValue() + 1;
            entry.setValue(n);
            return n;
            }

        public Map processAll(Set setEntries)
            {
            throw new UnsupportedOperationException();
            }
        }

    /** Fails on the server. */
    public static class Fail
            implements InvocableMap.EntryProcessor
        {
        public Object process(InvocableMap.Entry entry)
            {
            throw new IllegalStateException("entry " + entry.getKey() + " refused by the processor");
            }

        public Map processAll(Set setEntries)
            {
            throw new UnsupportedOperationException();
            }
        }
    }
