/*
 * Holds one text value for an XML element or attribute. Each typed setter stores String.valueOf of
 * its argument, and each typed getter trims and parses that text on every call. A getter returns
 * the caller's default when the text is null or blank. Text that does not parse becomes an
 * IllegalArgumentException built by notA.
 */
package com.tangosol.run.xml;

/**
 * A value kept as text: typed setters store the text form, typed getters parse it.
 */
public class SimpleValue
        implements XmlValue
    {
    private String     m_sValue;
    private XmlElement m_parent;

    public SimpleValue()
        {
        }

    protected SimpleValue(XmlElement parent)
        {
        m_parent = parent;
        }

    public String getString()
        {
        // A null value reads as "", but blank text comes back unchanged; getString(String) is the
        // one that swaps blank text for the default.
        return m_sValue == null ? "" : m_sValue;
        }

    public String getString(String sDefault)
        {
        return isEmpty() ? sDefault : m_sValue;
        }

    public boolean getBoolean(boolean fDefault)
        {
        if (isEmpty())
            {
            return fDefault;
            }
        // After trimming, only "true" or "false" in any case is accepted, so " TRUE " gives true,
        // and "yes" or "1" throws instead of falling back to the default.
        String s = m_sValue.trim();
        if (s.equalsIgnoreCase("true"))
            {
            return true;
            }
        if (s.equalsIgnoreCase("false"))
            {
            return false;
            }
        throw notA("a boolean");
        }

    public int getInt(int nDefault)
        {
        try
            {
            // " 42 " gives 42, while "4.2" or "abc" throws, because the default covers only empty
            // text.
            return isEmpty() ? nDefault : Integer.parseInt(m_sValue.trim());
            }
        catch (NumberFormatException e)
            {
            throw notA("an int");
            }
        }

    public long getLong(long lDefault)
        {
        try
            {
            return isEmpty() ? lDefault : Long.parseLong(m_sValue.trim());
            }
        catch (NumberFormatException e)
            {
            throw notA("a long");
            }
        }

    public double getDouble(double dflDefault)
        {
        try
            {
            return isEmpty() ? dflDefault : Double.parseDouble(m_sValue.trim());
            }
        catch (NumberFormatException e)
            {
            throw notA("a number");
            }
        }

    private IllegalArgumentException notA(String sKind)
        {
        XmlElement parent = getParent();
        // A value that is itself an XmlElement is named by its own name; otherwise it is named by
        // its parent's name plus " attribute", or by "" when it has no parent. The message shows
        // the untrimmed text.
        String sName = this instanceof XmlElement ? ((XmlElement) this).getName()
                : parent == null ? "" : parent.getName() + " attribute";
        return new IllegalArgumentException("Not " + sKind + ": <" + sName + ">" + m_sValue);
        }

    public void setString(String sValue)
        {
        m_sValue = sValue;
        }

    public void setBoolean(boolean fValue)
        {
        m_sValue = String.valueOf(fValue);
        }

    public void setInt(int nValue)
        {
        m_sValue = String.valueOf(nValue);
        }

    public void setLong(long lValue)
        {
        m_sValue = String.valueOf(lValue);
        }

    public void setDouble(double dflValue)
        {
        m_sValue = String.valueOf(dflValue);
        }

    public XmlElement getParent()
        {
        return m_parent;
        }

    public boolean isEmpty()
        {
        // Every typed getter chooses its default through this test, so whitespace-only text counts
        // as absent.
        return m_sValue == null || m_sValue.trim().length() == 0;
        }

    public String toString()
        {
        return getString();
        }
    }
