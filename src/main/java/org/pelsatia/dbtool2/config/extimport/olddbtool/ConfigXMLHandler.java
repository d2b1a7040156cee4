package org.pelsatia.dbtool2.config.extimport.olddbtool;

import java.awt.Color;
import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.sqleditor.SQLSyntaxAttributeList;
import org.pelsatia.gui.log.LogConfiguration;
import org.pelsatia.gui.log.LogLevelConfig;
import org.pelsatia.gui.text.syntax.SyntaxAttribute;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utilitaire lisant les paramètres de connections de base de données
 * situés dans le fichier de configuration locale. Ce fichier est un simple
 * fichier XML dont le format est le suivant : (exemple)
 * <data_servers>
 *  <data_server ip_address="adresse ip IP" port_number="n°port" driver_name="Un nom de driver"  dataserver_name="dataServer principal" />
 * </data_servers>
 * <connections>
 *  <connection user_name="utilisateur" password="motdepasse" db_name="nom du schéma ou nom de la base" />
 * </connections>
 */
public class ConfigXMLHandler extends DefaultHandler
{
    /**
     * Crée un nouveau ConfigXMLHandler
     */
    public ConfigXMLHandler()
    {
        super();
    }

    /**
     * Lit les attributs de l'élément XML qui commence
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Each tag check below is a separate if rather than an else-if, so every element is tested
        // against all names. Only the block whose name matches does anything. When the
        // requiredVersion attribute is absent the field stays null.
        if (qName.equals("PELSATIA_GUI_CONFIG"))
        {
            // extract the required version information if it exists in the file ...
            requiredVersion = attributes.getValue("requiredVersion");
            if (requiredVersion == null)
            {
                logger.warn("No required version information found. You should reconfigure and write a NEW config file.");
            }
        }

        // Opening a container tag replaces the collection built so far. A second JDBC_DRIVERS
        // section therefore discards the drivers read from the first one. Children met before any
        // container open go into the empty collection created by the field initializer.
        if (qName.equals("JDBC_DRIVERS"))
        {
            jdbcDrivers = new Vector<JdbcDriver>();
        }

        if (qName.equals("DATA_SERVERS"))
        {
            dataServers = new Vector<DataServer>();
        }

        if (qName.equals("CONNECTIONS"))
        {
            connections = new TreeSet<Connection>();
        }

        // Driver class and driver name are required and must be non-empty. Every other attribute
        // may be null and is passed on as read.
        if (qName.equals("JDBC_DRIVER"))
        {
            // On extrait les informations du tag jdbc_driver
            String driverClass = attributes.getValue("jdbc_class");
            String driverName = attributes.getValue("driver_name");
            String storedProcArgumentPrefix = attributes.getValue("storedProcArgument_Prefix");
            String storedProcArgumentSuffix = attributes.getValue("storedProcArgument_Suffix");
            String storedProcArgumentInSuffix = attributes.getValue("storedProcArgument_InSuffix");
            String storedProcArgumentOutSuffix = attributes.getValue("storedProcArgument_OutSuffix");
            String storedProcArgumentInOutSuffix = attributes.getValue("storedProcArgument_InOutSuffix");
            String storedProcTextSQLQuery = attributes.getValue("storedProcTextSQLQuery");
            String viewTextSQLQuery = attributes.getValue("viewTextSQLQuery");
            String autoExecSQLQuery = attributes.getValue("autoExecSQLQuery");
            String pelsatiaFactoryName = attributes.getValue("pelsatiaFactoryName");
            String archiveFileName = attributes.getValue("driverArchiveFile");

            // Returning here leaves startElement early, so the reset of currentTagValue at the end
            // of the method is skipped for this element.
            if ((driverClass == null) || (driverClass.equals("")))
            {
                logger.error("JDBC_DRIVER driver class is invalid : " + driverClass);
                return;
            }
            if ((driverName == null) || (driverName.equals("")))
            {
                logger.error("JDBC_DRIVER driverName is invalid : " + driverName);
                return;
            }

            // The prefix and suffixes are handed to the constructor unchanged, including nulls.
            JdbcDriver driver = new JdbcDriver(driverClass, driverName,
                    storedProcArgumentPrefix, storedProcArgumentSuffix,
                    storedProcArgumentInSuffix, storedProcArgumentOutSuffix, storedProcArgumentInOutSuffix,
                    pelsatiaFactoryName);

            // The archive file name is stored even when the attribute is absent. loadDriverClass
            // later passes it to DynamicFileLoader as is.
            driver.setDriverArchiveFileName(archiveFileName);

            // The three SQL queries are set only when present. An absent one leaves the driver's
            // field unset rather than overwriting it with null.
            if (storedProcTextSQLQuery != null)
            {
                driver.setStoredProcTextSQLQuery(storedProcTextSQLQuery);
            }

            if (viewTextSQLQuery != null)
            {
                driver.setViewTextSQLQuery(viewTextSQLQuery);
            }

            if (autoExecSQLQuery != null)
            {
                driver.setAutoExecSQLQuery(autoExecSQLQuery);
            }

            jdbcDrivers.addElement(driver);
        }

        if (qName.equals("DATA_SERVER"))
        {
            // On extrait les informations du tag data_server
            String ipAddress = attributes.getValue("ip_address");
            String portNumber = attributes.getValue("port_number");
            String driverName = attributes.getValue("driver_name");
            String dataServerName = attributes.getValue("dataserver_name");
            String charset = attributes.getValue("charset");

            // All four data server attributes are required and must be non-empty. Any failure
            // logs, skips the entry and returns.
            if ((ipAddress == null) || (ipAddress.equals("")))
            {
                logger.error("DATA_SERVER ipAddress is invalid : " + ipAddress);
                return;
            }
            if ((portNumber == null) || (portNumber.equals("")))
            {
                logger.error("DATA_SERVER portNumber is invalid : " + portNumber);
                return;
            }
            if ((driverName == null) || (driverName.equals("")))
            {
                logger.error("DATA_SERVER driverName is invalid : " + driverName);
                return;
            }
            if ((dataServerName == null) || (dataServerName.equals("")))
            {
                logger.error("DATA_SERVER dataServerName is invalid : " + dataServerName);
                return;
            }
            // The port is parsed as a decimal int. Zero is accepted and only negative values are
            // rejected. A non-numeric value throws NumberFormatException out of the handler, which
            // ends the SAX parse.
            int port = Integer.parseInt(portNumber);
            if (port < 0)
            {
                logger.error("DATA_SERVER portNumber is < 0 !!!");
                return;
            }

            // A missing charset becomes an empty string, so DataServer never receives null from
            // here.
            if (charset == null)
            {
                charset = "";
            }

            dataServers.addElement(new DataServer(ipAddress, port, driverName, dataServerName, charset));
        }

        // All five connection attributes are required and non-empty, the password included. An
        // entry with an empty password is skipped.
        if (qName.equals("CONNECTION"))
        {
            // On extrait les informations du tag connection
            String connectionName = attributes.getValue("connection_name");
            String userName = attributes.getValue("user_name");
            String password = attributes.getValue("password");
            String dbName = attributes.getValue("db_name");
            String dataServerName = attributes.getValue("dataserver_name");

            if ((connectionName == null) || (connectionName.equals("")))
            {
                logger.error("CONNECTION connectionName is invalid : " + connectionName);
                return;
            }
            if ((userName == null) || (userName.equals("")))
            {
                logger.error("CONNECTION userName is invalid : " + userName);
                return;
            }
            if ((password == null) || (password.equals("")))
            {
                logger.error("CONNECTION password is invalid : " + password);
                return;
            }
            if ((dbName == null) || (dbName.equals("")))
            {
                logger.error("CONNECTION dataServerName is invalid : " + dbName);
                return;
            }
            if ((dataServerName == null) || (dataServerName.equals("")))
            {
                logger.error("CONNECTION dataServerName is invalid : " + dataServerName);
                return;
            }
            // The TreeSet keeps the Connection ordering. A connection comparing equal to one
            // already present is not added.
            connections.add(new Connection(connectionName, userName, password, dbName, dataServerName));
        }

        if (qName.equals("TYPES"))
        {
            logger.info("Creating SQL types ...");
            // Each TYPES section starts a fresh list, so types from an earlier section are
            // dropped.
            sqlTypes = new SQLSyntaxAttributeList();
            sqlTypes.clear();
            logger.info("SQL types created !");
        }

        if (qName.equals("TYPE"))
        {
            String typeName = attributes.getValue("name");
            // The color is a decimal int packing RGB. For example "16711680" is 0xFF0000, which is
            // red. Color(int) ignores the top alpha byte.
            int rgb = Integer.parseInt(attributes.getValue("color"));
            Color color = new Color(rgb);
            // bold and italic are true only when the attribute equals the word "bold" or "italic"
            // itself, not "true". A missing attribute throws NullPointerException.
            boolean bold = attributes.getValue("bold").equalsIgnoreCase("bold");
            boolean italic = attributes.getValue("italic").equalsIgnoreCase("italic");

            // The expression stays empty until endElement fills it from the element's text
            // content.
            currentType = new SyntaxAttribute(typeName, "", // le expr peut etre vide ici
                    color,
                    bold, italic);
        }

        if (qName.equals("DISPLAY_FORMATS"))
        {
            // On crée les descripteur de format d'affichage par défaut.
            displayFormats = new DisplayFormats();
        }

        if (qName.equals("DISPLAY_FORMAT"))
        {
            String type = attributes.getValue("type");
            String pattern = attributes.getValue("pattern");
            // Type names match case-insensitively, so the "dateFormatPattern" written by
            // DisplayFormats.toXML is recognised. Unknown types are ignored.
            if (type.equalsIgnoreCase("dateformatpattern"))
            {
                displayFormats.setDateFormatPattern(pattern);
            }

            if (type.equalsIgnoreCase("numberformatpattern"))
            {
                displayFormats.setNumberFormatPattern(pattern);
            }
        }

        if (qName.equals("LOG_LEVEL_CONFIG"))
        {
            // This message prints the previous level's name, because the new name is assigned only
            // on the next line.
            logger.debug("log level config begins for level : " + currentLogLevelName);
            // The level name is held until the matching LOG_LEVEL_CONFIG end tag builds the
            // LogLevelConfig.
            currentLogLevelName = attributes.getValue("level");
        }

        // The font and both colors are kept in fields that are never reset between levels. A level
        // without its own FONT or COLOR child inherits the previous level's values, or null for
        // the first level.
        if (qName.equals("LOG_LEVEL_FONT"))
        {
            logger.debug("Setting up font config for level : " + currentLogLevelName);

            // on va creer une font avec ces attributs.
            String fontName = attributes.getValue("name");
            String fontSizeStr = attributes.getValue("size");
            String fontIsItalic = attributes.getValue("italic");
            String fontIsBold = attributes.getValue("bold");

            int fontStyle = Font.PLAIN;
            // Only the text "true" in any case enables a style. A missing attribute counts as
            // false.
            if ("true".equalsIgnoreCase(fontIsItalic))
            {
                fontStyle |= Font.ITALIC;
            }
            if ("true".equalsIgnoreCase(fontIsBold))
            {
                fontStyle |= Font.BOLD;
            }

            // 12 is kept when the size is missing or not a number.
            int fontSize = 12;
            try
            {
                fontSize = Integer.parseInt(fontSizeStr);
            }
            catch (Exception ex)
            {
                // nothing particular to do here !
            }

            currentLogLevelFont = new Font(fontName, fontStyle, fontSize);
        }

        if (qName.equals("LOG_LEVEL_BACKGROUND_COLOR"))
        {
            logger.debug("Setting up background color config for level : " + currentLogLevelName);
            String rgbStr = attributes.getValue("rgb");

            // Color.decode accepts decimal, "#RRGGBB" or "0x" forms. For example "#FF0000" is red.
            currentLogLevelBgColor = Color.decode(rgbStr);
        }

        if (qName.equals("LOG_LEVEL_FOREGROUND_COLOR"))
        {
            logger.debug("Setting up foreground color config for level : " + currentLogLevelName);
            String rgbStr = attributes.getValue("rgb");

            currentLogLevelFgColor = Color.decode(rgbStr);
        }

        // From here on, tag names match case-insensitively, unlike the blocks above.
        if (qName.equalsIgnoreCase("LOOK_AND_FEEL"))
        {
            lookAndFeelClassName = attributes.getValue("classname");
            lookAndFeelThemeName = attributes.getValue("themename");
        }

        if (qName.equalsIgnoreCase("ZEBRA"))
        {
            // When zebraRowCount is missing, parseInt(null) throws NumberFormatException. The
            // catch then sets the count to 1.
            zebraEnabled = (attributes.getValue("enabled").equalsIgnoreCase("true"));
            zebraOddBackground = Color.decode(attributes.getValue("oddBackground"));
            // the zebraRowCount attribute may be missing: fall back to the default
            try
            {
                zebraRowCount = Integer.parseInt(attributes.getValue("zebraRowCount"));
            }
            catch (Exception ex)
            {
                logger.warn("Could not find the zebraRowCount attribute in the configuration. Using 1 as the default.");
                zebraRowCount = 1;
            }
        }
        
        // A missing attribute throws NullPointerException (NumberFormatException for the
        // highlightColor number) part way through. Fields assigned before that point keep their
        // new values, and the later ones keep their defaults.
        try
        {
            if (qName.equalsIgnoreCase("SQL_EDITOR"))
            {
                showLineNumbers = attributes.getValue("showLineNumbers").equalsIgnoreCase("true");
                lineNumbersColor = Color.decode(attributes.getValue("lineNumbersColor"));
                savedQueriesDirectory = attributes.getValue("savedQueriesDir");
                keywordsDirectory = attributes.getValue("keywordsDir");
                highlightCurrentLine = (attributes.getValue("highlightCurrentLine").equalsIgnoreCase("true"));
                // The int carries alpha in its top byte. For example 503316735 is 0x1E0000FF,
                // which is blue with alpha 30, the same as the field default.
                int rgba = Integer.parseInt(attributes.getValue("highlightColor"));
                highlightColor = new Color(rgba, true);
                autoNameSqlEditorTabs = (attributes.getValue("autoNameSqlEditorTabs").equalsIgnoreCase("true"));
            }
        }
        catch(NullPointerException | NumberFormatException npe)
        {
            logger.warn("SQL editor configuration broken. Not loaded !");
        }       
        
        try
        {
            // As with SQL_EDITOR, a missing attribute leaves only the flags read before it
            // updated.
            if (qName.equalsIgnoreCase("CACHE_CONFIGURATION"))
            {
                historizeQueries = (attributes.getValue("historizeQueries").equalsIgnoreCase("true"));
                historizeResults = (attributes.getValue("historizeResults").equalsIgnoreCase("true"));
                askBeforeResultsReuse = (attributes.getValue("askBeforeResultsReuse").equalsIgnoreCase("true"));            
            }
        }
        catch(NullPointerException npe)
        {
            // missing cache configuration attributes: keep the default values
            logger.warn("Cannot load the CACHE_CONFIG tag from configuration. Using default values.");
        }
        
        // The text buffer restarts at every opening tag. For a leaf element, endElement therefore
        // sees exactly that element's text.
        currentTagValue = "";   // raze la tag value
    }

    /**
     * Retourne l'ensemble des connections lues dans le fichier de configuration
     * sous forme d'un ensemble trié par ordre CROISSANT.
     * @return la liste des connections lues
     */
    public SortedSet<Connection> getConnections()
    {
        // Returns the live set, not a copy. It is empty when no CONNECTIONS section was read.
        return connections;
    }

