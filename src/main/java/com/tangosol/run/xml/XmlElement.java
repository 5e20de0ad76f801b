package com.tangosol.run.xml;

import java.util.Iterator;
import java.util.List;

/**
 * An XML element: a name, a value, attributes and child elements. A path names nested children
 * by their names separated by '/', e.g. "packet-size/maximum-length"; the first child of each
 * name is taken.
 */
public interface XmlElement
        extends XmlValue
    {
    String getName();

    /** The live list of child elements, in document order. */
    List getElementList();

    /** The child element at the path, or null when any step is missing. */
    XmlElement getElement(String sPath);

    /** The child elements of the given name. */
    Iterator getElements(String sName);

    /**
     * The child element at the path, or, when it is missing, an empty detached element of the
     * last step's name, so that typed getters give their defaults.
     */
    XmlElement getSafeElement(String sPath);

    /** The child element at the path, creating the missing steps. */
    XmlElement ensureElement(String sPath);

    /** Append a new child element of the given name. */
    XmlElement addElement(String sName);

    /** Add (or replace) an attribute and return its value holder. */
    XmlValue addAttribute(String sName);

    /** The attribute of the given name, or null. */
    XmlValue getAttribute(String sName);

    /** The element as XML text. */
    String toString();
    }
