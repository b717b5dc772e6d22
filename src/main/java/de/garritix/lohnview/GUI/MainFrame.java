/*
 * Builds the application's single main window and reacts to its window events. getInstance creates
 * the frame lazily, and init lays out a split pane with the tabs on the left and the document
 * viewer on the right, the status bar at the bottom and the menu bar on top. One DocumentViewer
 * and one StatusBar are shared by the tabs and the menu bar, and init also hands the status bar to
 * the exporter and backup singletons. The static showZipTab flag must be set before the first
 * getInstance call, because init reads it once to build the tabs. On opening, processWindowEvent
 * wires up the import controller; on closing, it writes the window geometry to Settings and exits.
 */
package de.garritix.lohnview.GUI;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.components.MenuBar;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.components.TabbedPane;
import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.BackupController;
import de.garritix.lohnview.io.PdfExporter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Hauptfenster von Lohnview Hauptframe der Anwendung.
 * 
 */
public class MainFrame extends JFrame {


	private JPanel contentPane;
	private MenuBar menuBar;
	/**
	 * Assigned only by getInstance, so at most one frame exists per process.
	 */
	private static MainFrame instance = null;
	private JSplitPane splitPane;
	private StatusBar statusBar;
	private DocumentViewer docViewer;
	private TabbedPane tabbedPane;
	JTextField jtextField;
	/**
	 * Read only once, by init, when the tabbed pane is built; changing it later does not alter
	 * tabs that already exist.
	 */
	private static boolean showZipTab = false;

	final private Logger log = Logger.getLogger(getClass());


	/**
	 * Konstruktor.
	 */
	private MainFrame() {
		// Makes sure window events reach processWindowEvent without any WindowListener being
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Any exception from init is only printed, for example a missing or non-numeric frame
			// size setting; the constructor still returns a frame that may be only partly built.
			init();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Singleton.
	 * 
	 * @return instance
	 */
	public static synchronized MainFrame getInstance() {
		// The method is synchronized so that two threads making the first call at once still
		// create only one frame.
		if (instance == null) {
			instance = new MainFrame();
		}
		return instance;
	}

	/**
	 * Erstelle Layout des Hauptfensters.
	 */
	private void init() {		
		// Created first because the tabbed pane and the menu bar both receive this same viewer.
		docViewer = new DocumentViewer();
		// Popups become heavyweight windows, so menus can draw over heavyweight components inside
		// the frame.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		statusBar = new StatusBar();
		// The same StatusBar goes to the tabs, the menu bar and the exporters, so progress from
		// any of them shows in one footer.
		tabbedPane = new TabbedPane(docViewer, isShowZipTab(), statusBar);
		
		splitPane = new JSplitPane();
		splitPane.setDoubleBuffered(true);
		/**
		 * Rechtes Fenster DocumentViewer
		 */
		splitPane.add(docViewer, JSplitPane.RIGHT);
		/**
		 * Linkes Fenster TabbedPane
		 */
		splitPane.add(tabbedPane, JSplitPane.LEFT);
		splitPane.setOneTouchExpandable(true);
		// The cast works because a JFrame's default content pane is a JPanel.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);

		menuBar = new MenuBar(docViewer, tabbedPane, statusBar);
		this.setJMenuBar(menuBar);

		// set size
		int h = Integer.parseInt(Settings.getInstance().getProperty("frame.height"));
		// Integer.parseInt throws NumberFormatException when the property is absent or not a
		// number; the constructor catches it, and layout stops at this point.
		int w = Integer.parseInt(Settings.getInstance().getProperty("frame.width"));
		setSize(new Dimension(w, h));
		this.setTitle("Lohnview " + Definitions.VERSION);
		this.setIconImage(Definitions.LD_ICON.getImage());
		// The tabs get a third of the frame width, so a 1200-pixel frame gives 400. The height is
		// the tabbed pane's current height, which is 0 before the first layout.
		Dimension dim = new Dimension(getWidth() / 3, tabbedPane.getHeight());
		tabbedPane.setPreferredSize(dim);
		getContentPane().setFocusCycleRoot(true);
		// These singletons live outside the frame, so they get their status bar and parent window
		// only here.
		PdfExporter.getInstance().setStatusBar(statusBar);
		PdfExporter.getInstance().setMainFrame(this);
		BackupController.getInstance().setStatusBar(statusBar);
	}

	/**
	 * Spezielle Behandlung von Fensterereignissen.
	 */
	protected void processWindowEvent(final WindowEvent e) {
		// Size and position are saved only when the window is not maximized, so the last normal
		// geometry is kept. The extended state is always saved, and then System.exit ends the
		// process before super is reached.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (getExtendedState() != Frame.MAXIMIZED_BOTH) {
				Settings.getInstance().setProperty("frame.height",	String.valueOf(getHeight()));
				Settings.getInstance().setProperty("frame.width", String.valueOf(getWidth()));
				Settings.getInstance().setProperty("frame.x", String.valueOf(getLocation().x));
				Settings.getInstance().setProperty("frame.y", String.valueOf(getLocation().y));
			}
			Settings.getInstance().setProperty("frame.max",	String.valueOf(getExtendedState()));
			System.exit(0);
		} 
		/**
		 * Fenster geöffnet: Importversuch
		 */
		else if (e.getID() == WindowEvent.WINDOW_OPENED) {
			// The first call makes sure the controller exists before it is given the frame and the
			// status bar.
			ImportController.getInstance();
			ImportController.getInstance().setMainFrame(this);
			ImportController.getInstance().setStbar(statusBar);
			
			if (Boolean.parseBoolean(Settings.getInstance().getProperty(
					"startup.indexCheck"))) {
				// parseBoolean yields false for a missing setting, so the background check runs
				// only when startup.indexCheck is "true".
				log.info("Starting Background Index Check");
				/**
				 * Indexprüfung im Hintergrund beim Programmstart
				 */
				ImportController.getInstance().importFiles(null, true, true,
						false, false);
			} else {
				log.info("Skipping startup Index Check");
			}
		} 
		/**
		 * Fenster deaktiviert
		 */
		else if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
			/**
			 * Obere Menuleiste inaktiv
			 */
			menuBar.setEnabled(false);
		} 
		/**
		 * Fenster aktiviert
		 */
		else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			// MenuBar.actionPerformed checks isEnabled. Because the bar is disabled on
			// deactivation and re-enabled here, clicks and accelerators are ignored while the
			// window is inactive.
			menuBar.setEnabled(true);
			}
		// Every event except closing falls through to super, so the standard JFrame handling and
		// any registered listeners still run.
		super.processWindowEvent(e);
	}

	/**
	 * Aktualisiere den CD-Tab.
	 */
	public void refreshCdTab() {
		// Guards against calls made before init has created the tabs, or after init stopped early.
		if (this.tabbedPane != null) {
			this.tabbedPane.refreshCdTab();
		}
	}

	public static boolean isShowZipTab() {
		return showZipTab;
	}

	public static void setShowZipTab(boolean showZipTab) {
		MainFrame.showZipTab = showZipTab;
	}

	public TabbedPane getTabbedPane() {
		return this.tabbedPane;
	}

}
