package org.pelsatia.dbtool2.config.extimport.olddbtool;

/**
 * Classe representant un serveur de donnees lu dans l'ancien fichier de configuration :
 * son adresse, son port, le nom du driver JDBC a utiliser, son nom et son jeu de caracteres.
 */
public class DataServer
{
    private String ipAddress;
    private int port;
    private String driverName;
    private String dataServerName;
    private String charset;

    /**
     * Values are stored as given; neither the port range nor null strings are checked.
     */
    public DataServer(String ipAddress, int port, String driverName, String dataServerName, String charset)
    {
        this.ipAddress = ipAddress;
        this.port = port;
        this.driverName = driverName;
        this.dataServerName = dataServerName;
        this.charset = charset;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public int getPort()
    {
        return port;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public String getDataServerName()
    {
        return dataServerName;
    }

    public String getCharset()
    {
        return charset;
    }
}
