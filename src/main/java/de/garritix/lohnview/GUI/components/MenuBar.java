/*
 * Builds the File, View and Help menus of the main window and routes each item to the controller
 * or component that does the work. Every item has this bar as its one ActionListener, and
 * actionPerformed dispatches by comparing the event source with the stored item fields; it does
 * nothing while the bar is disabled. The bar registers with ViewController, and viewChanged
 * enables or disables the import, settings, view and search items to match the views the
 * controller reports as enabled. Print and export act on the tabbed pane's selection. Help loads
 * the manual on a background thread and hands the display back to the event dispatch thread.
 */
package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.dialogs.InfoDialog;
import de.garritix.lohnview.GUI.dialogs.SettingsDialog;
import de.garritix.lohnview.GUI.dialogs.ViewHelpDialog;
import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.ViewController;
import de.garritix.lohnview.events.ViewControllerChangeEvent;
import de.garritix.lohnview.events.ViewControllerChangeListenerIF;
import de.garritix.lohnview.io.BackupController;
import de.garritix.util.FileHelper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * JMenubar Hauptmenü der Anwendung.
 * 
 */
public class MenuBar extends JMenuBar implements ActionListener,
		ViewControllerChangeListenerIF {

	// Menüpunkt Datei
	private JMenu menuFile;
	/**
	 * The items are kept as fields so actionPerformed can recognise the event source by reference
	 * and viewChanged can toggle them.
	 */
	private JMenuItem searchItem, pdfImportItem, settingsItem;
	private JMenuItem printItem, pdfExportItem, exitItem, zipImportItem;
	// Menüpunkt Ansicht
	private JMenu menuView;
	private JMenuItem archiveItem, cdItem;
	// Menüpunkt Hilfe
	private JMenu menuHelp;
	private JMenuItem helpItem, infoItem;
	
	/**
	 * Used only by showHelp to display the manual.
	 */
	private DocumentViewer viewer = null;
	/**
	 * Target of the print and PDF export actions, which work on the tabs' current selection.
	 */
	private TabbedPane tabbedPane = null;

	final private Logger log = Logger.getLogger(getClass());
	private JMenuItem backupItem;
	
	/**
	 * Statusbar
	 */
	private final StatusBar statusBar;
	
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Konstruktor.
	 * 
	 * @param tabbedPane
	 *            TabbedPane
	 * @param statusBar
	 *            StatusBar
	 */
	public MenuBar(final DocumentViewer docViewer, final TabbedPane tabbedPane,
			final StatusBar statusBar) {
		this.viewer = docViewer;
		this.tabbedPane = tabbedPane;
		this.statusBar = statusBar;
		init();
	}

	/**
	 * MenuBar erstellen
	 * Initialize UI
	 */
	private void init() {

		// Menüpunkt Datei
		menuFile = new JMenu("Datei");
		menuFile.setMnemonic('D');
		// Menüpunkt Ansicht
		menuView = new JMenu("Ansicht");
		menuView.setMnemonic('A');
		// Menüpunkt Hilfe
		menuHelp = new JMenu("Hilfe");
		menuHelp.setMnemonic('H');
		//Datei
		//Archiv durchsuchen
		searchItem = new JMenuItem("Archiv durchsuchen",Definitions.SEARCH_ARCHIVE_ICON);
		// An accelerator fires the same action event as a click, so the isEnabled check in
		// actionPerformed also applies to every shortcut.
		searchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK));
		searchItem.addActionListener(this);
		//Dateien importieren
		pdfImportItem = new JMenuItem("Dateien importieren...",Definitions.IMPORT_ICON);
		pdfImportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK));
		pdfImportItem.addActionListener(this);
		//Einstellungen
		settingsItem = new JMenuItem("Einstellungen...", Definitions.SETTINGS_ICON);
		settingsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK));
		settingsItem.addActionListener(this);
		//ZIP / LVZ Datei(en) importieren
		zipImportItem = new JMenuItem("ZIP / LVZ Datei(en) importieren...", Definitions.ZIP_IMPORT_ICON);
		zipImportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK));
		zipImportItem.addActionListener(this);
		//Drucken
		printItem = new JMenuItem("Drucken...", Definitions.PRINT_ICON);
		printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK));
		printItem.addActionListener(this);
		//Archiv als PDF exportieren
		pdfExportItem = new JMenuItem("Archiv als PDF exportieren...", Definitions.EXPORT_ICON);
		pdfExportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK));
		pdfExportItem.addActionListener(this);
		//Datensicherung
		backupItem = new JMenuItem("Datensicherung...", Definitions.BACKUP_ICON);
		backupItem.addActionListener(this);
		//Beenden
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
		//Ansicht
		archiveItem = new JMenuItem("Zur Archivansicht wechseln", Definitions.VIEW_ARCHIVE_ICON);
		archiveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK));
		archiveItem.addActionListener(this);
		cdItem = new JMenuItem("Zur Import-Ansicht wechseln", Definitions.CD_ICON);
		cdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK));
		cdItem.addActionListener(this);

		menuView.add(archiveItem);
		menuView.add(cdItem);
		//Hilfe
		helpItem = new JMenuItem("Hilfe anzeigen", Definitions.HELP_ICON);
		helpItem.addActionListener(this);
		infoItem = new JMenuItem("Info", Definitions.INFO_ICON);
		infoItem.addActionListener(this);

		menuHelp.add(helpItem);
		menuHelp.addSeparator();
		menuHelp.add(infoItem);

		// Registration comes after all items exist, because viewChanged dereferences them and
		// would fail on a notification that arrived earlier.
		ViewController.getInstance().addViewChangeListener(this);
		this.add(menuFile);
		this.add(menuView);
		this.add(menuHelp);
	}
