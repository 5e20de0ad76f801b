/*
 * Holds an XML element in memory as a name, an ordered list of child elements and an ordered map
 * of attributes, with its text value kept by SimpleValue. Slash-separated paths are resolved one
 * step at a time against the first child of each name. getElement only reads, getSafeElement
 * returns a new unattached element when nothing matches, and ensureElement creates missing steps.
 * toString renders the tree recursively as indented text with four markup characters escaped.
 */
package com.tangosol.run.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element held in memory; see XmlElement for the path rules. toString writes it as
 * indented XML text.
 */
public class SimpleElement
        extends SimpleValue
        implements XmlElement
    {
    private final String m_sName;
    private final List   m_listElement = new ArrayList();
    /**
     * Attributes keep the order in which names were first added; adding a name again replaces its
     * value in place.
     */
    private final Map    m_mapAttribute = new LinkedHashMap();

    public SimpleElement(String sName)
        {
        this(sName, null);
        }

    protected SimpleElement(String sName, XmlElement parent)
        {
        super(parent);
        // Null and empty names are refused; every element renders its name as a tag.
        if (sName == null || sName.length() == 0)
            {
            throw new IllegalArgumentException("An element needs a name");
            }
        m_sName = sName;
        }

    public String getName()
        {
        return m_sName;
        }

    public List getElementList()
        {
        // The live list: changes made to it change this element's children.
        return m_listElement;
        }

    public XmlElement getElement(String sPath)
        {
        XmlElement xml = this;
        // Each step takes the first child of that name, e.g. "a/b" finds the first a, then the
        // first b under it; the cast requires every child to be a SimpleElement.
        for (String sName : splitPath(sPath))
            {
            xml = ((SimpleElement) xml).findChild(sName);
            if (xml == null)
                {
                return null;
                }
            }
        return xml;
        }

    public Iterator getElements(String sName)
        {
        // Only direct children are matched; the name is not split as a path.
        List list = new ArrayList();
        for (Object o : m_listElement)
            {
            if (((XmlElement) o).getName().equals(sName))
                {
                list.add(o);
                }
            }
        return list.iterator();
        }

    public XmlElement getSafeElement(String sPath)
        {
        XmlElement xml = getElement(sPath);
        if (xml == null)
            {
            // The result is new and not attached to this tree, named after the last step; e.g.
            // "a/b" gives an empty element b, and adding to it changes nothing here.
            String[] asName = splitPath(sPath);
            xml = new SimpleElement(asName[asName.length - 1]);
            }
        return xml;
        }

    public XmlElement ensureElement(String sPath)
        {
        XmlElement xml = this;
        for (String sName : splitPath(sPath))
            {
            XmlElement xmlChild = ((SimpleElement) xml).findChild(sName);
            // Missing steps are created as they are met, so ensureElement("a/b") on an empty
            // element adds a and then b under it.
            xml = xmlChild == null ? xml.addElement(sName) : xmlChild;
            }
        return xml;
        }

    public XmlElement addElement(String sName)
        {
        XmlElement xml = new SimpleElement(sName, this);
        m_listElement.add(xml);
        return xml;
        }

    public XmlValue addAttribute(String sName)
        {
        XmlValue value = new SimpleValue(this);
        // A second add with the same name replaces the earlier value.
        m_mapAttribute.put(sName, value);
        return value;
        }

    public XmlValue getAttribute(String sName)
        {
        return (XmlValue) m_mapAttribute.get(sName);
        }

    /** The first child of the given name, or null. */
    protected XmlElement findChild(String sName)
        {
        for (Object o : m_listElement)
            {
            if (((XmlElement) o).getName().equals(sName))
                {
                return (XmlElement) o;
                }
            }
        return null;
        }

    /** Split a path into its names; an empty step (e.g. "a//b") is refused. */
    protected static String[] splitPath(String sPath)
        {
        // The -1 limit keeps trailing empty names, so "a/" fails as well as "a//b" (split into a,
        // an empty name and b); a null path becomes one empty name and fails too.
        String[] asName = sPath == null ? new String[] {""} : sPath.split("/", -1);
        for (String sName : asName)
            {
            if (sName.length() == 0)
                {
                throw new IllegalArgumentException("Invalid element path: \"" + sPath + '"');
                }
            }
        return asName;
        }

    public String toString()
        {
        StringBuilder sb = new StringBuilder();
        write(sb, "");
        return sb.toString();
        }

    protected void write(StringBuilder sb, String sIndent)
        {
        sb.append(sIndent).append('<').append(m_sName);
        for (Iterator iter = m_mapAttribute.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append(' ').append(entry.getKey()).append("=\"")
              .append(escape(((XmlValue) entry.getValue()).getString())).append('"');
            }
        String sValue = getString();
        // An element with no text and no children is written self-closed, e.g. <a/>.
        if (sValue.length() == 0 && m_listElement.isEmpty())
            {
            sb.append("/>");
            return;
            }
        sb.append('>').append(escape(sValue));
        if (!m_listElement.isEmpty())
            {
            // Each child starts on its own line indented two spaces deeper, and the closing tag
            // then goes on a new line at this element's indent.
            for (Object o : m_listElement)
                {
                sb.append('\n');
                ((SimpleElement) o).write(sb, sIndent + "  ");
                }
            sb.append('\n').append(sIndent);
            }
        sb.append("</").append(m_sName).append('>');
        }

    protected static String escape(String s)
        {
        // Only <, >, & and the double quote are replaced; the double quote matters because
        // attribute values are written in double quotes.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0, c = s.length(); i < c; i++)
            {
            char ch = s.charAt(i);
            switch (ch)
                {
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                default:   sb.append(ch);
                }
            }
        return sb.toString();
        }
    }