    /**
     * Retourne les serveurs de données lus dans le fichier de configuration
     * @return la liste des serveurs de données
     */
    public Vector<DataServer> getDataServers()
    {
        // Returns the live Vector filled while parsing.
        return dataServers;
    }

    /**
     * @return the jdbcDrivers
     */
    public Vector<JdbcDriver> getJdbcDrivers()
    {
        return jdbcDrivers;
    }

    /**
     * Retourne la liste des SQLSyntaxAttribute tels qu'ils on été définis
     * dans le fichier de configuration d'un utilisateur.
     * @return l'ensemble des classes et sous classes d'attributes des types SQL
     */
    public SQLSyntaxAttributeList getSqlTypes()
    {
        // Null when the file has no TYPES element.
        return sqlTypes;
    }

    /**
     * Retourne la liste des formats d'affichage des nombres et date et autres
     * types à afficher dans une tableau.
     */
    public DisplayFormats getDisplayFormats()
    {
        // Null when the file has no DISPLAY_FORMATS element.
        return displayFormats;
    }

    /**
     * Valeur du noeud de l'élément XML en cours dans le fichier de configuration
     */
    @Override
    public void characters(char ch[], int start, int length)
    {
        String localTagValue = new String(ch, start, length);
        if (localTagValue == null)
        {
            return;
        }

        // SAX may deliver one text node in several chunks, so the pieces are appended rather than
        // replaced.
        currentTagValue = currentTagValue + localTagValue;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // A TYPE is added only when its text is non-empty and a TYPES list exists. The text is
        // URL-decoded, so "%28" becomes "(" and "+" becomes a space.
        if (qName.equalsIgnoreCase("TYPE"))
        {
            try
            {
                if ((!currentTagValue.equals("")) && (currentType != null) && (sqlTypes != null))
                {
                    currentType.setExpr(URLDecoder.decode(currentTagValue, "US-ASCII"));
                    sqlTypes.addSyntaxAttribute(currentType);
                }
            }
            catch (UnsupportedEncodingException uee)
            {
                logger.error("Cannot decode expression for type : " + currentType.getName(), uee);
            }
        }

        if (qName.equalsIgnoreCase("AUTO_RESIZE_RESULTS_COLS"))
        {
            // Any text other than "true" in any case gives false.
            autoResizeCols = currentTagValue.equalsIgnoreCase("true");
        }

        if (qName.equalsIgnoreCase("EXECUTE_ONLY_SELECTED_SQL"))
        {
            execOnlySelectedSQL = currentTagValue.equalsIgnoreCase("true");
        }

        if (qName.equalsIgnoreCase("MAX_ROW_COUNT"))
        {
            try
            {
                // A missing or non-numeric value falls back to 10000 rows.
                maxRowCount = Integer.parseInt(currentTagValue);
            }
            catch (Exception ex)
            {
                logger.warn("Cannot parse max row count. Defaulting to 10 000 rows per resultset.");
                maxRowCount = 10000;
            }
        }

        if (qName.equalsIgnoreCase("LOG_LEVEL_CONFIG"))
        {
            LogLevelConfig logConfig = new LogLevelConfig();
            logConfig.setBackground(currentLogLevelBgColor);
            logConfig.setForeground(currentLogLevelFgColor);
            logConfig.setFont(currentLogLevelFont);
            // Level.toLevel returns DEBUG for a null or unrecognised name.
            Level level = Level.toLevel(currentLogLevelName);
            logConfig.setLevel(level);

            // Each level configuration goes straight into the shared LogConfiguration singleton
            // while parsing, not into this handler.
            LogConfiguration.getInstance().addLogLevelConfig(logConfig);
        }

        if (qName.equalsIgnoreCase("LOG_LEVEL"))
        {
            Level level = Level.toLevel(currentTagValue);
            LogConfiguration.getInstance().setLogLevel(level);
        }

        if (qName.equalsIgnoreCase("LOG_PATTERN"))
        {
            LogConfiguration.getInstance().setLogPattern(currentTagValue);
        }

        // This tag name is matched with exact case, unlike its neighbours.
        if (qName.equals("LOG_MAX_MESSAGES"))
        {
            try
            {
                int maxLines = Integer.parseInt(currentTagValue);
                LogConfiguration.getInstance().setMaxLogMessages(maxLines);
                logger.debug("Log max display lines: " + maxLines);
            }
            catch (Exception ex)
            {
                // Any parse failure installs 1500 as the limit.
                logger.error("Cannot parse max number of log messages. Using default value as : 1500");
                LogConfiguration.getInstance().setMaxLogMessages(1500);
            }
        }

        if (qName.equalsIgnoreCase("AUTO_SAVE_AT_EXIT"))
        {
            autoSaveAtExit = "true".equalsIgnoreCase(currentTagValue);
        }

        // Both this tag and the SQL_EDITOR savedQueriesDir attribute write the same field.
        // Whichever appears later in the file wins.
        if (qName.equalsIgnoreCase("SAVED_QUERIES_DIRECTORY"))
        {
            savedQueriesDirectory = currentTagValue;
        }
    } // end of endElement(...)

