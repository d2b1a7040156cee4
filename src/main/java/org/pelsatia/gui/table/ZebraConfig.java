package org.pelsatia.gui.table;

import java.awt.Color;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * This class holds the zebra settings, among them:
 * <ul>
 *  <li>The color code that will be use for the zebra sequence
 *  <li>The number of lines that will use the color code
 * </ul>
 * Be default, there is just one of color code which is BEIGE and
 * the foregound line count is set to 1
 */
@XmlRootElement(name = "ZEBRA_CONFIG")
@XmlType(name = "ZEBRA_CONFIG")
@XmlAccessorType(XmlAccessType.NONE)
public class ZebraConfig
{
	private Boolean zebraEnabled = Boolean.TRUE;
	private Color zebraColor = HighlighterFactory.BEIGE;
	private Integer zebraRowCount = 1;

	/**
	 * Stored as the packed RGB int from Color.getRGB, alpha included, in the XML attribute
	 * "color".
	 */
	@XmlAttribute(name = "color")
	public int getZebraColorCode()
	{
		return this.getZebraColor().getRGB();
	};

	public void setZebraColorCode(int colorCode)
	{
		// Color.decode parses the decimal string and keeps only the low 24 bits, so alpha is lost
		// and the colour comes back opaque. For example, opaque white gives -1, which decodes back
		// to white.
		setZebraColor(Color.decode(Integer.toString(colorCode)));
	};

	public Color getZebraColor()
	{
		return zebraColor;
	}

	public void setZebraColor(Color zebraColor)
	{
		this.zebraColor = zebraColor;
	}

	/**
	 * Boxed types let JAXB leave an attribute out when its value is null.
	 */
	@XmlAttribute(name="enabled")
	public Boolean getZebraEnabled()
	{
		return zebraEnabled;
	}

	public void setZebraEnabled(Boolean zebraEnabled)
	{
		this.zebraEnabled = zebraEnabled;
	}

	@XmlAttribute(name = "rowCount")
	public Integer getZebraRowCount()
	{
		return zebraRowCount;
	}

	public void setZebraRowCount(Integer zebraRowCount)
	{
		this.zebraRowCount = zebraRowCount;
	}

}
