package org.pelsatia.dbtool2.config.extimport.olddbtool;

/**
 * Classe representant une connection lue dans l'ancien fichier de configuration : un utilisateur
 * et son mot de passe sur une base d'un serveur de donnees. Les connections se trient par nom.
 */
public class Connection implements Comparable<Connection>
{
    private String connectionName;
    private String userName;
    private String password;
    private String dbName;
    private String dataServerName;

    /**
     * Values are stored as given, without checks.
     */
    public Connection(String connectionName, String userName, String password, String dbName, String dataServerName)
    {
        this.connectionName = connectionName;
        this.userName = userName;
        this.password = password;
        this.dbName = dbName;
        this.dataServerName = dataServerName;
    }

    /**
     * Ordre croissant des noms de connection.
     */
    public int compareTo(Connection other)
    {
        // Case-sensitive order, uppercase before lowercase. A null name throws
        // NullPointerException. Equal names compare as 0, so a sorted set keeps one connection per
        // name.
        return connectionName.compareTo(other.connectionName);
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getDbName()
    {
        return dbName;
    }

    public String getDataServerName()
    {
        return dataServerName;
    }
}
