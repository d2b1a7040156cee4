/*
 * Shows an XML file in an XmlViewerPanel placed below a one-row file picker, which is a path field
 * next to a "..." browse button. A file reaches the viewer in three ways: typing a path and
 * pressing Enter, choosing one in a file chooser, or dropping files onto the panel or the path
 * field, which share one transfer handler. Every route ends in displayFile, which hands the file
 * to the viewer and, when the flag set by main is on, rewrites the owning frame's title. main adds
 * a console log appender and opens the panel in a 1024 by 768 frame.
 */
package org.pelsatia.gui.treetable.xml;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdesktop.swingx.JXPanel;

/**
 * The content panel that displays the content of an XML file or resource
 */
public class FileXmlViewerPanel extends JPanel {

	private static Logger logger = Logger.getLogger("org.pelsatia.gui.treetable.xml");
    /**
     * When false, displayFile leaves the window title untouched; only main sets it to true.
     */
    private boolean updateWindowBarWithFileTitle = false;
    private JButton btnBrowseFile;
    private JXPanel pnlFileBrowser;
    private XmlViewerPanel pnlXmlViewer;
    private JTextField txtFileName;

    /** Creates new form FileXmlViewerPanel, accepting dropped files */
    public FileXmlViewerPanel() 
    {
        initComponents();
        
        // One handler serves both the panel and the path field, so a drop on either one loads the
        // file.
        TransferHandler transferHandler = new TransferHandler() {

			@Override
			public boolean importData(JComponent c, Transferable t) {

				if (canImport(c, t.getTransferDataFlavors())) {
					
					try {
						DataFlavor[] flavors = t.getTransferDataFlavors();

						for (int i = 0; i < flavors.length; i++) {
							
							if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
								if (t.getTransferData(DataFlavor.javaFileListFlavor) instanceof List) {
									List fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
									// Only the first entry of a dropped file list is used, and the
									// path field is filled before the viewer loads it.
									if (fileList.get(0) instanceof File) {
										File f = (File) fileList.get(0);
										txtFileName.setText(f.getPath());
										displayFile(f);
										return true;
									}
								}
							}
						}
						return false;
					} catch (Exception ex) {
						// Any failure while reading the drop data is shown in a dialog and logged,
						// and the drop is refused.
						JOptionPane.showMessageDialog(
								FileXmlViewerPanel.this, 
								"Cannot read the dropped file.\n" + ex.getMessage(),
								"Ohoh...", JOptionPane.ERROR_MESSAGE);
						logger.error("Cannot read the dropped file.", ex);
						return false;
					}
				}

				return false;
			}

			@Override
			public boolean canImport(JComponent c, DataFlavor[] flavors) {
				// A drag is accepted as soon as any offered flavor is a file list or plain text.
				for (int i = 0; i < flavors.length; i++) {
					if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
						return true;
					}
					if (DataFlavor.stringFlavor.equals(flavors[i])) {
						return true;
					}
				}
				return false;
			}

        };
        setTransferHandler(transferHandler);
        txtFileName.setTransferHandler(transferHandler);
    }

    public static void main(String[] args) 
    {
    	Layout layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %p %C{1}(%L) - %m%n");
    	ConsoleAppender appender = new ConsoleAppender(layout);
    	Logger.getRootLogger().addAppender(appender);
    	
        JFrame frame = new JFrame("Marlowe's XML File viewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        FileXmlViewerPanel xmlPanel = new FileXmlViewerPanel();
        xmlPanel.updateWindowBarWithFileTitle = true;
        frame.getContentPane().add(xmlPanel);
        frame.setSize(1024, 768);
        frame.setVisible(true);
    }
    
    private void displayFile(File fileToDisplay)
    {
        pnlXmlViewer.displayFile(fileToDisplay);
        if (updateWindowBarWithFileTitle)
        {
        	Window rootWin = SwingUtilities.getWindowAncestor(this);
        	if (rootWin instanceof Frame)
        	{
	            Frame rootFrame = (Frame) rootWin;
	            String title = rootFrame.getTitle();
	            // Keeps only the text before the first dash, so each load replaces the previous
	            // path instead of adding to it; for example "Viewer-/a.xml" becomes
	            // "Viewer-/b.xml" when b.xml is shown, and a title with no dash, like the one from
	            // main, just gains "-" plus the path.
	            String[] tabTitle = title.split("-");
	            rootFrame.setTitle(tabTitle[0] + "-" + fileToDisplay.getPath());
        	}
            // Brings the window to the front after each load.
            rootWin.toFront();
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        pnlFileBrowser = new JXPanel();
        txtFileName = new JTextField();
        btnBrowseFile = new JButton();
        pnlXmlViewer = new XmlViewerPanel();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setLayout(new GridBagLayout());

        pnlFileBrowser.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlFileBrowser.setLayout(new GridBagLayout());

        // Pressing Enter in the path field loads the typed path.
        txtFileName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtFileNameActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        pnlFileBrowser.add(txtFileName, gridBagConstraints);

        btnBrowseFile.setText("...");
        btnBrowseFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseFileActionPerformed(evt);
            }
        });

        // Default constraints put the button in the next cell of the same row with no weight, so
        // it keeps its preferred size while the field takes the extra width.
        pnlFileBrowser.add(btnBrowseFile, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pnlFileBrowser, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Row 1 gets all the vertical weight, so the viewer fills the space below the picker row.
        add(pnlXmlViewer, gridBagConstraints);

    }

    private void btnBrowseFileActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // A cancelled dialog displays nothing, even with a file highlighted.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
        	return;
        File file = chooser.getSelectedFile();
        if (file == null)
        	return;
        
        // The absolute path is shown so the field can be submitted again with Enter whatever the
        // working directory is.
        txtFileName.setText(file.getAbsolutePath());
        displayFile(file);
    }

    private void txtFileNameActionPerformed(ActionEvent evt) {

        File file = new File( txtFileName.getText() );
        // Directories and missing paths are rejected with a dialog and never reach the viewer.
        if (file.exists() && (!file.isDirectory()))
        {
        	displayFile(file);
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Invlid file name !", "Hey!!!", JOptionPane.ERROR_MESSAGE);
        }
    }

}
