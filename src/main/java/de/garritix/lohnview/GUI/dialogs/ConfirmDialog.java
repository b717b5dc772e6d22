/*
 * Shows a modal yes/no confirmation centred on the MainFrame singleton and reports the answer as a
 * boolean.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JOptionPane;

public class ConfirmDialog {

	private final String text;
	private final String title;
	private final int messageType;
	

	public ConfirmDialog(String text, String title, int msgType) {
		this.title = title;
		this.text=text;
		this.messageType=msgType;
		

	}

	/**
	 * Blocks until the user answers; No or closing the dialog gives false. messageType selects the
	 * JOptionPane icon.
	 */
	public boolean getValue() {
		int option = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
				                                   this.text,
						                           this.title,
						                           JOptionPane.YES_NO_OPTION,
						                           this.messageType);

		if (option == JOptionPane.YES_OPTION) {
			
			return true;
		} 
		
		return false;
	}
}
