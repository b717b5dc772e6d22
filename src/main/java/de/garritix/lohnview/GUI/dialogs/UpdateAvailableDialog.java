package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

/**
 * Dialog that is displayed when there is a new update on the server.
 *
 */
public class UpdateAvailableDialog {
	
	/** the path, where the user can download the update */
	private final String updatePath;
	/** one-line info for dialog */
	private final String updateInfo;
	/** the version number of the latest version */
	private final String version;
	
	/** for logging */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Creates a UpdateAvailableDialog.
	 * @param newVersion the version number of the newest version.
	 * @param updatePath the path to the location, where the installation file can be downloaded. Should be a valid http-link.
	 * @param updateInfo a one-line info about what has changed.
	 */
	public UpdateAvailableDialog(
			String newVersion,
			String updatePath, 
			String updateInfo) {
		this.updatePath = updatePath;
		this.updateInfo = updateInfo;
		this.version = newVersion;
	}
	
	/**
	 * Shows the Dialog.
	 */
	public void show() {
		// The values go into the HTML as given. updatePath fills both the link target and its
		// visible text. For example, with version "2.1" the heading shows "(2.1)".
		String htmlMessage = String.format("<html>" +
				"<head><style type=\"text/css\" media=\"screen\">body { background-color: #D6D9DF; }</style></head<body>" +
				"<h1>Es ist eine neue Lohnview Version (%s) verfügbar</h1>" +
				"<p>Sie k&ouml;nnen diese unter <a href=\"%s\">%s</a> herunterladen.</p>" +
				"<p>%s</p>" +
				"</body></html>", version, updatePath, updatePath, updateInfo);
		
		JEditorPane editorPane = new JEditorPane("text/html", htmlMessage);
		// JEditorPane does not follow links itself. Only ACTIVATED clicks open the system browser,
		// while hover events are ignored.
		editorPane.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					try {
						// If the link cannot be opened, the error is logged and the dialog stays
						// open.
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (IOException e1) {
						log.error("Could not open update check link.", e1);
					} catch (URISyntaxException e1) {
						log.error("Could not open update check link.", e1);
					}
				}
			}
		});
		// JEditorPane fires hyperlink events only while it is not editable.
		editorPane.setEditable(false);
		editorPane.setBorder(BorderFactory.createEmptyBorder());
		// Modal over the main frame. It returns when the user dismisses it.
		JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
                editorPane,
                "Neue Version verfügbar",
                JOptionPane.INFORMATION_MESSAGE);
	}
}
