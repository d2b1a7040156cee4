/*
 * A Swing form for editing the shared LogConfiguration: a level combo, a message pattern field
 * with two preset buttons, a maximum message count, and a table with one row per level holding
 * text color, background color and font. showLogConfiguration copies values from a configuration
 * into the widgets. applyLogConfiguration copies them back into the shared instance, and it runs
 * when Apply is pressed, which also sets the level of the org.pelsatia logger. Import fills the
 * widgets from an XML file and Export writes the shared configuration out as XML. The table cells
 * hold Level, Color and Font objects directly, so the cell editors and the apply step cast them
 * back.
 */
package org.pelsatia.gui.log;

import com.jidesoft.dialog.BannerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.pelsatia.gui.table.editor.ColorCellEditor;
import org.pelsatia.gui.table.editor.FontCellEditor;
import org.pelsatia.gui.table.renderer.ColorCellRenderer;
import org.pelsatia.gui.table.renderer.FontCellRenderer;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTable;

public class LogConfigPanel extends JPanel
{

    /** Creates new form LogConfigPanel */
    public LogConfigPanel()
    {
        // Builds the widgets first, because every step below uses fields created there.
        initComponents();

        // Adds the six levels from TRACE up to FATAL. The combo is not editable, so when
        // showLogConfiguration selects a configured level that is not in this list, such as ALL or
        // OFF, the current selection stays as it was.
        cmbLogLevel.addItem(Level.TRACE);
        cmbLogLevel.addItem(Level.DEBUG);
        cmbLogLevel.addItem(Level.INFO);
        cmbLogLevel.addItem(Level.WARN);
        cmbLogLevel.addItem(Level.ERROR);
        cmbLogLevel.addItem(Level.FATAL);

        // Columns 1 and 2 hold Color values and column 3 holds a Font. These editors and renderers
        // must match the objects that showLogConfiguration places in the cells, since
        // applyLogConfiguration casts the edited cells back to Color and Font.
        tableLogLoevels.getColumn(1).setCellEditor(new ColorCellEditor());
        tableLogLoevels.getColumn(1).setCellRenderer(new ColorCellRenderer());

        tableLogLoevels.getColumn(2).setCellEditor(new ColorCellEditor());
        tableLogLoevels.getColumn(2).setCellRenderer(new ColorCellRenderer());

        tableLogLoevels.getColumn(3).setCellEditor(new FontCellEditor());
        tableLogLoevels.getColumn(3).setCellRenderer(new FontCellRenderer());

        // Shows the shared configuration at once, so a new panel opens with the current values.
        showLogConfiguration();
    }

    public void showLogConfiguration()
    {
        showLogConfiguration(LogConfiguration.getInstance());
    }

    /**
     * Loads the given configuration into the widgets without changing it; nothing is written back
     * until applyLogConfiguration runs.
     */
    public void showLogConfiguration(LogConfiguration config)
    {
        cmbLogLevel.setSelectedItem(config.getLogLevel());
        txtMessageFormat.setText(config.getLogPattern());
        txtMaxMessagesCount.setText(Integer.toString(config.getMaxLogMessages()));

        DefaultTableModel model = (DefaultTableModel) tableLogLoevels.getModel();

        // Clears every row first, so showing a second time, for example after an import, does not
        // leave the earlier rows above the new ones.
        while (model.getRowCount() > 0)
        {
            model.removeRow(0);
        }

        for (LogLevelConfig cfg : config.getLogLevelConfigs())
        {
            // The column order is level, text color, background, font, the same order that
            // applyLogConfiguration reads back.
            Object[] row = new Object[4];
            row[0] = cfg.getLevel();
            row[1] = cfg.getForeground();
            row[2] = cfg.getBackground();
            row[3] = cfg.getFont();
            model.addRow(row);
        }
    }

