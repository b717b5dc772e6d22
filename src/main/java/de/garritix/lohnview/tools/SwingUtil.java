package de.garritix.lohnview.tools;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

/**
 * Hilfsmethoden für Swing.
 */
public class SwingUtil {

	/**
	 * true, wenn der Punkt auf einem der Bildschirme liegt.
	 */
	public static boolean isLocationInScreenBounds(Point location) {
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			if (device.getDefaultConfiguration().getBounds().contains(location)) {
				return true;
			}
		}
		return false;
	}
}
