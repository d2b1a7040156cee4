package org.pelsatia.dbtool2.querymanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A saved query: the XML file that holds it, with its title, SQL text and description.
 */
public class SQLQuery extends File {

    /**
     * Extending File lets a query sit in the folder tree and be deleted like any other file.
     */
    private static final long serialVersionUID = -1604528316337547566L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");

    /**
     * Empty defaults let save() work for a query built from a file name alone. Properties rejects
     * null values, so the constructor and setters must not be given null.
     */
    private String title = "";
    private String text = "";
    private String description = "";

    public SQLQuery(String filename) {
        super(filename);
    }

    public SQLQuery(String filename, String text, String title, String description) {
        super(filename);
        this.text = text;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads the title, text and description from the file.
     * @return true if the file has been read.
     */
    public boolean load() {
        // On failure the fields keep their earlier values, and SQLQueryDirectory leaves the file
        // out.
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(this)) {
            props.loadFromXML(in);
        } catch (IOException ex) {
            logger.error("Cannot load query file : " + getPath(), ex);
            return false;
        }
        // A missing key reads as an empty string.
        title = props.getProperty("TITLE", "");
        text = props.getProperty("TEXT", "");
        description = props.getProperty("DESCRIPTION", "");
        return true;
    }

    /**
     * Writes the title, text and description into the file.
     * @return true if the file has been written.
     */
    public boolean save() {
        Properties props = new Properties();
        props.setProperty("TITLE", title);
        props.setProperty("TEXT", text);
        props.setProperty("DESCRIPTION", description);
        // An existing file is truncated and rewritten. The XML is encoded in UTF-8.
        try (OutputStream out = new FileOutputStream(this)) {
            props.storeToXML(out, "Saved SQL query", "UTF-8");
            return true;
        } catch (IOException ex) {
            logger.error("Cannot save query file : " + getPath(), ex);
            return false;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The title is what the tree and the menus show.
     */
    @Override
    public String toString() {
        // An empty title shows as an empty entry.
        return title;
    }
}
