package com.tangosol.run.xml;

/** An object that writes its state to an XML element and reads it back. */
public interface XmlSerializable
    {
    XmlElement toXml();

    void fromXml(XmlElement xml);
    }
