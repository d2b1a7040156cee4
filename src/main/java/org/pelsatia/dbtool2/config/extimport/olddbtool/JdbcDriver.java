package org.pelsatia.dbtool2.config.extimport.olddbtool;

import java.io.IOException;
import java.io.Serializable;

import org.pelsatia.util.DynamicFileLoader;

/**
 * Classe representant les informations de configuration d'un driver JDBC
 */
public class JdbcDriver implements Serializable
{

    /**
     * Keep this value unchanged so previously serialized JdbcDriver instances still deserialize.
     */
    private static final long serialVersionUID = 3629959890608276346L;
    /**
     * Nom de classe du driver JDBC
     */
    private String jdbcClass;
    /**
     * Nom de classe de la fabrique Pelsatia applicable a cette base de donnee
     */
    private String pelsatiaFactoryName;
    /**
     * Nom du driver
     */
    private String driverName;
    /**
     * Prefixe des arguments de procedures stockees
     */
    private String storedProcArgumentPrefix;
    /**
     * Suffixe des arguments de procedures stockees
     */
    private String storedProcArgumentSuffix;
    /**
     * Suffixe des arguments de procedures stockees d'entree seulement
     */
    private String storedProcArgumentInSuffix;
    /**
     * Suffixe des arguments de procedures stockees de sortie seulement
     */
    private String storedProcArgumentOutSuffix;
    /**
     * Suffixe des arguments de procedures stockees d'entree-sortie.
     */
    private String storedProcArgumentInOutSuffix;

    /**
     * Requete SQL permettant d'obtenir de l'information sur une procedure
     * stockee.
     */
    private String storedProcTextSQLQuery;

    /**
     * Requete SQL permettant d'obtenir de l'information sur une vue de la
     * BD cible. Doit avoir a peu pres les memes champs que la requete pour
     * les procedures stockees.
     */
    private String viewTextSQLQuery;
    /**
     * Requete SQL permettant l'execution directe d'une procedure stockee avec
     * ses parametres d'appel.
     */
    private String autoExecSQLQuery;

    /**
     * Nom du fichier JAR contenant le driver jdbc recherche.
     */
    private String driverArchiveFileName;

    /**
     * @param jdbcClass
     * @param name
     * @param pelsatiaFactoryName
     */
    public JdbcDriver(String jdbcClass, String name, String pelsatiaFactoryName)
    {
        // The stored procedure prefix, suffixes, queries and archive name stay null with this
        // constructor.
        this.jdbcClass = jdbcClass;
        this.driverName = name;
        this.pelsatiaFactoryName = pelsatiaFactoryName;
    }

    /**
     * Cree un driver avec les prefixe et suffixes des arguments de procedures stockees.
     */
    public JdbcDriver(String jdbcClass, String name, String newStoredProcArgumentPrefix,
            String newStoredProcArgumentSuffix, String newStoredProcArgumentInSuffix,
            String newStoredProcArgumentOutSuffix, String newStoredProcArgumentInOutSuffix, String pelsatiaFactoryName)
    {
        // Every argument is stored as given. Null values are allowed and kept.
        this.jdbcClass = jdbcClass;
        this.driverName = name;
        storedProcArgumentPrefix = newStoredProcArgumentPrefix;
        storedProcArgumentSuffix = newStoredProcArgumentSuffix;
        storedProcArgumentInSuffix = newStoredProcArgumentInSuffix;
        storedProcArgumentOutSuffix = newStoredProcArgumentOutSuffix;
        storedProcArgumentInOutSuffix = newStoredProcArgumentInOutSuffix;
        this.pelsatiaFactoryName = pelsatiaFactoryName;
    }

    @Override
    public String toString()
    {
        // Shows the driver name alone, which is null when none was set.
        return driverName;
    }

    /**
     * @return Returns the jdbcClass.
     */
    public String getJdbcClass()
    {
        return jdbcClass;
    }

    /**
     * @param jdbcClass The jdbcClass to set.
     */
    public void setJdbcClass(String jdbcClass)
    {
        this.jdbcClass = jdbcClass;
    }

    /**
     * @return Returns the driverName.
     */
    public String getDriverName()
    {
        return driverName;
    }

    /**
     * @param driverName The drivername to set.
     */
    public void setDriverName(String driverName)
    {
        this.driverName = driverName;
    }

    /**
     * @return the pelsatiaFactoryName
     */
    public String getPelsatiaFactoryName()
    {
        return pelsatiaFactoryName;
    }

