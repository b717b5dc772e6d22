package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.Definitions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel für die Info Dialog Bilddarstellung
 * <br>
 */
class ImagePanel
extends JPanel
{

    /**
     * Malt das Bild auf das Panel
     * {@inheritDoc}
     */
    @Override
    public void paintComponent(final Graphics g)
    {
        super.paintComponent(g);

        Image img = Definitions.LOGO_LD_INFO_IMG.getImage();

        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.drawImage(img, 0, 0, this);
    }
}
