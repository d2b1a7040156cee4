package de.javasoft.swing.plaf.datecombobox;

import de.javasoft.swing.DateComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

import org.jdesktop.swingx.JXMonthView;

/**
 * Popup of the <code>DateComboBox</code>: a {@link DateComboBoxMonthView}
 * instead of the list. A date picked in the month view is set to the combo
 * box and closes the popup; cancelling closes it.
 */
public class DateComboBoxPopup extends BasicComboPopup {

    private static final long serialVersionUID = 1L;

    private DateComboBoxMonthView monthView;

    public DateComboBoxPopup(final DateComboBox comboBox) {
        super(comboBox);
        // Drops the list content the BasicComboPopup constructor put in, so the month view is the
        // only child.
        removeAll();
        monthView = new DateComboBoxMonthView();
        monthView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a commit sets the date. A cancel or any other command just closes the popup
                // and keeps the combo box date.
                if (JXMonthView.COMMIT_KEY.equals(e.getActionCommand())) {
                    comboBox.setDate(monthView.getSelectionDate());
                }
                hide();
            }
        });
        add(monthView);
    }

    public JXMonthView getMonthView() {
        return monthView;
    }

    public void updateUI() {
        super.updateUI();
        // Null while the superclass constructor runs, since that constructor already calls
        // updateUI.
        if (monthView != null) {
            SwingUtilities.updateComponentTreeUI(monthView);
        }
    }
}
