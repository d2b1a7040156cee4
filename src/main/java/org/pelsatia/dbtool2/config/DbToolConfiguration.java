/*
 * Holds the application's whole configuration as one shared object made of sections (result view,
 * SQL editor, connection setups, logging, look and feel, SQL cache, miscellaneous) and reads or
 * writes it as XML with JAXB. The constructor makes sure the configuration directory under the
 * user's home exists and fixes the default file path inside it. Field access is turned off, so
 * only the getters annotated with XmlElement are bound: each section is written through its getter
 * and read back through the matching setter. load replaces the static shared instance with a newly
 * unmarshalled object, and save always writes that shared instance, whichever object it is called
 * on.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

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
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.sqlcache.SQLCacheConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLEditorConfig;
import org.pelsatia.dbtool2.sqlresult.SQLResultConfig;
import org.pelsatia.gui.laf.LAFConfiguration;
import org.pelsatia.gui.log.LogConfiguration;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * Represents the configuration of the dbtool split in several object
 * stored in a XML file in the users home directory.
 */
@XmlRootElement(name="DBTOOL_CONFIGURATION")
@XmlType(name="DBTOOL_CONFIGURATION")
@XmlAccessorType(XmlAccessType.NONE)
public class DbToolConfiguration {

    private final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.config");
    
    /**
     * Built from the user.home system property once, when the class is loaded, so later changes to
     * that property have no effect on the paths used.
     */
    public final static String CONFIG_DIR = System.getProperty("user.home") + File.separator + "hironicodbtool";
    public final static String CONFIG_FILENAME = "config.xml";
    /**
     * Created eagerly when the class loads, which runs the constructor and so the directory check;
     * load replaces this reference, so code should ask getInstance again after a load instead of
     * keeping an older reference.
     */
    protected static DbToolConfiguration instance = new DbToolConfiguration();
    
    protected SQLResultConfig sqlResultConfig = new SQLResultConfig();
    protected SQLEditorConfig sqlEditorConfig = new SQLEditorConfig();
    /**
     * Static, unlike the other sections, so there is one value shared by every DbToolConfiguration
     * object.
     */
    protected static ConnectionSetupManager connectionSetupManager = ConnectionSetupManager.getInstance();
    protected LogConfiguration logConfiguration = LogConfiguration.getInstance();
    protected LAFConfiguration lafConfiguration = new LAFConfiguration();
    protected SQLCacheConfiguration sqlCacheConfiguration = new SQLCacheConfiguration();
    protected MiscaleanousConfig miscaleanousConfig = new MiscaleanousConfig();
    /**
     * Default target of load() and save(); set once by the constructor to config.xml inside
     * CONFIG_DIR.
     */
    private File configFile = null;

    /**
     * JAXB also calls this no-argument constructor for each unmarshalled object, so every load
     * repeats the directory check and its log messages.
     */
    protected DbToolConfiguration() {
        
        // check if the folder where to store configuration files is there...
        File configDir = new File(CONFIG_DIR);
        if (configDir.exists()) {
            // A plain file at that path is only logged: construction goes on, and a later save to
            // configFile fails with a JAXBException.
            if (!configDir.isDirectory()) {
                logger.error("Found a file in " + CONFIG_DIR + " that should be a DIRECTORY. Will not be able to save the configuration!");
            }
        } else {
            logger.warn("No config defined in: " + CONFIG_DIR + ". Creating a new directory for that.");
            // mkdir creates only the last directory, so it fails when the parent is missing; the
            // failure is only logged.
            if (!configDir.mkdir()) {
                logger.error("Could not create the configuration directory !");
            } else {
                logger.info("New configuration directory created.");
            }
        }
        
        // For a home of /home/u on a Unix-like system this gives
        // /home/u/hironicodbtool/config.xml.
        configFile = new File(CONFIG_DIR + File.separator + CONFIG_FILENAME);
    }
    
    /**
     * Returns the object put in place by the last successful load, or the one made at class load
     * when no load has succeeded.
     */
    public static DbToolConfiguration getInstance() {
        return instance;
    }

    /** 
     * Shortcut to import the configuration file of the application store
     * where it is expected to be.
     * 
     * @throws javax.xml.bind.JAXBException
     * @throws java.io.FileNotFoundException
     */
    public void load() throws JAXBException, FileNotFoundException {
        // On a first run, before anything has been saved, this raises FileNotFoundException.
        load(configFile);
    }
    
