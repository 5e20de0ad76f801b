/*
 * JAXB registry giving the binding runtime factory methods for empty Properties and nested
 * Properties.Entry objects.
 */
package com.valritix.gisgmp.configuration.xsd;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Properties createProperties() {
        return new Properties();
    }

    public Properties.Entry createPropertiesEntry() {
        return new Properties.Entry();
    }

}
