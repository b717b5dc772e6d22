package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.Definitions;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

/**
 * Definiere Technische Details der Statusleiste.
 * 
 * 
 */
public class StatusBar extends JPanel {
	private final JLabel label;
	private final JProgressBar prBar;

	/**
	 * Defaultkonstruktor.
	 */
	public StatusBar() {

		/**
		 * Ausgabe Copyright Daten
		 */
		label = new JLabel(" Lohnview " + Definitions.COPYRIGHTS);
		prBar = new JProgressBar();

		/**
		 * Fortschrittsbalken mit (zunächst leerer) Textanzeige
		 */
		prBar.setStringPainted(true);
		// An empty string shows a blank bar instead of the default percentage text.
		prBar.setString("");

		setBorder(new EtchedBorder());
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
		add(prBar, BorderLayout.EAST);
	}

	/**
	 * Setze OberGrenze des Energiebalken.
	 * 
	 * @param max
	 *            int
	 */
	public void setMaximum(final int max) {
		// A null string makes the bar paint its percentage. With a minimum of 0, a maximum of 40
		// and a value of 10, it shows 25%.
		prBar.setString(null);
		prBar.setMaximum(max);
		this.setEnabled(true);
	}

	/**
	 * Setzt Value des Energiebalken.
	 * 
	 * @param value
	 *            int
	 */
	public void setValue(final int value) {
		prBar.setValue(value);
	}

	/**
	 * Setzt den Status in der Fusszeile.
	 * 
	 * @param text
	 *            String
	 */
	public void setText(final String text) {
		label.setText(text);
	}

	/**
	 * Setzt den Energiebalken zurück.
	 */
	public void reset() {
		// Clears the text and value, but the maximum from setMaximum is kept.
		prBar.setString("");
		setText(" Lohnview " + Definitions.COPYRIGHTS);
		setValue(0);
	}

	/**
	 * Setzt den Energiebalken in den unbestimmten Modus oder wieder zurück in
	 * den normalen Modus.
	 */
	public void toggleIndeterminate() {
		// Flips the current mode, so callers must pair each call to get back to normal mode.
		if (prBar.isIndeterminate()) {
			prBar.setIndeterminate(false);
		} else {
			prBar.setIndeterminate(true);
		}
	}

	/**
	 * Setzt den Energiebalken in den unbestimmten Modus oder wieder zurück in
	 * den normalen Modus.
	 */
	public void setProgressBarStatus(final boolean status) {
		// Sets the mode explicitly, independent of its current state.
		prBar.setIndeterminate(status);
	}

	/**
	 * Liefert den aktuellen Wert des Energiebalkens.
	 */
	public int getValue() {
		return prBar.getValue();
		
	}
}