    /**
     * Gets the directory where sql editor keywords files are located
     */
    public String getKeywordsDirectory()
    {
        return keywordsDirectory;
    }

    /**
     * Gets the directory where previously saved sql queries are stored.
     */
    public String getSavedQueriesDirectory()
    {
        return savedQueriesDirectory;
    }

    /**
     * Gets a flag showing if line number must be shown in the sql editor
     */
    public boolean isShowLineNumbers()
    {
        return showLineNumbers;
    }

    /**
     * Gets the color used to paint line numbers
     */
    public Color getLineNumbersColor()
    {
        return lineNumbersColor;
    }

    /**
     * Detects if columns in resultsets must be automatically resized
     */
    public boolean isAutoResizeCols()
    {
        return autoResizeCols;
    }

    /**
     * Flag showing if only selected SQL must be executed in the editor
     */
    public boolean isExecOnlySelectedSQL()
    {
        return execOnlySelectedSQL;
    }

    /**
     * Flag showing if values entered in the current screens need to be auto
     * persisted when the tool quits
     */
    public boolean isAutoSaveAtExit()
    {
        return autoSaveAtExit;
    }

    /**
     * Name of the class of the look and feel to use for this
     * instance of dbtool2.
     */
    public String getLookAndFeelClassName()
    {
        return lookAndFeelClassName;
    }

