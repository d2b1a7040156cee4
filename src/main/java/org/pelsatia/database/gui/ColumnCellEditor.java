/*
 * Table cell editor that edits the name of a column object in a plain text field and writes the
 * edited name back onto that same object.
 */
package org.pelsatia.database.gui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.pelsatia.database.SQLTableColumn;

public class ColumnCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 504920307511764734L;
    SQLTableColumn value = null;
    JTextField txt = new JTextField();
    

    public ColumnCellEditor() {
        super();
    }

    /**
     * Spaces become underscores, so "first name" is stored as "first_name"; an empty field leaves
     * the old name unchanged.
     */
    public Object getCellEditorValue() {

        if(!txt.getText().equals("")) {
            value.setName(txt.getText().replaceAll(" ","_"));
        }
        return value;
    }

    /**
     * Keeps the cell's column object so that getCellEditorValue can rename it in place, and shows
     * its current name in the shared text field.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = (SQLTableColumn)value;
        txt.setText(((SQLTableColumn)value).getName());
        return txt;
    }

}
