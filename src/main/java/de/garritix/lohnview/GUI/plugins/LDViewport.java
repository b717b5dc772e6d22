/*
 * Paints a white panel with the given watermark image centered on top of the background.
 */
package de.garritix.lohnview.GUI.plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Zeigt das Wasserzeichen mittig hinter der Dokumentansicht, solange kein Dokument geladen ist.
 */
public class LDViewport extends JPanel {

    private final Image watermark;

    public LDViewport(final Image watermark) {
        this.watermark = watermark;
        setBackground(Color.WHITE);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Centers by halving the leftover space, so a 400-wide panel and a 100-wide image give x =
        // 150; an image larger than the panel gets a negative offset and is cropped evenly on both
        // sides.
        final int x = (getWidth() - watermark.getWidth(this)) / 2;
        final int y = (getHeight() - watermark.getHeight(this)) / 2;
        g.drawImage(watermark, x, y, this);
    }
}