    /**
     * Exposes a method to load the condiguration from somewhere.
     * It can be used for exchanging configuration.
     * 
     * @param configFile
     * @throws JAXBException if an unexpected error occurs during the operation.
     * @throws java.io.FileNotFoundException if the config file cannot be found.
     */
    public void load(File configFile) throws JAXBException, FileNotFoundException {
        // A missing file is told apart from a file that cannot be read as a configuration.
        if (!configFile.exists()) {
            throw new FileNotFoundException(configFile.getPath());
        }

        JAXBContext jc = null;

        // The context is built from this class alone; JAXB reaches the section types through the
        // return types of the annotated getters.
        jc = JAXBContext.newInstance(DbToolConfiguration.class);

        Unmarshaller u = jc.createUnmarshaller();

        // read through a reader that ignores DTDs and external entities
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The file is opened here so that it is closed in every case; closing the reader alone
        // leaves it open.
        try (FileInputStream in = new FileInputStream(configFile)) {
            // The system id passed with the stream names the source file as a URI for the parser's
            // locations and error reports.
            XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(in, configFile.toURI().toASCIIString()));
            // The shared instance is replaced only after unmarshalling succeeds, so on any
            // exception the previous configuration stays in effect; the object on which load was
            // called is never changed.
            instance = (DbToolConfiguration) u.unmarshal(xsr);
            xsr.close();
        } catch (XMLStreamException xse) {
            // Stream and I/O errors are wrapped so that callers handle only JAXBException apart
            // from the missing-file case.
            throw new JAXBException(xse);
        } catch (IOException ioe) {
            throw new JAXBException(ioe);
        }
    }

    public void save() throws JAXBException {
        // Writes config.xml in CONFIG_DIR, replacing any file already there.
        save(configFile);
    }
    
    
    /**
     * Marshals the shared instance, not this, so on an object left over from before a load it
     * writes the newly loaded configuration.
     */
    public void save(File configFile) throws JAXBException {
        JAXBContext jc = null;

        jc = JAXBContext.newInstance(DbToolConfiguration.class);
        Marshaller m = jc.createMarshaller();
        // Indented output keeps the file readable and editable by hand.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(instance, configFile);
    }
        
    /**
     * The names in these XmlElement annotations are the tag names in the file; the default
     * unmarshaller skips elements it does not know, so after a rename older files load with that
     * section left at its default.
     */
    @XmlElement(name="CACHE_CONFIGURATION")
    public SQLCacheConfiguration getSqlCacheConfiguration() {
        return sqlCacheConfiguration;
    }

    public void setSqlCacheConfiguration(SQLCacheConfiguration sqlCacheConfiguration) {
        this.sqlCacheConfiguration = sqlCacheConfiguration;
    }

    @XmlElement(name="LOOK_AND_FEEL")
    public LAFConfiguration getLafConfiguration() {
        return lafConfiguration;
    }

    public void setLafConfiguration(LAFConfiguration lafConfiguration) {
        this.lafConfiguration = lafConfiguration;
    }   
    
    @XmlElement(name="LOG_CONFIGURATION")
    public LogConfiguration getLogConfiguration() {
        return logConfiguration;
    }

    public void setLogConfiguration(LogConfiguration logConfiguration) {
        this.logConfiguration = logConfiguration;
    }    
    
    @XmlElement(name="SQL_EDITOR_CONFIG")
    public SQLEditorConfig getSqlEditorConfig() {
        return sqlEditorConfig;
    }

    public void setSqlEditorConfig(SQLEditorConfig config) {
        this.sqlEditorConfig = config;
    }        

    @XmlElement(name="CONNECTION_SETUP_MANAGER")
    public ConnectionSetupManager getConnectionSetupManager() {
        return connectionSetupManager;
    }

    /**
     * Assigns the static field, so the new manager is seen through every DbToolConfiguration
     * object, including the one that was current before a load.
     */
    public void setConnectionSetupManager(ConnectionSetupManager manager) {
        connectionSetupManager = manager;
    }    
    
    @XmlElement(name="RESULT_CONFIG")
    public SQLResultConfig getSqlResultConfig() {
        return sqlResultConfig;
    }

    public void setSqlResultConfig(SQLResultConfig sqlResultConfig) {
        this.sqlResultConfig = sqlResultConfig;
    }
    
    /**
     * Not bound to XML; builds a new striping highlighter on each call from the result section's
     * current zebra color and row count, so changed settings apply from the next call on.
     */
    public Highlighter getZebraHighlighter() {
        Color zebraColor = getSqlResultConfig().getZebraConfig().getZebraColor();
        int rowCount = getSqlResultConfig().getZebraConfig().getZebraRowCount();
    
        return HighlighterFactory.createSimpleStriping(zebraColor, rowCount);
    }

    @XmlElement(name="MISCALEANOUS")
    public MiscaleanousConfig getMiscaleanousConfig() {
        return miscaleanousConfig;
    }

    public void setMiscaleanousConfig(MiscaleanousConfig miscaleanousConfig) {
        this.miscaleanousConfig = miscaleanousConfig;
    }

}