    /**
     * Name of the theme to apply to the Look and feel
     */
    public String getLookAndFeelThemeName()
    {
        return lookAndFeelThemeName;
    }

    /**
     * Version of the required configuration for this version
     * to work properly
     */
    public String getRequiredVersion()
    {
        return requiredVersion;
    }

    /**
     * Flag showing if zebra needs to be enabled for this instance
     */
    public boolean isZebraEnabled()
    {
        return zebraEnabled;
    }

    /**
     * Color used to highlight odd rows
     */
    public Color getZebraOddBackground()
    {
        return zebraOddBackground;
    }

    /**
     * Color used to highlight row at cursor in SQL editor
     */
    public Color getHighlightColor()
    {
        return highlightColor;
    }

    /**
     * Flag indicating whether or not we visually highlight current line in
     * editor
     */
    public boolean isHighlightCurrentLine()
    {
        return highlightCurrentLine;
    }

    /**
     * Gets the row count for zebra highlighting
     */
    public int getZebraRowCount()
    {
        return zebraRowCount;
    }

    public boolean isHistorizeQueries()
    {
        return historizeQueries;
    }

    public boolean isHistorizeResults()
    {
        return historizeResults;
    }

    public boolean isAskBeforeResultsReuse()
    {
        return askBeforeResultsReuse;
    }
    
