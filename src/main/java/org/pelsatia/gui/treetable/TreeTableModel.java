package org.pelsatia.gui.treetable;

import javax.swing.tree.TreeModel;

/**
 * The interface describe the data model for displaying data in the JTreeTable
 *  
 */
public interface TreeTableModel extends TreeModel 
{
    
	/**
	 * @return number of columns in the tree table.
	 */
	public int getColumnCount();

    /**
     * 
     * @param column number of the column. First is 0.
     * @return the name of the column.
     */
    public String getColumnName(int column);

    /**
     * 
     * @param column number of the column. First is 0.
     * @return the class of the column. (useful for the column 
     * 		cell renderer or cell editor)
     */
    public Class<?> getColumnClass(int column);

    /**
     * Get the value for a cell on the tree at a column and node specified.
     * The cell may contain any object for which an appropriate renderer will be found.
     * @param node the node in the tree
     * @param column the column
     * @return The value for a cell on the tree at a column
     */
    public Object getValueAt(Object node, int column);

    /**
     * 
     * @param node node in the tree
     * @param    column The column of the table
     * @return true if the cell is editable
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the value for a cell on the tree at a column and node specified.
     * @param aValue The value to assign to a cell on the tree at a column and node
     * @param node in the tree where the cell value is changed.
     * @param column the column to edit
     */
    public void setValueAt(Object aValue, Object node, int column);

}