/** Zeige den Info-Dialog zentriert über dem Hauptfenster an. */
	private void showInfo() {
		// Uses the singleton frame as owner and as the reference for centering.
		JFrame parent = MainFrame.getInstance();
		final InfoDialog dlg = new InfoDialog(parent);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = parent.getSize();
		Point loc = parent.getLocation();

		// Example: a 1000x800 frame at (100,50) and a 400x300 dialog give x = (1000-400)/2+100 =
		// 400 and y = (800-300)/2+50 = 300.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);

		// Because the dialog is modal, setVisible blocks until it closes. pack sets the dialog to
		// its preferred size, the same size the centering used.
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	/** Menüaktionen verarbeiten **/
	public void actionPerformed(final ActionEvent e) {
		// MainFrame disables the bar when the window is deactivated, so events arriving then are
		// dropped entirely.
		if (isEnabled()) {
			Object source = e.getSource();
			// The chain compares the source with each item in turn and stops at the first match; a
			// source that matches no item is ignored.
			if (source.equals(pdfImportItem)) {
				// Uses the same controller entry point as MainFrame's startup index check, with a
				// different flag combination.
				ImportController.getInstance().importFiles(null, false, true,
						true, false);
			} else if (source.equals(zipImportItem)) {
				ImportController.getInstance().importZipFileWithDialog();
			} else if (source.equals(archiveItem)) {
				ViewController.getInstance().setArchiveView(true);
			} else if (source.equals(cdItem)) {
				ViewController.getInstance().setCdView(true);
			} else if (source.equals(searchItem)) {
				ViewController.getInstance().setSeachView(true);
			} else if (source.equals(printItem)) {
				this.tabbedPane.printSelectedPDFs();
			} else if (source.equals(backupItem)) {
				BackupController.getInstance().doBackup();
			} else if (source.equals(pdfExportItem)) {
				this.tabbedPane.exportSelectedPDFs();
			} else if (source.equals(settingsItem)) {
				showSettings();
			} else if (source.equals(infoItem)) {
				showInfo();
			} else if (source.equals(helpItem)) {
				showHelp();
			} else if (source.equals(exitItem)) {
				// Exits directly rather than through MainFrame's closing handler, so the window
				// geometry is not written to Settings on this path.
				System.exit(0);
			}
		}
	}

	/**
	 * Zeige Hilfe Datei "Benutzerhandbuch.pdf" an.
	 */
	private void showHelp() {
		// The file is read off the event dispatch thread so the UI stays responsive while the
		// manual loads.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// A relative path, resolved against the process working directory.
				File helpFile = new File("Benutzerhandbuch.pdf");
				if (helpFile != null) {
					// A missing or unreadable file skips straight to the fallback message at the
					// end of run.
					if (helpFile.exists() && helpFile.canRead()) {
						try {
							// The bytes are read on this background thread; the viewer then gets
							// both the file and its contents.
							final byte[] helpBytes = FileHelper.getBytes(helpFile);
							// The viewer and the dialog are changed on the event dispatch thread.
							SwingUtilities.invokeLater(() -> {
								viewer.showPDF(helpFile, helpBytes);
							
								//Funktion die den Hilfe Dialog anzeigt
								if (!Boolean.valueOf(Settings.getInstance()
										.getProperty("viewer.hideHelp"))) {
									// Boolean.valueOf returns false for a missing setting, so the
									// help dialog appears unless viewer.hideHelp is "true".
									final ViewHelpDialog dial = new ViewHelpDialog();
									dial.setVisible(true);
								}
							});
							// Returning here skips the fallback message once the display has been
							// scheduled.
							return;
						} catch (IOException e) {
							// A read error is logged, then control falls through to the fallback
							// message.
							log.error(helpFile.getAbsolutePath() + e);
						}
					}
				}
				// Fallback: Hilfedatei nicht vorhanden oder nicht lesbar
				SwingUtilities.invokeLater(() -> JOptionPane
						.showMessageDialog(
								MainFrame.getInstance(),
								"Hilfe ist nicht verfügbar.\n\rE-Mail: hilfe@support.example",
								"Hilfe", JOptionPane.INFORMATION_MESSAGE));
			}
		});
		// Low priority and a name make this short-lived loader thread easy to identify and keep it
		// from competing with the UI.
		t.setPriority(Thread.MIN_PRIORITY);
		t.setName("HelpFile Opener");
		t.start();
	}

	/**
	 * Zeige die Einstellungen an.
	 */
	private void showSettings() {
		// The dialog is modal and owned by the main frame, so setVisible blocks until the user
		// closes it.
		final SettingsDialog set = new SettingsDialog(MainFrame.getInstance(),
				"Einstellungen", true);
		set.setVisible(true);
	}

	// observable
	public void viewChanged(final ViewControllerChangeEvent e) {
		// The cast assumes ViewController always fires these events. Both imports and settings
		// follow the import-view flag; archive and search each follow their own flag.
		cdItem.setEnabled(((ViewController) e.getSource()).isCdViewEnabled());
		pdfImportItem.setEnabled(((ViewController) e.getSource())
				.isCdViewEnabled());
		zipImportItem.setEnabled(((ViewController) e.getSource())
				.isCdViewEnabled());
		/* Zugriff auf Einstellungen nur in der Import-Ansicht */
		settingsItem
				.setEnabled(((ViewController) e.getSource()).isCdViewEnabled());
		archiveItem.setEnabled(((ViewController) e.getSource())
				.isArchiveViewEnabled());
		searchItem.setEnabled(((ViewController) e.getSource())
				.isSeachViewEnabled());
	}
}
