/*
 * Renders the scene's view into an in-memory image with an alpha channel, which subclasses can
 * save in a chosen format. The scene is supplied through the constructor and must be present
 * before getSceneImage is called.
 */
package org.pelsatia.dbtool2.visualdb;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Classe mère abstaite pour exporter une DbScene dans une image (PNG, JPG, ...)
 */
public abstract class ExportSceneImageAction extends AbstractAction 
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.visualdb");
    protected DBGraphScene graphScene = null;

    public ExportSceneImageAction(DBGraphScene graphScenetoExport)
    {
        graphScene = graphScenetoExport;
    }
    
    protected BufferedImage getSceneImage()
    {
        JComponent view = graphScene.getView();
        Dimension dim = view.getSize();
        // The image takes the view's current on-screen size, so a view with zero width or height
        // makes the BufferedImage constructor throw.
        BufferedImage buffImage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = buffImage.createGraphics();
        graphScene.paint(graphics);
        graphics.dispose();
        return buffImage;        
    }    
}
