package de.javasoft.swing;

import de.javasoft.swing.plaf.addons.DateComboBoxAddon;
import de.javasoft.swing.plaf.datecombobox.DateComboBoxMonthView;
import de.javasoft.swing.plaf.datecombobox.DateComboBoxPopup;
import de.javasoft.swing.plaf.datecombobox.DateComboBoxUI;
import de.javasoft.synthetica.addons.SyntheticaAddons;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

import org.jdesktop.swingx.calendar.DatePickerFormatter;
import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * <code>JComboBox</code> extension which enables to choose a date. The date is
 * selected using a popup with a month view (instance of
 * <code>DateComboBoxMonthView</code>) or by entering the date in the text
 * field.
 * <p>
 * The popup to display the calendar is an instance of
 * <code>DateComboBoxPopup</code> (see <code>{@link DateComboBoxPopup}</code>
 * for details).
 * <p>
 * Here is an example how to use the <code>DateComboBox</code>:
 * 
 * <pre>
 * 
 * // create date combobox with an initial date
 * DateComboBox dateBox = new DateComboBox(new Date(56, 2, 21));
 * // clear the date
 * dateBox.setDate((Date) null);
 * 
 * </pre>
 * 
 * If no date is selected, {@link #getDate()} returns <code>null</code>.
 * <p>
 * For further information about additional parameters and UIKeys, see also
 * {@link de.javasoft.swing.plaf.addons.DateComboBoxAddon}.
 */
public class DateComboBox extends JComboBox {

    /**
     * Changing this breaks deserialization of instances serialized with the current value.
     */
    private static final long    serialVersionUID = -7632254110701579290L;

    public static final String   uiClassID        = "DateComboBoxUI";

    private DateFormat[]         dateFormats;

    private DateComboBoxPopup    popup;

    protected static AbstractComponentAddon addon = new DateComboBoxAddon();

    static {
        // Runs once when the class loads, so the addon is registered before any instance's
        // updateUI looks up the UI class.
        SyntheticaAddons.contribute(addon);
    }

    public DateComboBox() {
        // Includes the current time of day, not only the date.
        this(new Date().getTime());
    }

    public DateComboBox(Date date) {
        this(date.getTime());
    }

    public DateComboBox(Long date) {
        // The formatter factory has to be installed before setDate, because setValue on the date
        // field formats through it. MEDIUM uses the default locale.
        setDateFormat(DateFormat.getDateInstance(DateFormat.MEDIUM));
        setDate(date);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void updateUI() {
        // updateUI also runs from the JComboBox constructor, before any popup has been set, hence
        // the null check.
        if (popup != null) {
            popup.updateUI();
        }

        setUI((DateComboBoxUI) LookAndFeelAddons.getUI(this, DateComboBoxUI.class));
    }

    /**
     * Sets the date to the given date. If <code>date</code> is
     * <code>null</code>, the date is cleared. This method triggers a
     * <code>{@link #repaint()}</code> when a date is set.
     * 
     * @param date
     *            The date that is to be set.
     */
    public void setDate(Date date) {
        // null is valid input -> empty date
        if (date == null) {
            // The cast picks the Long overload. A bare null would match both setDate overloads and
            // not compile.
            setDate((Long) null);
        } else {
            setDate(date.getTime());
        }
    }

    /**
     * Sets the date to the given date. If <code>time</code> is
     * <code>null</code>, the selection and the text field are cleared.
     * Otherwise the date is selected in the month view and this method triggers
     * a <code>{@link #repaint()}</code>.
     * 
     * @param time
     *            The value of the date that is to be set.
     */
    public void setDate(Long time) {
        // Both branches dereference popup, so it must be non-null before this is called. Only
        // setPopup assigns it.
        if (time == null) {
            // empty date
            popup.getMonthView().clearSelection();
            getDateField().setText("");
            return;
        }
        // The text field shows the value formatted by the current formatter factory.
        getDateField().setValue(time);
        // Start and end are the same instant, so exactly one day is selected.
        this.popup.getMonthView().setSelectionInterval(new Date(time), new Date(time));
        ((DateComboBoxMonthView) popup.getMonthView()).ensureDateVisible();
        repaint();
    }

    /**
     * Returns the date that is currently selected in the date combobox.
     * 
     * @return Returns the currently selected date in the date combobox, or
     *         <code>null</code> if no date is selected.
     */
    public Date getDate() {
        if (popup.getMonthView().isSelectionEmpty()) {
            return null;
        }
        // first() is the earliest selected date. After setDate it is the only one.
        return popup.getMonthView().getSelection().first();
    }

    /**
     * Returns the formatted date, using the first date format of
     * <code>{@link #getDateFormats()}</code>.
     * 
     * @return Returns the currently set date formatted with the first date
     *         format of <code>{@link #getDateFormats()}</code>, or an empty
     *         string if no date is selected.
     */
    public String getFormattedDate() {
        Date date = getDate();
        // Only the first format is used for output, so the array needs at least one element
        // whenever a date is selected.
        return date == null ? "" : dateFormats[0].format(date);
    }

    /**
     * Set a date format for this combobox. This method calls
     * <code>{@link #setDateFormats(DateFormat[])}</code>.
     * 
     * @param dateFormat
     *            The date format to be set. This is also used to parse the
     *            entered date.
     */
    public void setDateFormat(DateFormat dateFormat) {
        setDateFormats(new DateFormat[] { dateFormat });
    }

    /**
     * Sets the date formats. Optionally the date format can be passed in an
     * array of <code>DateFormat</code>s. The first date format that is able to
     * parse the input is used for parsing.
     * 
     * @param dateFormats
     *            The date formats for the date combobox.
     */
    public void setDateFormats(DateFormat[] dateFormats) {
        // The array is stored as passed, not copied, and is replaced as a whole together with the
        // formatter factory.
        this.dateFormats = dateFormats;
        getDateField().setFormatterFactory(new DefaultFormatterFactory(new DatePickerFormatter(dateFormats)));
    }

    /**
     * Returns the array of the date formats of this date combo box.
     * 
     * @return Returns the array of the date formats of this date combo box.
     */
    public DateFormat[] getDateFormats() {
        return dateFormats;
    }

    /**
     * Returns the date field.
     * 
     * @return Returns the date field that is the editor component of this
     *         <code>JComboBox</code>.
     */
    private JFormattedTextField getDateField() {
        // The editor component must be a JFormattedTextField, or this cast throws
        // ClassCastException.
        return ((JFormattedTextField) this.getEditor().getEditorComponent());
    }

    /**
     * Returns the popup.
     * 
     * @return Returns the popup.
     */
    public DateComboBoxPopup getPopup() {
        return popup;
    }

    /**
     * Sets the popup (calendar) of the date combo box.
     * 
     * @param popup
     *            The popup to be set.
     */
    public void setPopup(DateComboBoxPopup popup) {
        this.popup = popup;
    }

    /**
     * Overrides <code>{@link JComboBox#setSelectedIndex(int)}</code> in order
     * to disable the selection of list items.
     * 
     * @param anIndex
     *            The index to be set (this parameter is ignored).
     */
    public void setSelectedIndex(int anIndex) {
    }

    /**
     * Overrides <code>{@link JComboBox#getSelectedIndex()}</code> in order to
     * disable the selection of list items. <code>0</code> is always returned.
     * 
     * @return Always returns <code>0</code>.
     */
    public int getSelectedIndex() {
        // Together with the no-op setSelectedIndex, this pins the combo box to its single item.
        return 0;
    }

    /**
     * Overrides <code>{@link JComboBox#addItem(Object)}</code> so that at most
     * a single item is held. The item is only added if the combo box is still
     * empty; all further calls are ignored.
     * 
     * @param anObject
     *            The item to be set.
     */
    public void addItem(Object anObject) {
        // Later items are dropped silently, so the model never holds more than one.
        if (getItemCount() == 0) {
            super.addItem(anObject);
        }
    }

    /**
     * @return <code>true</code> if <code>{@link #getDate()}</code> returns
     *         <code>null</code>, <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        // Same test as getDate() == null, without creating the Date.
        return popup.getMonthView().isSelectionEmpty();
    }
}
