package de.javasoft.swing.plaf.datecombobox;

import de.javasoft.swing.DateComboBox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * UI of the <code>DateComboBox</code>: an editable combo box whose editor is a
 * <code>JFormattedTextField</code> holding the date and whose popup is a
 * {@link DateComboBoxPopup}. A date committed in the field is selected in the
 * month view.
 */
public class DateComboBoxUI extends BasicComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new DateComboBoxUI();
    }

    public void installUI(JComponent c) {
        ((DateComboBox) c).setEditable(true);
        super.installUI(c);
    }

    /**
     * The popup, and with it the month view and its selection, is kept when
     * the UI changes.
     */
    protected ComboPopup createPopup() {
        DateComboBox dateComboBox = (DateComboBox) comboBox;
        // Created only once and stored on the combo box, so later UI installs reuse the same
        // popup.
        if (dateComboBox.getPopup() == null) {
            dateComboBox.setPopup(new DateComboBoxPopup(dateComboBox));
        }
        return dateComboBox.getPopup();
    }

    /**
     * The editor is not a UI resource, so the field with its formats and value
     * is kept when the UI changes.
     */
    protected ComboBoxEditor createEditor() {
        return new DateEditor((DateComboBox) comboBox);
    }

    private static class DateEditor extends BasicComboBoxEditor {

        DateEditor(final DateComboBox dateComboBox) {
            // The editor field already exists here, because the superclass constructor calls
            // createEditorComponent. Only Date values are passed on; a null value leaves the combo
            // box date unchanged.
            editor.addPropertyChangeListener("value", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    Object value = e.getNewValue();
                    if (value instanceof Date) {
                        dateComboBox.setDate((Date) value);
                    }
                }
            });
        }

        protected JTextField createEditorComponent() {
            JFormattedTextField field = new JFormattedTextField();
            // Nine columns set the field's preferred width.
            field.setColumns(9);
            // A 2 pixel gap on the left only, with no other border around the field.
            field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
            return field;
        }

        /** The field shows the date it holds, not the combo box item. */
        public void setItem(Object anObject) {
        }
    }
}