    /**
     * Writes into LogConfiguration.getInstance(), whichever configuration the widgets were last
     * loaded from.
     */
    public void applyLogConfiguration()
    {
        LogConfiguration config = LogConfiguration.getInstance();
        config.setLogLevel((Level) cmbLogLevel.getSelectedItem());
        config.setLogPattern(txtMessageFormat.getText());

        try
        {
            // Text that is not a whole number, such as "abc" or an empty field, falls back to
            // 1500, the configuration's own starting value. Zero or a negative number parses and
            // is stored as given.
            config.setMaxLogMessages(Integer.parseInt(txtMaxMessagesCount.getText()));
        } catch (NumberFormatException nfe)
        {
            config.setMaxLogMessages(1500);
        }

        DefaultTableModel model = (DefaultTableModel) tableLogLoevels.getModel();

        // Each row goes through addLogLevelConfig, which replaces the stored entry with the same
        // level name and appends the new one. The table's levels therefore end up at the end of
        // the list in table order, and stored entries whose level has no row are kept at the
        // front.
        for (int row = 0; row < model.getRowCount(); row++)
        {
            Level level = (Level) model.getValueAt(row, 0);
            // A fresh LogLevelConfig is built for each row. Its default colors and font are
            // overwritten by the next three lines, so what is stored is exactly what the cells
            // hold.
            LogLevelConfig cfg = new LogLevelConfig(level);
            cfg.setForeground((Color) model.getValueAt(row, 1));
            cfg.setBackground((Color) model.getValueAt(row, 2));
            cfg.setFont((Font) model.getValueAt(row, 3));
            config.addLogLevelConfig(cfg);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        bannerTitle = new BannerPanel();
        lblLogLevel = new JLabel();
        cmbLogLevel = new JComboBox<>();
        lblMaxMessagesCount = new JLabel();
        txtMaxMessagesCount = new JTextField();
        scrollLogLevels = new JScrollPane();
        tableLogLoevels = new JXTable();
        pnlCommands = new JXPanel();
        btnImport = new JButton();
        btnExport = new JButton();
        btnApply = new JButton();
        pnlCommandsFormat = new JXPanel();
        btnTtccFormat = new JButton();
        btnDefaultFormat = new JButton();
        lblMessageFormat = new JLabel();
        txtMessageFormat = new JTextField();

        // The grid has two columns: labels on the left anchored east, fields on the right filling
        // across. Rows run banner 0, level 1, max count 2, message format 3, format buttons 4,
        // table 5 and command buttons 6, though the code below adds them out of that order.
        setLayout(new GridBagLayout());

        bannerTitle.setBorder(BorderFactory.createEtchedBorder());
        bannerTitle.setEndColor(getBackground());
        bannerTitle.setMinimumSize(new Dimension(40, 100));
        bannerTitle.setStartColor(Color.white);
        bannerTitle.setSubtitle("Set the log level and configure the colors used beach each level. You can set a maximum number of log messages to reduce memory footprint.");
        bannerTitle.setTitle("Log configuration");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(bannerTitle, gridBagConstraints);

        lblLogLevel.setText("Log level:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(lblLogLevel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(cmbLogLevel, gridBagConstraints);

        lblMaxMessagesCount.setText("Max message count:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(lblMaxMessagesCount, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(txtMaxMessagesCount, gridBagConstraints);

        tableLogLoevels.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tableLogLoevels.setModel(new DefaultTableModel(
                new Object [][]
                {
                }, new String []
                {
                    "Level", "Text color", "Background color", "Font"
                })
        {
            // Column classes and editability must stay in step with the four column names; both
            // arrays are indexed by column. The level column holds Level objects, which sort by
            // their names.
            Class[] types = new Class []
            {
                Level.class, Object.class, Object.class, Object.class
            };
                // Column 0 is not editable, so each row stays tied to one level and only its
                // colors and font can change.
                boolean[] canEdit = new boolean []
                {
                    false, true, true, true
                };

                    @SuppressWarnings(value = "unchecked")
                    @Override
                public Class getColumnClass(int columnIndex)
                {
                    // Column 0 reports Level and the other three report Object; the Color and Font
                    // columns get their look from the renderers set in the constructor, not from
                    // this class.
                    return types[columnIndex];
                }

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex)
                {
                    return canEdit[columnIndex];
                }
    });
    // Placed in a scroll pane so the column header shows and a long list of levels can scroll.
    scrollLogLevels.setViewportView(tableLogLoevels);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    // Only the table row has weighty, so it alone grows when the panel gets taller; the other rows
    // keep their preferred height.
    gridBagConstraints.weighty = 1.0;
    add(scrollLogLevels, gridBagConstraints);

    btnImport.setText("Import");
    btnImport.setPreferredSize(new Dimension(75, 23));
    // Each button forwards to a private handler below; the anonymous listeners keep no state of
    // their own.
    btnImport.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent evt)
        {
            btnImportActionPerformed(evt);
        }
    });
    pnlCommands.add(btnImport);

