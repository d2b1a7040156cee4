package de.javasoft.swing.plaf.datecombobox;

import java.util.Date;

import org.jdesktop.swingx.JXMonthView;

/**
 * The month view in the popup of a <code>DateComboBox</code>: one month,
 * traversable, a single date selected. It does not take the focus from the
 * field, which would close the popup before the picked date is committed.
 */
public class DateComboBoxMonthView extends JXMonthView {

    private static final long serialVersionUID = 1L;

    public DateComboBoxMonthView() {
        // Lets the user move to other months than the one shown.
        setTraversable(true);
        setFocusable(false);
    }

    /**
     * Scrolls the month view to the month of the selected date, if there is
     * one.
     */
    public void ensureDateVisible() {
        Date date = getSelectionDate();
        // With no selected date the shown month is left as it is.
        if (date != null) {
            ensureDateVisible(date);
        }
    }
}
