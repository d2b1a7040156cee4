package org.pelsatia.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Finds the classes of the class path (directories, jar files and the jars their manifest Class-Path
 * names) that extend or implement a given class.
 */
public class ClassFinder
{
    private static final Logger logger = Logger.getLogger("org.pelsatia.util");

    /**
     * Returns the concrete classes of the class path that are subclasses of the named class.
     * @param className the full name of the super class or interface.
     * @return the subclasses found, empty if the named class cannot be loaded.
     */
    public Vector<Class<?>> findSubclasses(String className)
    {
        Vector<Class<?>> subclasses = new Vector<Class<?>>();
        ClassLoader loader = ClassFinder.class.getClassLoader();
        Class<?> superClass;
        try
        {
            // false: the class is loaded without running its static initializers; the same holds
            // for every candidate below.
            superClass = Class.forName(className, false, loader);
        }
        catch (ClassNotFoundException cnfe)
        {
            logger.error("Cannot load class " + className, cnfe);
            return subclasses;
        }

        // Absolute paths already searched; manifest Class-Path chains that point back to a jar, or
        // name one twice, read it once.
        Set<File> visited = new HashSet<File>();
        // Only the java.class.path property is read; jars added to a loader by other means are not
        // searched.
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            findInClassPathEntry(new File(path), superClass, loader, subclasses, visited);
        }
        return subclasses;
    }

    /**
     * Looks in a directory or a jar file, and in the jars its manifest Class-Path names.
     */
    private void findInClassPathEntry(File file, Class<?> superClass, ClassLoader loader, Vector<Class<?>> subclasses, Set<File> visited)
    {
        if (!visited.add(file.getAbsoluteFile()))
        {
            return;
        }
        // Entries that exist neither as a file nor as a directory are skipped silently.
        if (file.isDirectory())
        {
            findInDirectory(file, "", superClass, loader, subclasses);
        }
        else if (file.isFile())
        {
            String manifestClassPath = null;
            try (JarFile jar = new JarFile(file))
            {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements())
                {
                    checkClass(entries.nextElement().getName(), superClass, loader, subclasses);
                }
                // Read before the jar closes at the end of the try block.
                if (jar.getManifest() != null)
                {
                    manifestClassPath = jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                }
            }
            catch (IOException ioe)
            {
                logger.warn("Cannot read class path entry " + file, ioe);
            }
            if (manifestClassPath != null)
            {
                // Manifest Class-Path holds space-separated URLs relative to the jar; resolving
                // against the jar's URI finds lib/x.jar next to it.
                for (String entry : manifestClassPath.trim().split("\\s+"))
                {
                    try
                    {
                        // new File(URI) throws IllegalArgumentException for a URI that is not a
                        // hierarchical file URI, e.g. an http entry; only that entry is skipped.
                        findInClassPathEntry(new File(file.toURI().resolve(entry)), superClass, loader, subclasses, visited);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        logger.warn("Cannot read class path entry " + entry, iae);
                    }
                }
            }
        }
    }

    private void findInDirectory(File dir, String prefix, Class<?> superClass, ClassLoader loader, Vector<Class<?>> subclasses)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                // The prefix builds the package path: dir/org/x/Foo.class gives "org/x/Foo.class".
                findInDirectory(file, prefix + file.getName() + "/", superClass, loader, subclasses);
            }
            else
            {
                checkClass(prefix + file.getName(), superClass, loader, subclasses);
            }
        }
    }

    /**
     * Adds the class of the given class file to the list when it is a concrete subclass.
     */
    private void checkClass(String fileName, Class<?> superClass, ClassLoader loader, Vector<Class<?>> subclasses)
    {
        if (!fileName.endsWith(".class") || fileName.indexOf('-') != -1)
        {
            // not a class, or module-info / package-info / a versioned entry
            return;
        }
        // "org/x/Foo$Bar.class" gives "org.x.Foo$Bar", so nested classes are checked as well.
        String name = fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.');
        try
        {
            Class<?> cl = Class.forName(name, false, loader);
            // Leaves public concrete subclasses only, never the super class itself.
            if (cl != superClass && superClass.isAssignableFrom(cl) && !cl.isInterface() && !Modifier.isAbstract(cl.getModifiers()) && Modifier.isPublic(cl.getModifiers()))
            {
                subclasses.add(cl);
            }
        }
        catch (Throwable t)
        {
            // classes whose dependencies are not on the class path cannot be loaded: skipped
        }
    }
}
