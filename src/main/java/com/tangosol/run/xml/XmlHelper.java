package com.tangosol.run.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses XML documents into SimpleElement trees (via the JDK's DOM parser). An element's value
 * is its text, trimmed; comments are dropped.
 */
public abstract class XmlHelper
    {
    /** Parse an XML document given as text. */
    public static XmlElement loadXml(String sXml)
        {
        return loadXml(new ByteArrayInputStream(sXml.getBytes(StandardCharsets.UTF_8)));
        }

    /** Parse an XML document from a stream; the stream is closed. */
    public static XmlElement loadXml(InputStream in)
        {
        try (InputStream stream = in)
            {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(stream).getDocumentElement();
            XmlElement xml = new SimpleElement(root.getTagName());
            copy(root, xml);
            return xml;
            }
        catch (Exception e)
            {
            throw new IllegalArgumentException("Failed to parse XML: " + e, e);
            }
        }

    /**
     * Parse an XML document found as a resource of the context class loader (or of this class's
     * loader), e.g. "operational-config.xml".
     */
    public static XmlElement loadResource(String sName)
        {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(sName);
        if (in == null)
            {
            in = XmlHelper.class.getClassLoader().getResourceAsStream(sName);
            }
        if (in == null)
            {
            throw new IllegalArgumentException("XML resource not found: " + sName);
            }
        return loadXml(in);
        }

    private static void copy(Element element, XmlElement xml)
        {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0, c = attrs.getLength(); i < c; i++)
            {
            Attr attr = (Attr) attrs.item(i);
            xml.addAttribute(attr.getName()).setString(attr.getValue());
            }

        StringBuilder sb = new StringBuilder();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            {
            switch (node.getNodeType())
                {
                case Node.ELEMENT_NODE:
                    copy((Element) node, xml.addElement(((Element) node).getTagName()));
                    break;

                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    sb.append(node.getNodeValue());
                    break;
                }
            }
        String sValue = sb.toString().trim();
        if (sValue.length() > 0)
            {
            xml.setString(sValue);
            }
        }
    }