    public boolean isAutoNameSqlEditorTabs()
    {
        return autoNameSqlEditorTabs;
    }
    
    /**
     * Gets the maximum count of rows for a resultset
     */
    public int getMaxRowCount() {
        return maxRowCount;
    }
    /**
     * Logger
     */
    protected Logger logger = Logger.getLogger("org.pelsatia.dbtool2");
    /**
     * Liste des connections disponibles dans le fichier de configuration
     */
    private SortedSet<Connection> connections = new TreeSet<Connection>();
    /**
     * Liste des serveurs de données disponibles dans le fichier de configuration
     */
    private Vector<DataServer> dataServers = new Vector<DataServer>();
    /**
     * Liste des drivers JDBC disponibles dans le fichier de configuration
     */
    private Vector<JdbcDriver> jdbcDrivers = new Vector<JdbcDriver>();
    /**
     * Liste des types SQL lus dans le fichier de configuration
     */
    private SQLSyntaxAttributeList sqlTypes;
    /**
     * Liste des descripteurs de format d'affichage
     */
    private DisplayFormats displayFormats;
    /**
     * Valeur de la balise XML en cours
     */
    private String currentTagValue = "";
    /**
     * Attributes de syntaxe en cours
     */
    private SyntaxAttribute currentType;
    /**
     * Repertoire ou trouver le fichier de mots clefs propres à chaque base
     */
    private String keywordsDirectory = "";

