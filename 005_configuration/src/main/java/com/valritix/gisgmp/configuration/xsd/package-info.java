/**
 * Puts this package's XML elements, local ones included, in one shared namespace.
 */
@XmlSchema(namespace = "http://valritix.com/gisgmp/configuration/xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valritix.gisgmp.configuration.xsd;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
