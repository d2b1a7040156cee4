package org.pelsatia;

/**
 * Holds the version numbers of the pelsatia library.
 */
public class PelsatiaVersion {
    
    /**
     * The minimum configuration version.
     */
    public final static String CONFIG_VERSION_MIN = "0.0.8";
    
    /**
     * The version of this library.
     */
    public final static String PELSATIA_LIB_VERSION = "2.2.0";

}