    /**
     * flag to say if we need to autoresize cols after resultset execution
     */
    private boolean autoResizeCols;
    /**
     * Flag showing if only selected SQL must be executed in the SQL editor
     */
    private boolean execOnlySelectedSQL;
    /**
     * Name of the current log level to hold configuration for
     */
    private String currentLogLevelName = null;
    /**
     * Font to be used to display the current log level config name
     */
    private Font currentLogLevelFont = null;
    /**
     * background color to be used for the current log level config name
     */
    private Color currentLogLevelBgColor = null;
    /**
     * foreground color to be used for the current log level config name
     */
    private Color currentLogLevelFgColor = null;
    /**
     * auto save at exit flag
     */
    private boolean autoSaveAtExit = false;
    /**
     * Name of the look and feel class to use
     */
    private String lookAndFeelClassName = null;
    /**
     * Name of the look and feel theme to apply...
     */
    private String lookAndFeelThemeName = null;
    /**
     * directory where find saved queries
     */
    private String savedQueriesDirectory = null;
    /**
     * color of line numbers in sql editor
     */
    private Color lineNumbersColor = Color.BLACK;
    /**
     * flag to show line numbers or not in sql editor
     */
    private boolean showLineNumbers = false;

    /**
     * color used to highlight entire row at cursor in main sql editor
     */
    private Color highlightColor = new Color(0, 0, 255, 30);

    /**
     * flag to define if current line in sql editor shall be highlighted
     */
    private boolean highlightCurrentLine = true;

    /**
     * Flag used to store the required version for the file to be read
     */
    private String requiredVersion = null;

    /**
     * Flag telling if zebra should be enabled in this run.
     */
    private boolean zebraEnabled = true;

    /**
     * Color to be applied to the odd lines (Zebra)
     */
    private Color zebraOddBackground = HighlighterFactory.BEIGE;

    /**
     * Number of displayed rows necessary to be able to apply zebra effect.
     */
    private int zebraRowCount = 1;
    /**
     * flag to enable queries historization in sql editors
     */
    private boolean historizeQueries = false;
    /**
     * flag to enable query results saving after their execution
     */
    private boolean historizeResults = false;
    /**
     * flag to indicate wether system shall ask user befroe showing results from
     * cache or not
     */
    private boolean askBeforeResultsReuse = true;
    /**
     * flag to define if the sql editor tab is automatically named or not
     */
    private boolean autoNameSqlEditorTabs = false;
    /**
     * the maximum amount of rows to be fetched and displayed in a resultset.
     */
    private int maxRowCount = 10000;
} // end of ConfigXMLHandler
