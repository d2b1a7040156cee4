/*
 * Lets the user pick a file and writes the DBGraphScene image to it in PNG format. The scene, its
 * image and the logger come from the parent ExportSceneImageAction.
 */
package org.pelsatia.dbtool2.visualdb;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Exports a DBGraphScene to a PNG file chosen by the user.
 */
public class ExportScenePngImageAction extends ExportSceneImageAction
{
    private static final long serialVersionUID = 2871203641385474410L;

    public ExportScenePngImageAction(DBGraphScene graphScenetoExport)
    {
        super(graphScenetoExport);
        putValue(NAME, "Export image...");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("PNG image (*.png)", "png"));
        if (chooser.showSaveDialog(graphScene.getView()) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File file = chooser.getSelectedFile();
        // The extension test ignores case, so "schema" becomes "schema.png" while "Schema.PNG" is
        // kept as it is.
        if (!file.getName().toLowerCase().endsWith(".png"))
        {
            file = new File(file.getPath() + ".png");
        }
        exportToFile(file);
    }

    /**
     * Writes the scene image to the given file, telling the user when it fails.
     */
    public boolean exportToFile(File file)
    {
        try
        {
            // Any IOException is logged and shown in a dialog over the scene view, and the method
            // then returns false instead of throwing.
            ImageIO.write(getSceneImage(), "png", file);
            logger.info("Scene image exported to " + file.getAbsolutePath());
            return true;
        }
        catch (IOException ioe)
        {
            logger.error("Cannot export scene image to " + file.getAbsolutePath(), ioe);
            JOptionPane.showMessageDialog(graphScene.getView(), "Cannot export the image to " + file.getAbsolutePath() + " :\n" + ioe.getMessage(), "Export image...", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
