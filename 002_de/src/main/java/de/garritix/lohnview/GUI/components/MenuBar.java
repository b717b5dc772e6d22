/*
 * Builds three menus (file, view, help) whose items all share this object as their action
 * listener. actionPerformed finds the clicked item by comparing the event source with each item
 * field, then forwards to the import controller, view controller, PDF exporter, backup controller,
 * document viewer or a dialog. The bar registers with the view controller and, on every view
 * change, enables or disables items according to the views that controller reports as available.
 * Help loading reads a PDF on a background thread and passes the result to the event dispatch
 * thread.
 */
package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.dialogs.InfoDialog;
import de.garritix.lohnview.GUI.dialogs.SettingsDialog;
import de.garritix.lohnview.GUI.dialogs.ViewHelpDialog;
import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.GUI.trees.DocNode;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.ViewController;
import de.garritix.lohnview.events.ViewControllerChangeEvent;
import de.garritix.lohnview.events.ViewControllerChangeListenerIF;
import de.garritix.lohnview.io.BackupController;
import de.garritix.lohnview.io.PdfExporter;
import de.garritix.util.FileHelper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class MenuBar extends JMenuBar 
	implements ActionListener, ViewControllerChangeListenerIF {

	private JMenu menuFile;
	private JMenuItem searchItem;
	private JMenuItem pdfImportItem;
	private JMenuItem settingsItem;
	private JMenuItem printItem;
	private JMenuItem pdfExportItem;	
	private JMenuItem exitItem;
	private JMenuItem zipImportItem;
	private JMenu menuView;
	private JMenuItem archiveItem;
	private JMenuItem cdItem;
	private JMenu menuHelp;
	private JMenuItem helpItem;
	private JMenuItem infoItem;
	/**
	 * Shared with MainFrame's split pane; used for printing and for showing the help file.
	 */
	private DocumentViewer viewer = null;
	/**
	 * Supplies the current archive selection for the PDF export.
	 */
	private TabbedPane tabbedPane = null;
	private final Logger log = Logger.getLogger(this.getClass());	private JMenuItem backupItem;
	
	public MenuBar(DocumentViewer docViewer, TabbedPane tabbedPane) {
		super();
		viewer = docViewer;
		this.tabbedPane = tabbedPane;
		init();
	}

	private void init() {
	
		menuFile = new JMenu("Datei");
		menuFile.setMnemonic('D');
		menuView = new JMenu("Ansicht");
		menuView.setMnemonic('A');
		menuHelp = new JMenu("Hilfe");
		menuHelp.setMnemonic('H');
		
		
		searchItem = new JMenuItem("Archiv durchsuchen", 
				Definitions.SEARCH_ARCHIVE_ICON);
		// The Ctrl accelerators use F, I, E, Z, P, D, N and M; a new one must not reuse these
		// letters.
		searchItem.setAccelerator(
				KeyStroke.getKeyStroke('F', KeyEvent.CTRL_MASK));
		searchItem.addActionListener(this);
		
		pdfImportItem = new JMenuItem("Dateien importieren...", 
				Definitions.IMPORT_ICON);
		pdfImportItem.setAccelerator(
				KeyStroke.getKeyStroke('I', KeyEvent.CTRL_MASK));
		pdfImportItem.addActionListener(this);
		
		
		settingsItem = new JMenuItem("Einstellungen...",
				Definitions.SETTINGS_ICON );
		settingsItem.setAccelerator(
				KeyStroke.getKeyStroke('E', KeyEvent.CTRL_MASK));
		settingsItem.addActionListener(this);
		
		zipImportItem = new JMenuItem("ZIP Datei(en) importieren...",
			Definitions.ZIP_IMPORT_ICON);
		zipImportItem.setAccelerator(
				KeyStroke.getKeyStroke('Z', KeyEvent.CTRL_MASK));
		zipImportItem.addActionListener(this);				
		
		printItem = new JMenuItem("Drucken...", Definitions.PRINT_ICON );
		printItem.setAccelerator( KeyStroke.getKeyStroke('P', KeyEvent.CTRL_MASK));
		printItem.addActionListener( this );
		
		pdfExportItem = new JMenuItem("Archiv als PDF exportieren...", Definitions.EXPORT_ICON );
		pdfExportItem.setAccelerator( KeyStroke.getKeyStroke('D', KeyEvent.CTRL_MASK));		
		pdfExportItem.addActionListener( this );
		
		// Backup and exit have no accelerator and are reached only through the menu.
		backupItem = new JMenuItem("Datensicherung...", Definitions.BACKUP_ICON);
		backupItem.addActionListener(this);
		
		
		exitItem = new JMenuItem("Beenden", Definitions.EXIT_ICON);
		exitItem.addActionListener(this);
		
		menuFile.add(searchItem);
		menuFile.add(pdfImportItem);
		menuFile.add(zipImportItem);
		menuFile.add(settingsItem);		
		menuFile.add(printItem);
		menuFile.add(pdfExportItem);
		menuFile.add(backupItem);
		
		menuFile.addSeparator();
		menuFile.add(exitItem);
		
		archiveItem = new JMenuItem("Zur Archivansicht wechseln", 
			Definitions.VIEW_ARCHIVE_ICON);
		archiveItem.setAccelerator(KeyStroke.getKeyStroke('N', KeyEvent.CTRL_MASK));
		archiveItem.addActionListener(this);
		
		cdItem = new JMenuItem("Zur CD-Ansicht wechseln", 
			Definitions.CD_ICON);
		cdItem.setAccelerator(KeyStroke.getKeyStroke('M', KeyEvent.CTRL_MASK));
		cdItem.addActionListener(this);
		
		menuView.add(archiveItem);
		menuView.add(cdItem);
		
		helpItem = new JMenuItem("Hilfe anzeigen", Definitions.HELP_ICON);
		helpItem.addActionListener(this);
		infoItem = new JMenuItem("Info", Definitions.INFO_ICON);
		infoItem.addActionListener(this);
		
		menuHelp.add(helpItem);
		menuHelp.addSeparator();
		menuHelp.add(infoItem);
		
		
		// Registered only after every item field is assigned, because viewChanged can be called at
		// any time from here on and touches six of them.
		ViewController.getInstance().addViewChangeListener(this);
		
		// The order of adding gives the left-to-right order of the menus.
		add(menuFile);
		add(menuView);
		add(menuHelp);
		
	}
		
	/**
	 * Centers the dialog on the frame, for example a 900x600 frame at (100,50) and a 300x200
	 * dialog give (400,250).
	 */
	private void showInfo() {
		JFrame parent = MainFrame.getInstance();
		InfoDialog dlg = new InfoDialog(parent);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = parent.getSize();
		Point loc = parent.getLocation();
	
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		// Modal, so setVisible blocks until the dialog is closed.
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	 /* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		 // MainFrame disables the bar while the window is inactive, so accelerators then do
		 // nothing.
		 if(isEnabled()) {
			Object source = e.getSource();
			// Swing components compare by identity, so each item matches only itself.
			if(source.equals(pdfImportItem)) {
				ImportController.getInstance().importFiles(null, false, true, 
					true, false);
			}
			else if(source.equals(zipImportItem)) {
				ImportController.getInstance().importZipFileWithDialog();
			}
			else if(source.equals(archiveItem)) {
				ViewController.getInstance().setArchiveView(true);
			}
			else if(source.equals(cdItem)) {
				ViewController.getInstance().setCdView(true);
			}
			else if(source.equals(searchItem)) {
				ViewController.getInstance().setSeachView(true);
			}
			else if(source.equals(printItem)) {
				viewer.print();
			} 
			else if(source.equals(backupItem)) {
				BackupController.getInstance().doBackup();
			}
			else if(source.equals(pdfExportItem)) {
				exportAllPDFs();
			}
			else if(source.equals(settingsItem)) {
				showSettings();
			}
			else if(source.equals(infoItem)) {
				showInfo();
			}
			else if(source.equals(helpItem)) {
				showHelp();
			}
			else if(source.equals(exitItem)) {
				// Exits without passing through MainFrame.processWindowEvent, so frame size and
				// position are not saved when leaving through this item.
				System.exit(0);
			}
		}
	}
	
	/**
	 * Exports every file in the whole tree that contains the selected node, not only the
	 * selection: it climbs to the root and walks it depth-first, children before parents. A root
	 * with two file leaves gives the list [leaf1, leaf2], with the root added last only if it has
	 * a file.
	 */
	private void exportAllPDFs() {
		Object selectedArchiveComponent = tabbedPane
				.getSelectedArchiveComponent();

		List<File> sourceFiles = new ArrayList<File>();
		// If the selection is null or not a DocNode, nothing is exported and no message is shown.
		if (selectedArchiveComponent instanceof DocNode) {
			DocNode selectedNode = (DocNode) selectedArchiveComponent;
			DocNode root = (DocNode) selectedNode.getRoot();
			@SuppressWarnings("unchecked")
			Enumeration<TreeNode> depthFirstEnumeration = root.depthFirstEnumeration();
			while(depthFirstEnumeration.hasMoreElements()) {
				// Every node in the tree must be a DocNode, otherwise this cast throws
				// ClassCastException.
				DocNode node = (DocNode) depthFirstEnumeration.nextElement();					
				if(node != null && node.getFile() !=null) {
					sourceFiles.add(node.getFile());
				}
			}			
			PdfExporter.getInstance().exportPdfListWithDialog(sourceFiles);
		} else {
			return;
		}
	}
	
	
	/**
	 * The help file path is relative, so it resolves against the working directory. The file is
	 * read on a low-priority thread so the event thread is not blocked.
	 */
	private void showHelp() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				File helpFile = new File(
						"Benutzerhandbuch.pdf");
				if (helpFile != null && helpFile.exists()
						&& helpFile.canRead()) {
					try {
						final byte[] helpBytes = FileHelper.getBytes(helpFile);
						// The viewer and the dialog are changed on the event dispatch thread.
						SwingUtilities.invokeLater(() -> {
							viewer.showPDF(helpFile, helpBytes);
							// Boolean.valueOf yields false for a missing setting, so the help
							// dialog shows unless viewer.hideHelp is "true".
							if (!Boolean.valueOf(Settings.getInstance()
									.getProperty("viewer.hideHelp"))) {
								ViewHelpDialog dial = new ViewHelpDialog();
								dial.setVisible(true);
							}
						});
						// Skips the fallback message; the message is reached only when the file is
						// missing, unreadable or fails to read.
						return;
					} catch (IOException e) {
						log.error(helpFile.getAbsolutePath() + e);
					}
				}
				// The message dialog is also shown on the event dispatch thread.
				SwingUtilities.invokeLater(() -> JOptionPane
						.showMessageDialog(
								MainFrame.getInstance(),
								"Hilfe ist nicht verfügbar.\n\r" + "E-Mail: "
										+ "helpdesk@support.example",
								"Hilfe",
								JOptionPane.INFORMATION_MESSAGE));
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.setName("HelpFile Opener");
		t.start();
		return;
	}
	
	private void showSettings() {
		SettingsDialog set = new SettingsDialog(MainFrame.getInstance(),
				"Einstellungen", true);
		set.setVisible( true );
	}

	/**
	 * @see de.garritix.lohnview.events.ViewControllerChangeListenerIF#viewChanged(de.garritix.lohnview.events.ViewControllerChangeEvent)
	 */
	public void viewChanged(ViewControllerChangeEvent e) {
		// Events must come from ViewController, since the source is cast to it. Four items follow
		// the CD view flag, while archive and search each follow their own flag.
		cdItem.setEnabled(((ViewController)e.getSource()).isCdViewEnabled());
		pdfImportItem.setEnabled(((ViewController)e.getSource()).isCdViewEnabled());
		zipImportItem.setEnabled(((ViewController)e.getSource()).isCdViewEnabled());
		settingsItem.setEnabled(((ViewController)e.getSource()).isCdViewEnabled());
		archiveItem.setEnabled(((ViewController)e.getSource()).isArchiveViewEnabled());
		searchItem.setEnabled(((ViewController)e.getSource()).isSeachViewEnabled());
		
	}
}
