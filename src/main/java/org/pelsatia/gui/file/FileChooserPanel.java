/*
 * Swing panel laid out in one row of label, editable path field and browse button, used to pick a
 * file by typing or browsing. The browse button opens the panel's own file chooser and, on
 * approval, writes the chosen file's absolute path into the field, which the getters and setters
 * read and write directly.
 */
package org.pelsatia.gui.file;

import java.awt.GridBagConstraints;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * This panel contains a label, a text field with
 * the filename of the file and a browse button which shows a file chooser.
 */
public class FileChooserPanel extends JPanel {

    /**
     * One chooser is kept for the panel's lifetime and exposed by getFileChooser, so filters or a
     * start directory set on it apply to every browse and the chooser keeps the last visited
     * directory.
     */
    private JFileChooser fileChooser = new JFileChooser();

    /**
     * Creates new form FileChooserPanel
     */
    public FileChooserPanel() {
        initComponents();
    }

    public void setLabel(String label)
    {
        lblLabel.setText(label);
    }

    public String getLabel()
    {
        return lblLabel.getText();
    }

    public void setSelectedFileName(String selectedFileName)
    {
        this.txtSelectedFile.setText(selectedFileName);
    }

    /**
     * Returns the field's current text, which the user may have typed freely, so it need not name
     * an existing file.
     */
    public String getSelectedFileName()
    {
        return this.txtSelectedFile.getText();
    }

    public void setBrowseButtonLabel(String browseButtonLabel)
    {
        btnBrowse.setText(browseButtonLabel);
    }

    public String getBrowseButtonLabel()
    {
        return btnBrowse.getText();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        lblLabel = new javax.swing.JLabel();
        txtSelectedFile = new javax.swing.JTextField();
        btnBrowse = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        lblLabel.setText("Select file:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(lblLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Only the path field is stretched horizontally and given the extra width; label and
        // button keep their preferred sizes.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(txtSelectedFile, gridBagConstraints);

        btnBrowse.setText("...");
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        add(btnBrowse, gridBagConstraints);
    }

    private void btnBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        int result = fileChooser.showOpenDialog(this);
        // Cancelling or a dialog error leaves the previous text unchanged.
        if (result != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        this.txtSelectedFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
    }

    public JFileChooser getFileChooser()
    {
        return this.fileChooser;
    }

    private javax.swing.JButton btnBrowse;
    private javax.swing.JLabel lblLabel;
    private javax.swing.JTextField txtSelectedFile;

}
