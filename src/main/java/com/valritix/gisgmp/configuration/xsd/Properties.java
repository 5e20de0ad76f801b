/*
 * JAXB binding for the settings file: a properties root holding a list of entry elements, each
 * with id, name, value, numeric category and type code, and a read-only flag. Fields are bound
 * directly through FIELD access, and propOrder fixes the order of the elements when a document is
 * written.
 */
package com.valritix.gisgmp.configuration.xsd;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element of the settings file: a list of entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"entry"})
@XmlRootElement(name = "properties")
public class Properties {

    protected List<Entry> entry;

    /** The live list of entries. */
    public List<Entry> getEntry() {
        // The list is created on first use and returned live, so callers add entries through it;
        // there is no setter.
        if (entry == null) {
            entry = new ArrayList<Entry>();
        }
        return entry;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"id", "name", "value", "categoryId", "typeCode", "readOnly"})
    public static class Entry {

        protected String id;
        protected String name;
        protected String value;
        // categoryId and typeCode are BigInteger here, while Property keeps the category as text
        // and the type as an int, so values must be converted when copied between them.
        protected BigInteger categoryId;
        protected BigInteger typeCode;
        protected boolean readOnly;

        public String getId() { return id; }
        public void setId(String value) { this.id = value; }
        public String getName() { return name; }
        public void setName(String value) { this.name = value; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public BigInteger getCategoryId() { return categoryId; }
        public void setCategoryId(BigInteger value) { this.categoryId = value; }
        public BigInteger getTypeCode() { return typeCode; }
        public void setTypeCode(BigInteger value) { this.typeCode = value; }
        public boolean isReadOnly() { return readOnly; }
        public void setReadOnly(boolean value) { this.readOnly = value; }
    }
}