    btnExport.setText("Export");
    btnExport.setPreferredSize(new Dimension(75, 23));
    btnExport.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent evt)
        {
            btnExportActionPerformed(evt);
        }
    });
    pnlCommands.add(btnExport);

    btnApply.setText("Apply");
    btnApply.setPreferredSize(new Dimension(75, 23));
    btnApply.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent evt)
        {
            btnApplyActionPerformed(evt);
        }
    });
    pnlCommands.add(btnApply);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(pnlCommands, gridBagConstraints);

    // The two format buttons only change the pattern text; the configuration changes when Apply is
    // pressed.
    btnTtccFormat.setText("TTCC Format");
    btnTtccFormat.setPreferredSize(new Dimension(100, 23));
    btnTtccFormat.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent evt)
        {
            btnTtccFormatActionPerformed(evt);
        }
    });
    pnlCommandsFormat.add(btnTtccFormat);

    btnDefaultFormat.setText("Default");
    btnDefaultFormat.setPreferredSize(new Dimension(100, 23));
    btnDefaultFormat.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent evt)
        {
            btnDefaultFormatActionPerformed(evt);
        }
    });
    pnlCommandsFormat.add(btnDefaultFormat);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(pnlCommandsFormat, gridBagConstraints);

    lblMessageFormat.setText("Message format:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    add(lblMessageFormat, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(txtMessageFormat, gridBagConstraints);

}

    /**
     * Stores the form in the shared configuration, then gives the org.pelsatia logger the stored
     * level. Colors and fonts reach each SwingAppender on its next message, because
     * updateLogStyles rebuilds the styles from this configuration every time. The maximum count
     * does not reach them, because each appender copies it when it is built.
     */
    private void btnApplyActionPerformed(ActionEvent evt)
    {
   applyLogConfiguration();
   // apply the log level on the fly, as the preferences dialog does.
   Logger.getLogger("org.pelsatia").setLevel(LogConfiguration.getInstance().getLogLevel());
}

    /**
     * Shows the log configuration read from a file the user picks. parseXmlString reads it into the
     * shared instance; a file that is not a log configuration fails before anything is changed.
     */
    private void btnImportActionPerformed(ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the chooser returns and leaves the panel unchanged.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File file = chooser.getSelectedFile();
        try
        {
            // Reads the whole file as UTF-8 text. The parsed result is the shared instance, so
            // imported colors and fonts reach SwingAppender on its next message even before Apply.
            // Any read or parse error ends in the dialog below.
            showLogConfiguration(LogConfiguration.parseXmlString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Cannot import the log configuration from the file :\n" + file.getName(), "Ohoh...", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the log configuration to a file the user picks. */
    private void btnExportActionPerformed(ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File file = chooser.getSelectedFile();
        try
        {
            // Writes the shared instance as it stands, so edits not yet applied are left out of
            // the file. An existing file is replaced, since Files.write truncates by default.
            Files.write(file.toPath(), LogConfiguration.getInstance().toXmlString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Cannot export the log configuration to the file :\n" + file.getName(), "Ohoh...", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void btnDefaultFormatActionPerformed(ActionEvent evt)
    {
        // In a log4j pattern, %m%n is the message followed by the platform line separator.
        txtMessageFormat.setText("%m%n");
    }

    private void btnTtccFormatActionPerformed(ActionEvent evt)
    {
        // Log4j's TTCC layout written as a pattern: elapsed milliseconds, thread, level, logger
        // name and nested diagnostic context, then the message.
        txtMessageFormat.setText("%r [%t] %p %c %x - %m%n");
    }

    private BannerPanel bannerTitle;
    private JButton btnApply;
    private JButton btnDefaultFormat;
    private JButton btnExport;
    private JButton btnImport;
    private JButton btnTtccFormat;
    private JComboBox cmbLogLevel;
    private JLabel lblLogLevel;
    private JLabel lblMaxMessagesCount;
    private JLabel lblMessageFormat;
    private JXPanel pnlCommands;
    private JXPanel pnlCommandsFormat;
    private JScrollPane scrollLogLevels;
    /**
     * Holds the level rows. Its model is the DefaultTableModel subclass built in initComponents,
     * and both the show and the apply methods cast to it.
     */
    private JXTable tableLogLoevels;
    private JTextField txtMaxMessagesCount;
    private JTextField txtMessageFormat;
}
