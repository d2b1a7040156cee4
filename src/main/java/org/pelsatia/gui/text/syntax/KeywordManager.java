package org.pelsatia.gui.text.syntax;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Process-wide keyword registry; the default list, when it loads, is always first and additional
 * directory lists follow in file order.
 */
public class KeywordManager
{
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
    /**
     * Created eagerly at class load, so the bundled keyword resource is read once before any
     * caller gets the instance.
     */
    private static final KeywordManager instance = new KeywordManager();
    
    private LinkedList<KeywordList> keywordLists = new LinkedList<KeywordList>();
    private String additionalKeywordFilesDirectory = "";

    protected KeywordManager()
    {
        loadDefaultKeywords();
    }

    /**
     * Singleton pattern to access the unique keyword manager.
     * @return 
     */
    public static KeywordManager getInstance()
    {
        return instance;
    }

    /**
     * Loads the default keywords. The ones that are necessary for this SQL
     * editor Component to work. Those file is within the jar.
     * Additional keywords may be added by calling loadKeywords.
     */
    protected void loadDefaultKeywords()
    {
        KeywordList list = new KeywordList();
        // The path is a classpath resource; on failure the manager still works but holds no
        // default keywords.
        if (!list.loadResource("org/pelsatia/resource/sql_keywords.txt"))
        {
            logger.error("Cannot load default keywords file. May be not present in JAR ?");
        }
        else
        {
            keywordLists.addFirst(list);
        }
    }

    /**
     * this method is called to update the list of keywords that the sql editor
     * is using to do syntax coloring. Each file of the additional keyword files
     * directory is loaded as a keyword list and appended to the lists already
     * loaded. Nothing is done when no directory has been set with
     * setKeywordFilesDirectory.
     */
    protected void loadKeywords()
    {
        // A null or blank directory means no extra keywords, not an error.
        if (additionalKeywordFilesDirectory == null || "".equals(additionalKeywordFilesDirectory.trim()))
        {
            return;
        }
        
        logger.info("Using keywords directory : " + additionalKeywordFilesDirectory);
        File directory = new File(additionalKeywordFilesDirectory);
        if (!directory.isDirectory())
        {
            logger.error("Cannot load keywords files because : " + additionalKeywordFilesDirectory + "\nis not a directory !");
            return;
        }

        // Files are appended on every call and never removed, so reloading the same directory
        // duplicates entries.
        File[] files = directory.listFiles();
        int keywordsCount = 0;
        // Each entry is tried as a keyword file; one unreadable file is logged and skipped without
        // stopping the rest.
        for (int cptFile = 0; cptFile < files.length; cptFile++)
        {
            KeywordList list = new KeywordList(files[cptFile]);
            if (list.loadFile())
            {
                logger.info(files[cptFile] + " successfully loaded !");
                keywordLists.addLast(list);
                keywordsCount += list.size();
            }
            else
            {
                logger.error("Cannot load types file : " + files[cptFile].getName());
            }
        }

        logger.info("Keywords count : " + keywordsCount);
    }

    /**
     * Matching is case-insensitive on the word side: it is upper-cased, so lists are expected to
     * hold upper-case entries. A null word throws.
     */
    public boolean isKeyword(String word)
    {
        int listCount = keywordLists.size();

        for (int cptList = 0; cptList < listCount; cptList++)
        {
            KeywordList list = keywordLists.get(cptList);
            if (list.contains(word.toUpperCase()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * This methode returns a list of all keywords loaded from the default SQL
     * keywords and the additional keyword files.
     * @return a list of strings representing all keywords used
     */
    public List<String> getKeywords()
    {
        // Builds a fresh list on each call, so callers may modify it; duplicates across lists are
        // kept.
        List<String> keywordList = new ArrayList<String>();

        for (KeywordList myList : this.keywordLists)
        {
            keywordList.addAll(myList);
        }

        return keywordList;
    }

    public String getKeywordFilesDirectory()
    {
        return additionalKeywordFilesDirectory;
    }

    public void setKeywordFilesDirectory(String keywordFilesDirectory)
    {
        // Null is ignored so the field never becomes null through this setter.
        if (keywordFilesDirectory == null)
        {
            return;
        }

        // Setting the same directory again does nothing, which avoids appending its files a second
        // time.
        if (this.additionalKeywordFilesDirectory.equals(keywordFilesDirectory))
        {
            return;
        }

        this.additionalKeywordFilesDirectory = keywordFilesDirectory;
        loadKeywords();
    }

}
