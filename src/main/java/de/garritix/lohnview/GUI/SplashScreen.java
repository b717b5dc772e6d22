/*
 * Undecorated window that shows the splash image painted by the inner panel, with the version text
 * laid over it at fixed coordinates under a null layout. The window takes its size from the splash
 * icon and is centered on the screen. The x and y fields place the label, and tx and ty scale its
 * font. The font is changed only when the bold font constant is non-null; otherwise the label
 * keeps its default font.
 */
package de.garritix.lohnview.GUI;

import de.garritix.lohnview.Definitions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashScreen extends JWindow {

	int x = 365;
	int y = 248;
	double tx = 1;
	double ty = 1.19;
	
	public SplashScreen() {
		super();
		init();
	}
	
	private void init() {
		JLabel label = new JLabel();
		label.setText(Definitions.VERSION.toString());
		
		//color of splash version
		label.setForeground(new Color(242, 100, 0x01));
		
		if(Definitions.FONT_AGENCY_BOLD != null) {
			//derive bold render font @ 36pt
			label.setFont(Definitions.FONT_AGENCY_BOLD.deriveFont(
					Font.BOLD,36f).deriveFont(AffineTransform.getScaleInstance(tx , ty
							)));
		}
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBorder(BorderFactory.createEmptyBorder(0,0,5,8));
		
		setContentPane(new ImagePanel());
		// A null layout, so the label keeps the bounds set below exactly.
		getContentPane().setLayout(null);
		
		getContentPane().add(label);
		// The label fills a 100x100 box at (x,y); right alignment and the 8-pixel right inset push
		// the text against that box's right edge.
		label.setBounds(x,y,100, 100);
		setSize(Definitions.SPLASH_SCREEN.getIconWidth(), 
				Definitions.SPLASH_SCREEN.getIconHeight());
		
		Dimension dim = getToolkit().getScreenSize();
		// For example, a 1920x1080 screen and a 600x400 window give the location (660,340).
		setLocation(dim.width/2 - (this.getWidth()/2), dim.height/2 - (this.getHeight()/2));	
		
	}
	
	class ImagePanel extends JPanel {
		public void paintComponent(Graphics g) {
			super.paintComponent( g );
			Image img = Definitions.SPLASH_SCREEN.getImage();
			
			Graphics2D g2d = (Graphics2D) g;
			// Draws the image unscaled at the top-left corner; passing the panel as observer
			// repaints it once the image has loaded.
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.drawImage(img, 0, 0, this);
		}
	}
	
}
