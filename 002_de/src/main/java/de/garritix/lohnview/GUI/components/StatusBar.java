/*
 * Status line with a text label in the center and a progress bar on the right. Callers set the
 * range with setMaximum and advance it with setValue, and reset restores the default label, blank
 * bar text and a value of zero.
 */
package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.Definitions;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JPanel {
	
	private final JLabel label = new JLabel(" Lohnview " + Definitions.COPYRIGHTS);
	private final JProgressBar prBar = new JProgressBar();

	public StatusBar() {
		super(new BorderLayout());
		prBar.setStringPainted( true );
		// An empty string hides the percentage text that painting would otherwise show.
		prBar.setString("");
		setBorder(new EtchedBorder());
		add(label, BorderLayout.CENTER);
		add(prBar, BorderLayout.EAST);
	}
	
	public void setMaximum(int max) {
		// A null string makes the bar paint its own percentage, for example "25%" for value 25 of
		// maximum 100.
		prBar.setString(null);
		prBar.setMaximum(max);
		setEnabled(true);
	}
	
	public void setValue(int i) {
		prBar.setValue(i);
	}
	
	public void setText(String text) {
		label.setText(text);
	}
	
	public void reset() {
		prBar.setString("");
		setText(" Lohnview " + Definitions.COPYRIGHTS);
		setValue(0);
	}
	
	/**
	 * Each call flips the mode, so calls must come in pairs to return to determinate progress.
	 */
	public void toggleIndeterminate() {
		if(prBar.isIndeterminate()) {
			prBar.setIndeterminate(false);
		}
		else {
			prBar.setIndeterminate(true);
		}
	}
	
	public int getValue() {
		return prBar.getValue();
	}
	
}
