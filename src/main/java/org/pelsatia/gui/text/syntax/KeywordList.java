package org.pelsatia.gui.text.syntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A list of keywords read from a plain text file or a class path resource, one keyword a line.
 * Blank lines are skipped and each keyword is kept as written in the file.
 */
public class KeywordList extends ArrayList<String>
{
    private static final long serialVersionUID = -2791040362345927734L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");

    /**
     * Null with the no-argument constructor; loadFile then returns false.
     */
    private File file = null;

    public KeywordList()
    {
    }

    public KeywordList(File file)
    {
        this.file = file;
    }

    /**
     * Loads the keywords of the file given to the constructor.
     * @return true if the file has been read.
     */
    public boolean loadFile()
    {
        if (file == null)
        {
            return false;
        }

        try
        {
            // FileReader uses the platform default charset, while resources are read as UTF-8.
            load(new FileReader(file));
            return true;
        }
        catch (IOException ex)
        {
            logger.error("Cannot read keywords file : " + file, ex);
            return false;
        }
    }

    /**
     * Loads the keywords of a class path resource.
     * @param resourceName the resource path, like org/pelsatia/resource/sql_keywords.txt
     * @return true if the resource has been read.
     */
    public boolean loadResource(String resourceName)
    {
        InputStream in = KeywordList.class.getClassLoader().getResourceAsStream(resourceName);
        if (in == null)
        {
            // A missing resource returns false without a log entry.
            return false;
        }

        try
        {
            load(new InputStreamReader(in, "UTF-8"));
            return true;
        }
        catch (IOException ex)
        {
            logger.error("Cannot read keywords resource : " + resourceName, ex);
            return false;
        }
    }

    /**
     * Appends to the list: loading twice, or a file and then a resource, keeps both sets,
     * duplicates included. The reader is closed even on error.
     */
    private void load(Reader reader) throws IOException
    {
        BufferedReader in = new BufferedReader(reader);
        try
        {
            String line = in.readLine();
            while (line != null)
            {
                // Surrounding spaces are dropped; case is kept.
                line = line.trim();
                if (line.length() > 0)
                {
                    add(line);
                }
                line = in.readLine();
            }
        }
        finally
        {
            in.close();
        }
    }
}
