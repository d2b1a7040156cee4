package org.pelsatia.gui.text.syntax;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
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

import org.apache.log4j.Logger;

/**
 * Root and item element names are spelled SYNTAXT_; stored XML depends on this exact spelling.
 */
@XmlRootElement(name = "SYNTAXT_ATTRIBUTE_LIST")
@XmlType(name="SYNTAXT_ATTRIBUTE_LIST")
@XmlAccessorType(XmlAccessType.NONE)
public class SyntaxAttributeList
{
	protected static final Logger logger = Logger.getLogger(
			"org.pelsatia.dbtool2.sqleditor");

	/**
	 * Order matters: it fixes group numbers in the combined expression and which alternative wins
	 * when several match at the same spot.
	 */
	protected LinkedList<SyntaxAttribute> attributeList = new LinkedList<SyntaxAttribute>();

	public void addSyntaxAttribute(String name, String expr, Color color)
	{
		attributeList.add(new SyntaxAttribute(name, expr, color));
	}

	public void addSyntaxAttribute(String name, String expr, Color color,
			boolean bold, boolean italic)
	{
		attributeList.add(new SyntaxAttribute(name, expr, color, bold, italic));
	}

	public void addSyntaxAttribute(SyntaxAttribute type)
	{
		// Null attributes are silently dropped, so indexes never point at null.
		if (type != null)
		{
			attributeList.add(type);
		}
	}

    @XmlElement(name = "SYNTAXT_ATTRIBUTE")
	public LinkedList<SyntaxAttribute> getList()
	{
		// Returns the live list, not a copy; JAXB fills it through this getter when reading.
		return this.attributeList;
	}
	
	public int getAttributeCount()
	{
		return this.attributeList.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..count-1.
	 */
	public SyntaxAttribute getSyntaxAttribute(int index)
	{
		return this.attributeList.get(index);
	}
	
	public String getName(int index)
	{
		return this.getSyntaxAttribute(index).getName();
	}

	public String getExpr(int index)
	{
		return this.getSyntaxAttribute(index).getExpr();
	}

	public Color getColor(int index)
	{
		return this.getSyntaxAttribute(index).getColor();
	}

	public boolean isBold(int index)
	{
		return this.getSyntaxAttribute(index).isBold();
	}

	public boolean isItalic(int index)
	{
		return this.getSyntaxAttribute(index).isItalic();
	}

    /**
     * This methode is used to apply the attributes this list is holding to
     * a styled document. It will create the styles and apply the appropriate
     * foreground colors, ... into the document.
     * @param doc A styled document in which to create the styles
     */
    public void applySyntaxAttributes(StyledDocument doc)
    {
    	for (int i = 0; i < this.getAttributeCount(); i++)
    	{
	        String name = this.getName(i);
	        Color color = this.getColor(i);
	        boolean bold = this.isBold(i);
	        boolean italic = this.isItalic(i);
	        // Attributes without a color get no style at all.
	        if (color != null)
	        {
	            // Styles are keyed by attribute name; a repeated name replaces the earlier style
	            // in the document.
	            Style style = doc.addStyle(name, null);
	            StyleConstants.setForeground(style, color);
	            StyleConstants.setBold(style, bold);
	            StyleConstants.setItalic(style, italic);
	            StyleConstants.setFontFamily(style, "Courier New");
	            StyleConstants.setFontSize(style, 12);
	        }
    	}
    }

    /**
     * this method parses the attribute list and create a regular expression
     * string. This expression is used to colorize the text document.
     * @return regular expression string
     */
    public String getExpression()
    {
        //construction de l'expression régulière
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.getAttributeCount(); i++)
        {
        	// Each expression becomes its own capture group, so attribute i is group i+1 in a
        	// matcher, provided expressions add no groups of their own. Example: "a" and "b" give
        	// "(a)|(b)".
        	if (i > 0)
        	{
        		buffer.append('|');
        	}
            buffer.append('(');
            buffer.append(this.getExpr(i));
            buffer.append(')');
        }
        return buffer.toString();
    }

    /**
     * create a pattern object with the default options to color text.
     * @return A pattern object ready for use
     */
    public Pattern getPattern()
    {
        String expression = this.getExpression();
        // DOTALL lets '.' cross newlines, so multi-line constructs like block comments can match.
        // An empty list compiles to an empty pattern that matches zero-length everywhere.
        return Pattern.compile(expression, Pattern.DOTALL);
    }

    /**
     * Utility to get regexp matcher from a string.
     * @param text the text to colorize
     * @return a matcher object
     */
    public Matcher getMatcher(String text)
    {
        // Recompiles the pattern on every call.
        Pattern p = this.getPattern();
        return p.matcher(text);
    }
    
    /**
     * Empty this list.
     */
    public void clear()
    {
    	this.attributeList.clear();
    }

    public SyntaxAttribute getSyntaxAttributeByName(String name)
    {
    	for (SyntaxAttribute attrib : this.attributeList)
    	{
    		// A null name in the list throws here; the first match by name wins.
    		if (attrib.getName().equals(name))
    		{
    			return attrib;
    		}
    		
    	}
    	return null;
    }
    
    public String toXMLString() throws JAXBException
    {
    	JAXBContext jc = JAXBContext.newInstance(SyntaxAttributeList.class);
    	Marshaller m = jc.createMarshaller();
    	StringWriter sw = new StringWriter();
    	m.marshal(this, sw);
    	return sw.toString();
    }
    
    /**
     * Does not read this instance's state; it returns a new list from the XML.
     */
    public SyntaxAttributeList parseXmlString(String xml) throws JAXBException
    {
    	JAXBContext jc = JAXBContext.newInstance(SyntaxAttributeList.class);
    	Unmarshaller u = jc.createUnmarshaller();
    	// DTDs and external entities are refused while reading
    	XMLInputFactory xif = XMLInputFactory.newFactory();
    	// Same hardening as in SyntaxAttribute: DTDs and external entities are refused.
    	xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    	xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    	try
    	{
    		XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(xml));
    		Object o = u.unmarshal(xsr);
    		return (SyntaxAttributeList) o;
    	}
    	catch (XMLStreamException ex)
    	{
    		throw new JAXBException(ex);
    	}
    }
}
