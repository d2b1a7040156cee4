package org.pelsatia.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Adds a jar file (or a directory) to the class path of the application at run time, so that
 * Class.forName finds the classes it holds, e.g. a JDBC driver chosen by the user. On Java 9 and
 * later this needs the JVM option --add-opens java.base/jdk.internal.loader=ALL-UNNAMED.
 */
public class DynamicFileLoader
{
    private static final Logger logger = Logger.getLogger("org.pelsatia.util");

    /**
     * Adds the given file to the class path of the system class loader.
     * @param fileName the path of the jar file or directory.
     * @throws IOException if the file does not exist or cannot be added.
     */
    public static void addFile(String fileName) throws IOException
    {
        File file = new File(fileName);
        // Checked first so a wrong path fails here instead of being appended.
        if (!file.exists())
        {
            throw new IOException("Cannot add to the class path a file that does not exist: " + fileName);
        }

        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try
        {
            // getDeclaredMethod looks only at the loader's own class, not its superclasses; any
            // other loader class ends in the IOException below.
            Method append = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
            append.setAccessible(true);
            append.invoke(loader, file.getAbsolutePath());
            logger.debug("Added to the class path: " + file.getAbsolutePath());
        }
        catch (Exception ex)
        {
            // Every reflective failure, from a missing method to refused access, is reported as an
            // IOException carrying the cause.
            throw new IOException("Cannot add " + fileName + " to the class path (is the JVM started with --add-opens java.base/jdk.internal.loader=ALL-UNNAMED ?)", ex);
        }
    }
}
