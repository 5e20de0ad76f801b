package com.tangosol.run.xml;

/**
 * A value held by an XML element or attribute. Typed getters convert the text; an empty or absent
 * value gives the default, while text that does not convert is refused.
 */
public interface XmlValue
    {
    String getString();

    String getString(String sDefault);

    boolean getBoolean(boolean fDefault);

    int getInt(int nDefault);

    long getLong(long lDefault);

    double getDouble(double dflDefault);

    void setString(String sValue);

    void setBoolean(boolean fValue);

    void setInt(int nValue);

    void setLong(long lValue);

    void setDouble(double dflValue);

    /** The element that holds this value (the parent element of an element); null at the root. */
    XmlElement getParent();

    /** True when the value is empty. */
    boolean isEmpty();
    }
