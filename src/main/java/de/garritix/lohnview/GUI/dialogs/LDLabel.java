/*
 * Package-private JLabel preset with plain 12-point Arial and left-aligned text.
 */
package de.garritix.lohnview.GUI.dialogs;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class LDLabel extends JLabel {
	public LDLabel(String text) {
		super(text);
		setFont(new Font("Arial", Font.PLAIN, 12));
		setHorizontalAlignment(SwingConstants.LEFT);
		// Places the text left of any icon set later.
		setHorizontalTextPosition(SwingConstants.LEFT);
	}
}
