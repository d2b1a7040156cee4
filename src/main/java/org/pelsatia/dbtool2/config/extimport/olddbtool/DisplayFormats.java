package org.pelsatia.dbtool2.config.extimport.olddbtool;

/**
 * Descripteurs de format d'affichage
 */
public class DisplayFormats
{
    /**
     * Crée un nouveau descripteur de format d'affichage à partir des formats
     * donnés.
     * @param dateFormatPattern le format d'affichage des dates
     * @param numberFormatPattern le format d'affichage des nombres
     */
    public DisplayFormats(String dateFormatPattern, String numberFormatPattern)
    {
        // Either pattern may be null. It is stored and written by toXML as given.
        this.dateFormatPattern = dateFormatPattern;
        this.numberFormatPattern = numberFormatPattern;
    }

    /**
     * Crée un nouveau descripteur de format d'affichage avec les valeurs
     * par défaut.
     */
    public DisplayFormats()
    {
        // place les valeurs par défaut.
    }

    /**
     * @return the dateFormatPattern
     */
    public String getDateFormatPattern()
    {
        return dateFormatPattern;
    }

    /**
     * @param dateFormatPattern the dateFormatPattern to set
     */
    public void setDateFormatPattern(String dateFormatPattern)
    {
        this.dateFormatPattern = dateFormatPattern;
    }

    /**
     * @return the numberFormatPattern
     */
    public String getNumberFormatPattern()
    {
        return numberFormatPattern;
    }

    /**
     * @param numberFormatPattern the numberFormatPattern to set
     */
    public void setNumberFormatPattern(String numberFormatPattern)
    {
        this.numberFormatPattern = numberFormatPattern;
    }

    /**
     * Retourne la valeur XML de tout le descripteur de format sous forme
     * de chaine de caractere.
     * @return la valeur XML du descripteur
     */
    public String toXML()
    {
        // The type values written here are the ones ConfigXMLHandler matches case-insensitively,
        // so this output can be read back by it.
        String xml =
                "<DISPLAY_FORMATS>\n\t"
                + "<DISPLAY_FORMAT type=\"dateFormatPattern\" pattern=\"" + dateFormatPattern + "\"/>\n"
                + "\t<DISPLAY_FORMAT type=\"numberFormatPattern\" pattern=\"" + numberFormatPattern + "\"/>\n"
                + "</DISPLAY_FORMATS>";

        return xml;
    }

    // fields
    private String dateFormatPattern = "dd/MM/yyyy HH:mm:ss";
    /**
     * Groups digits by three with up to six fraction digits. For example 1234567.5 shows as
     * "1,234,567.5".
     */
    private String numberFormatPattern = "###,###,###,###.######";
} // end of DisplayFormats
