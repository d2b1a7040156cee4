/*
 * Holds the log settings shared by the configuration panel and the Swing appender: level, pattern,
 * maximum message count and one style entry per level. JAXB maps it to a LOG_CONFIGURATION element
 * through the annotated getter/setter pairs only, with the level stored by its name. JAXB obtains
 * objects through getInstance, so unmarshalling writes into the one shared instance.
 * parseXmlString and toXmlString convert between that instance and XML text.
 */
package org.pelsatia.gui.log;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Level;

/**
 * An object instance used to configure how the Log4J logger will be configured.
 * 
 */
@XmlRootElement(name = "LOG_CONFIGURATION")
@XmlType(name = "LOG_CONFIGURATION", factoryMethod = "getInstance")
@XmlAccessorType(XmlAccessType.NONE)
public class LogConfiguration
{

    /**
     * Created eagerly at class load and shared by the panel and every SwingAppender. JAXB reads a
     * configuration into this same instance through getInstance.
     */
    private static LogConfiguration instance = new LogConfiguration();

    public static LogConfiguration getInstance()
    {
        return instance;
    }
    private String logPattern = "%d{dd MMM yyyy HH:mm:ss} [%t] %p %C{1}(%L) - %m%n";
    private Level logLevel = Level.DEBUG;
    private List<LogLevelConfig> logLevelConfigs = new ArrayList<LogLevelConfig>();

    @XmlElement(name = "MAX_LOG_MESSAGES")
    public int getMaxLogMessages()
    {
        return maxLogMessages;
    }

    public void setMaxLogMessages(int maxLogMessages)
    {
        this.maxLogMessages = maxLogMessages;
    }
    private int maxLogMessages = 1500;

    /**
     * Private, so outside code gets instances only through getInstance. The five default entries
     * cover DEBUG through FATAL, which leaves TRACE without a style entry.
     */
    private LogConfiguration()
    {
        super();
        System.err.println("New log config !");
        logLevelConfigs.add(new LogLevelConfig(Level.DEBUG));
        logLevelConfigs.add(new LogLevelConfig(Level.INFO));
        logLevelConfigs.add(new LogLevelConfig(Level.WARN));
        logLevelConfigs.add(new LogLevelConfig(Level.ERROR));
        logLevelConfigs.add(new LogLevelConfig(Level.FATAL));
    }

    @XmlElement(name = "LOG_PATTERN")
    public String getLogPattern()
    {
        return logPattern;
    }

    public void setLogPattern(String logPattern)
    {
        this.logPattern = logPattern;
    }

    @XmlElement(name = "LOG_LEVEL")
    public String getLogLevelName()
    {
        return this.getLogLevel().toString();
    }

    /**
     * Level.toLevel falls back to DEBUG for a name it does not recognise, so an unknown level name
     * in a file becomes DEBUG rather than an error.
     */
    public void setLogLevelName(String logLevelName)
    {
        this.setLogLevel(Level.toLevel(logLevelName));
    }

    public Level getLogLevel()
    {
        return logLevel;
    }

    public void setLogLevel(Level logLevel)
    {
        this.logLevel = logLevel;
    }

    @XmlElement(name = "LOG_LEVEL_CONFIG", type = LogLevelConfig.class)
    public List<LogLevelConfig> getLogLevelConfigs()
    {
        return logLevelConfigs;
    }

    /**
     * Keeps the given list itself, so later changes through either reference are seen by both.
     */
    public void setLogLevelConfigs(List<LogLevelConfig> configs)
    {
        logLevelConfigs = configs;
    }

    /**
     * Entries match by level name, so adding a second config for WARN replaces the first, and the
     * new entry always goes to the end. Example: the list DEBUG, INFO, WARN plus a new INFO gives
     * DEBUG, WARN, INFO.
     */
    public void addLogLevelConfig(LogLevelConfig config)
    {
        LogLevelConfig cfgToReplace = null;
        for (LogLevelConfig cfg : logLevelConfigs)
        {
            if (cfg.getLevelName().equals(config.getLevelName()))
            {
                cfgToReplace = cfg;
                break;
            }
        }

        if (cfgToReplace != null)
        {
            logLevelConfigs.remove(cfgToReplace);
        }

        logLevelConfigs.add(config);
    }

    public void removeLogLevelConfig(LogLevelConfig config)
    {
        // Removes by equals. LogLevelConfig does not override equals, so only that same object is
        // removed.
        logLevelConfigs.remove(config);
    }

    /**
     * Returns the first entry whose name matches, or null when none does, as for TRACE with the
     * default entries.
     */
    public LogLevelConfig getLogLevelConfig(Level level)
    {
        for (LogLevelConfig cfg : logLevelConfigs)
        {
            if (cfg.getLevelName().equals(level.toString()))
            {
                return cfg;
            }
        }

        return null;
    }

    /**
     * Builds a new list on each call, in the order of the entries.
     */
    public List<Level> getLogLevels()
    {
        List<Level> levels = new ArrayList<Level>();

        for (LogLevelConfig cfg : logLevelConfigs)
        {
            levels.add(cfg.getLevel());
        }

        return levels;
    }

    /**
     * Unmarshals into the shared instance, which is returned.
     */
    public static LogConfiguration parseXmlString(String xml) throws Exception
    {
        // Makes a new JAXBContext on each call. A LOG_PATTERN, LOG_LEVEL or MAX_LOG_MESSAGES
        // element that is absent from the XML leaves that setting as it was. Malformed XML, or a
        // root element other than LOG_CONFIGURATION, throws.
        JAXBContext jc = JAXBContext.newInstance(LogConfiguration.class);
        Unmarshaller u = jc.createUnmarshaller();
        Object o = u.unmarshal(new StreamSource(new StringReader(xml)));
        return (LogConfiguration) o;
    }

    public String toXmlString() throws JAXBException
    {
        return LogConfiguration.toXmlString(this);
    }
    
    /**
     * Marshals whatever instance it is given, not only the shared one. The result is unindented
     * XML, because formatted output is not turned on.
     */
    public static String toXmlString(LogConfiguration logConfig) throws JAXBException
    {
        JAXBContext jc = JAXBContext.newInstance(LogConfiguration.class);
        Marshaller m = jc.createMarshaller();
        StringWriter sw = new StringWriter();
        m.marshal(logConfig, sw);
        return sw.toString();        
    }
}
