/*
 * Holds one named highlighting rule, made of a regular-expression fragment plus the foreground
 * color and bold and italic flags used to draw its matches, and converts it to and from a small
 * XML document through JAXB. Only the annotated getters are bound, so the XML carries NAME,
 * EXPRESSION, COLOR, BOLD and ITALIC. The color travels as a decimal code through getColorCode and
 * setColorCode rather than as a Color object.
 */
package org.pelsatia.gui.text.syntax;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement(name="SYNTAX_ATTRIBUTE")
@XmlType(name="SYNTAX_ATTRIBUTE")
@XmlAccessorType(XmlAccessType.NONE)
public class SyntaxAttribute
{
    private String name = "DEFAULT";
    private String expr = "";
    private Color color = Color.BLACK;
    private boolean bold = false;
    private boolean italic = false;

    public SyntaxAttribute()
    {
    	// empty constructor for JAXB
    }
    
    /**
     * Bold and italic start false, the same as calling the five-argument form with false, false.
     */
    public SyntaxAttribute(String name, String expr, Color color)
    {
        this.setName(name);
        this.setExpr(expr);
        this.setColor(color);
        this.setBold(false);
        this.setItalic(false);
    }

    public SyntaxAttribute(String name, String expr, Color color, boolean bold, boolean italic)
    {
        this.setName(name);
        this.setExpr(expr);
        this.setColor(color);
        this.setBold(bold);
        this.setItalic(italic);
    }

    public String toXmlString() throws JAXBException
    {
    	// A new JAXB context is built on each call, and marshalling reads only the getters marked
    	// with XmlElement.
    	JAXBContext jc = JAXBContext.newInstance(SyntaxAttribute.class);
    	Marshaller m = jc.createMarshaller();
    	StringWriter sw = new StringWriter();
    	m.marshal(this, sw);
    	return sw.toString();
    }
    
    public static SyntaxAttribute parseXmlString(String xml) throws JAXBException
    {
    	JAXBContext jc = JAXBContext.newInstance(SyntaxAttribute.class);
    	Unmarshaller u = jc.createUnmarshaller();
    	// DTDs and external entities are refused while reading
    	XMLInputFactory xif = XMLInputFactory.newFactory();
    	xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    	xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    	try
    	{
    		XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(xml));
    		Object o = u.unmarshal(xsr);
    		return (SyntaxAttribute) o;
    	}
    	catch (XMLStreamException ex)
    	{
    		// Stream-reader errors are wrapped, so callers handle one exception type for both
    		// malformed XML and binding failures.
    		throw new JAXBException(ex);
    	}
    }
    
	@XmlElement(name = "NAME")
	public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement(name = "EXPRESSION")
    public String getExpr()
    {
        return expr;
    }

    public void setExpr(String expr)
    {
        this.expr = expr;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    @XmlElement(name = "COLOR")
    public String getColorCode()
    {
    	// Color must be non-null here. getRGB packs alpha into the top byte, so opaque black gives
    	// 0xFF000000, which is written as -16777216.
    	return Integer.toString(color.getRGB());
    }

    public void setColorCode(String code)
    {
        // Color.decode accepts the decimal form that getColorCode writes, and also hex forms such
        // as #FF0000. A value like -16777216 comes back as opaque black, because only the low 24
        // bits become red, green and blue. Non-numeric text throws NumberFormatException.
        this.color = Color.decode(code);
    }
    
    @XmlElement(name = "BOLD")
    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    @XmlElement(name = "ITALIC")
    public boolean isItalic()
    {
        return italic;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }
}