    /**
     * @param pelsatiaFactoryName the pelsatiaFactoryName to set
     */
    public void setPelsatiaFactoryName(String pelsatiaFactoryName)
    {
        this.pelsatiaFactoryName = pelsatiaFactoryName;
    }

    /**
     * @return Prefixe des arguments de procedures stockees
     */
    public String getStoredProcArgumentPrefix()
    {
        return storedProcArgumentPrefix;
    }

    /**
     * @param prefix Le nouveau prefixe des arguments de procedures stockees.
     */
    public void setStoredProcArgumentPrefix(String prefix)
    {
        storedProcArgumentPrefix = prefix;
    }

    /**
     * @return suffixe des parametres d'appel d'une procedure stockee
     */
    public String getStoredProcArgumentSuffix()
    {
        return storedProcArgumentSuffix;
    }

    /**
     * @param suffix Le nouveau suffixe des arguments de procedures stockees.
     */
    public void setStoredProcArgumentSuffix(String suffix)
    {
        storedProcArgumentSuffix = suffix;
    }

    /**
     * @return the storedProcArgumentInSuffix
     */
    public String getStoredProcArgumentInSuffix()
    {
        return storedProcArgumentInSuffix;
    }

    /**
     * @param storedProcArgumentInSuffix the storedProcArgumentInSuffix to set
     */
    public void setStoredProcArgumentInSuffix(String storedProcArgumentInSuffix)
    {
        this.storedProcArgumentInSuffix = storedProcArgumentInSuffix;
    }

    /**
     * @return the storedProcArgumentOutSuffix
     */
    public String getStoredProcArgumentOutSuffix()
    {
        return storedProcArgumentOutSuffix;
    }

    /**
     * @param storedProcArgumentOutSuffix the storedProcArgumentOutSuffix to set
     */
    public void setStoredProcArgumentOutSuffix(String storedProcArgumentOutSuffix)
    {
        this.storedProcArgumentOutSuffix = storedProcArgumentOutSuffix;
    }

    /**
     * @return the storedProcArgumentInOutSuffix
     */
    public String getStoredProcArgumentInOutSuffix()
    {
        return storedProcArgumentInOutSuffix;
    }

    /**
     * @param storedProcArgumentInOutSuffix the storedProcArgumentInOutSuffix to set
     */
    public void setStoredProcArgumentInOutSuffix(String storedProcArgumentInOutSuffix)
    {
        this.storedProcArgumentInOutSuffix = storedProcArgumentInOutSuffix;
    }

    /**
     * @return the storedProcTextSQLQuery
     */
    public String getStoredProcTextSQLQuery()
    {
        return storedProcTextSQLQuery;
    }

    /**
     * @param storedProcTextSQLQuery the storedProcTextSQLQuery to set
     */
    public void setStoredProcTextSQLQuery(String storedProcTextSQLQuery)
    {
        this.storedProcTextSQLQuery = storedProcTextSQLQuery;
    }

    /**
     * @return the viewTextSQLQuery
     */
    public String getViewTextSQLQuery()
    {
        return viewTextSQLQuery;
    }

    /**
     * @param viewTextSQLQuery the viewTextSQLQuery to set
     */
    public void setViewTextSQLQuery(String viewTextSQLQuery)
    {
        this.viewTextSQLQuery = viewTextSQLQuery;
    }

    /**
     * Gets the file name used to load the current driver
     * @return the driverArchiveFileName
     */
    public String getDriverArchiveFileName()
    {
        return driverArchiveFileName;
    }

    /**
     * sets the file name used to load the current driver
     * @param driverArchiveFileName the driverArchiveFileName to set
     */
    public void setDriverArchiveFileName(String driverArchiveFileName)
    {
        this.driverArchiveFileName = driverArchiveFileName;
    }

    /**
     * Loads the driver class in memory.
     *
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void loadDriverClass() throws IOException, ClassNotFoundException
    {
        // use DynamicFileLoader to add the driver archive file to the class path
        // before loading the jdbc class
        DynamicFileLoader.addFile(driverArchiveFileName);
        // The archive must be added before Class.forName. Otherwise the driver class cannot be
        // found in the archive. Loading the class runs its static initialisation, which is how
        // JDBC drivers conventionally register with DriverManager.
        Class.forName(jdbcClass);
    }

    /**
     * @param autoExecSQLQuery the autoExecSQLQuery to set
     */
    public void setAutoExecSQLQuery(String autoExecSQLQuery)
    {
        this.autoExecSQLQuery = autoExecSQLQuery;
    }

    /**
     * @return the autoExecSQLQuery
     */
    public String getAutoExecSQLQuery()
    {
        return autoExecSQLQuery;
    }
} // end of JDBCDriver
