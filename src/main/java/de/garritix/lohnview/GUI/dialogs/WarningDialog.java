/*
 * Shows a modal warning with the title "Warnung" through JOptionPane, parented to the main frame
 * unless another frame is given. Each call to show blocks until it is dismissed.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WarningDialog {
	
	private String warningString = null;
	private JFrame father = null;

	public WarningDialog(String warningString) {
		this.warningString = warningString;
		father=MainFrame.getInstance();
	}
	
	public WarningDialog(JFrame father,String message){
		warningString=message;
		this.father=father;
	}
	
	public void show(){
		JOptionPane.showMessageDialog(father, warningString, "Warnung",JOptionPane.WARNING_MESSAGE);
	}


}
