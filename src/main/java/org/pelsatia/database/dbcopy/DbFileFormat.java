package org.pelsatia.database.dbcopy;

/**
 * Bean used to store paramaters about a file database format.
 *
 */
public class DbFileFormat
{
  /**
   * Default is comma-separated fields with one row per line and the header row dropped.
   */
  public char fieldSeparatorChar = ',';
  public boolean dropHeaders = true;
  public char rowSeparatorChar = '\n';
  public boolean newLineForEachField = false;
}
