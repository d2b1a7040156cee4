/*
 * Checks that a ScaledResizableIcon shrunk to 4x4 and then set back to 32x32 paints the source
 * image's one-pixel checkerboard exactly.
 */
package org.pelsatia.gui.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ScaledResizableIconTest
{
    /** An icon made small and then large again is as sharp as the image it was made from. */
    @Test
    void enlargingAfterShrinkingKeepsTheDetail()
    {
        BufferedImage checker = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
        {
            for (int y = 0; y < 32; y++)
            {
                // An even x + y gives black: (10, 10) adds to 20 and is black, (10, 11) adds to 21
                // and is white.
                checker.setRGB(x, y, (x + y) % 2 == 0 ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        ScaledResizableIcon icon = new ScaledResizableIcon(checker, new Dimension(32, 32));
        // A 4x4 picture cannot hold one-pixel squares, so a 32x32 picture scaled up from it would
        // lose the pattern.
        icon.setDimension(new Dimension(4, 4));
        icon.setDimension(new Dimension(32, 32));

        BufferedImage painted = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = painted.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        assertEquals(Color.BLACK.getRGB(), painted.getRGB(10, 10));
        assertEquals(Color.WHITE.getRGB(), painted.getRGB(10, 11));
    }
}
