package com.tangosol.run.xml;

import org.junit.Test;

import static org.junit.Assert.*;

public class XmlHelperTest
    {
    @Test
    public void pathsFindEnsureAndLeaveTheTreeAlone()
        {
        XmlElement xml = XmlHelper.loadXml("<a><b><c> 7 </c></b><b><c>8</c></b></a>");
        assertEquals(7, xml.getSafeElement("b/c").getInt(0));
        assertEquals(3, xml.getSafeElement("b/x").getInt(3));
        assertNull(xml.getElement("b/x"));
        xml.ensureElement("b/c").setInt(9);
        assertEquals(2, xml.getElementList().size());
        assertEquals(9, xml.getSafeElement("b/c").getInt(0));
        }

    @Test
    public void textSurvivesWriteAndParse()
        {
        XmlElement xml = new SimpleElement("a");
        xml.addAttribute("k").setString("x\"<y");
        xml.ensureElement("b/c").setString("1 & 2 < 3");
        XmlElement copy = XmlHelper.loadXml(xml.toString());
        assertEquals("1 & 2 < 3", copy.getSafeElement("b/c").getString());
        assertEquals("x\"<y", copy.getAttribute("k").getString());
        }

    @Test(expected = IllegalArgumentException.class)
    public void badNumberIsRefused()
        {
        XmlHelper.loadXml("<a><port>80x</port></a>").getSafeElement("port").getInt(1);
        }
    }
