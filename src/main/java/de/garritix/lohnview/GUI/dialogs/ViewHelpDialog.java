/*
 * Small info dialog that explains the page-up and page-down icons and offers a checkbox to hide it
 * next time. The parts are built lazily by getter methods, each creating its component once.
 * Pressing Close saves the checkbox state under "viewer.hideHelp" and hides the dialog.
 */
package de.garritix.lohnview.GUI.dialogs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ViewHelpDialog extends JDialog implements ActionListener {

	private JPanel buttonPanel = new JPanel(new FlowLayout());

	private JPanel centerPanel = null;

	private JButton closeButton = null;

	private JCheckBox check = null;

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	private JLabel jLabel4 = null;

	/**
	 * pack() replaces the 300x200 size from initialize with the preferred size. The dialog is then
	 * centred on the screen: a 300x200 dialog on a 1920x1080 screen lands at (810,440).
	 */
	public ViewHelpDialog() {
		super(MainFrame.getInstance());
		initialize();
		pack();
		setLocation(
				((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth())
						/ 2 - getWidth() / 2,
				((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight())
						/ 2 - getHeight() / 2);
	}

	private void initialize() {
		this.setTitle("Info");
		this.setContentPane(getJContentPane());
		this.setSize(new Dimension(300, 200));
		// getJContentPane has already added both panels. Adding a component to a parent again
		// moves it, so the layout stays the same.
		this.getJContentPane().add(getCenterPanel());
		this.getJContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(getCloseButton());

	}

	/**
	 * Only the close button registers this listener. The checkbox is saved as "true" or "false",
	 * and the dialog is hidden rather than disposed.
	 */
	public void actionPerformed(ActionEvent e) {
		Settings.getInstance().setProperty("viewer.hideHelp",
				String.valueOf(check.isSelected()));
		this.setVisible(false);

	}

	/**
	 * First call builds the content pane with the button panel south and the centre panel in the
	 * middle; later calls return the same pane.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(buttonPanel, BorderLayout.SOUTH);
			jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	public JCheckBox getCheck() {
		if (check == null) {
			check = new JCheckBox(" Dialog beim nächsten Aufruf nicht anzeigen");
		}
		return check;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton("Schließen");
			closeButton.addActionListener(this);
		}
		return closeButton;
	}

	/**
	 * Labels appear top to bottom in the order added, so the text and icons read as one sentence,
	 * with the checkbox last.
	 */
	public JPanel getCenterPanel() {
		if (centerPanel == null) {
			jLabel1 = new JLabel();
			jLabel4 = new JLabel();
			jLabel3 = new JLabel();
			jLabel2 = new JLabel();
			jLabel = new JLabel();
			centerPanel = new JPanel();
			centerPanel.setLayout(new VerticalFlowLayout());
			jLabel1.setText("Wenn ein Dokument mehrere Seiten besitzt,");
			jLabel2.setText("können Sie mit Hilfe der Symbole");
			jLabel3.setText("- vor");
			jLabel3.setIcon(Definitions.PAGEUP_ICON);
			jLabel4.setText("- zurück");
			jLabel4.setIcon(Definitions.PAGEDOWN_ICON);
			jLabel.setText("das Dokument durchblättern.");
			centerPanel.add(jLabel1, null);
			centerPanel.add(jLabel2, null);
			centerPanel.add(jLabel3, null);
			centerPanel.add(jLabel4, null);
			centerPanel.add(jLabel, null);
			centerPanel.setBorder(BorderFactory.createTitledBorder(null,
					"Steuerung:", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			centerPanel.add(getCheck(), null);
		}
		return centerPanel;
	}

}
