package com.tangosol.run.xml;

/** An object configured by an XML element. */
public interface XmlConfigurable
    {
    XmlElement getConfig();

    void setConfig(XmlElement xml);
    }
