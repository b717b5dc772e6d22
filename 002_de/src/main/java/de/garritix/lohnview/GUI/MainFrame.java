/*
 * Builds the application's single main window: a split pane with a tabbed pane on the left and the
 * document viewer on the right, a status bar at the bottom, and a menu bar wired to that same
 * viewer and tabbed pane. getInstance creates the frame lazily, and the constructor runs init,
 * which also hands the status bar to the PDF exporter and backup controller. processWindowEvent
 * saves size and position on closing, connects the import controller once the window opens, and
 * toggles the menu bar with activation. The static zip-tab flag is read only inside init, so
 * setShowZipTab must run before the first getInstance call to have any effect.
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
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class MainFrame extends JFrame {

	private JPanel contentPane;
	private MenuBar menuBar;
	/**
	 * Holds the one frame, created on the first getInstance call.
	 */
	private static MainFrame instance = null;
	private JSplitPane splitPane;
	private StatusBar statusBar;
	private DocumentViewer docViewer;
	private TabbedPane tabbedPane;
	JTextField jtextField;
	private static boolean showZipTab = false; 

	private final Logger log = Logger.getLogger(this.getClass());
	
	private MainFrame() {
		super();
		// Makes sure window events reach the processWindowEvent override below.
		enableEvents(
				AWTEvent.WINDOW_EVENT_MASK );
		try {
			init();
		}
		catch(Exception e) {
			// A failure in init, such as a missing frame size setting, is only printed;
			// getInstance still returns the frame, possibly partly built.
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot create two frames.
	 */
	public static synchronized MainFrame getInstance() {
		if ( instance == null )
			instance = new MainFrame();
		return instance;
	}
	
	private void init() {
		docViewer = new DocumentViewer();
		// Makes popups heavyweight windows, so menus stay on top of any heavyweight AWT content in
		// the frame.
		JPopupMenu.setDefaultLightWeightPopupEnabled( false );
		tabbedPane = new TabbedPane( docViewer, isShowZipTab() );			
		statusBar = new StatusBar();
		
		splitPane = new JSplitPane();
		splitPane.setDoubleBuffered(true);
		splitPane.add(docViewer, JSplitPane.RIGHT);
		splitPane.add(tabbedPane, JSplitPane.LEFT);		
		splitPane.setOneTouchExpandable(true);
	
		contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
	
		menuBar = new MenuBar(docViewer, tabbedPane);
		setJMenuBar( menuBar );
		
		// Both settings must hold integer strings; a missing value makes parseInt throw, which the
		// constructor catches and prints.
		int h = Integer.parseInt(Settings.getInstance().getProperty("frame.height"));
		int w = Integer.parseInt(Settings.getInstance().getProperty("frame.width"));
		setSize(new Dimension(w,h));
		setTitle("Lohnview "+Definitions.VERSION);
		setIconImage(Definitions.LD_ICON.getImage());
		// The left pane gets a third of the frame width, for example 300 pixels for a 900-pixel
		// frame.
		Dimension dim = new Dimension(getWidth()/3, tabbedPane.getHeight());
		tabbedPane.setPreferredSize(dim);
	
	
		getContentPane().setFocusCycleRoot(true );
	
		PdfExporter.getInstance().setStatusBar(statusBar);
		PdfExporter.getInstance().setMainFrame(this);
		BackupController.getInstance().setStatusBar(statusBar);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	protected void processWindowEvent(WindowEvent event) {
		if(event.getID() == WindowEvent.WINDOW_CLOSING) {
			// Size and position are saved only when the frame is not maximized, so the last normal
			// size survives instead of the full-screen size.
			if (this.getExtendedState() != MainFrame.MAXIMIZED_BOTH) {
				Settings.getInstance().setProperty("frame.height", String.valueOf(this.getHeight()));
				Settings.getInstance().setProperty("frame.width", String.valueOf(this.getWidth()));

				// getX returns a double, so the stored value looks like "120.0".
				Settings.getInstance().setProperty("frame.x", String.valueOf(this.getLocation().getX()));
				Settings.getInstance().setProperty("frame.y", String.valueOf(this.getLocation().getY()));
			}
			Settings.getInstance().setProperty("frame.max", String.valueOf(this.getExtendedState()));
			
			// Exits at once, so super.processWindowEvent is not reached for the closing event.
			System.exit(0);
		}
		else if(event.getID() == WindowEvent.WINDOW_OPENED) {
			// The import controller gets the frame and status bar only after the window is shown.
			ImportController.getInstance();
			ImportController.getInstance().setMainFrame(this);
			
			ImportController.getInstance().setStbar(statusBar);
			// Any value other than "true" (ignoring case), including a missing one, skips the
			// check.
			if (Boolean.parseBoolean(Settings.getInstance().getProperty("startup.indexCheck"))) {
				log.info("Starting Background Index Check");
				ImportController.getInstance().importFiles(null, true, true, 
					false, false);
			} else {
				log.info("Skipping startup Index Check");
			}	
		}
		else if (event.getID() == WindowEvent.WINDOW_DEACTIVATED){
			// While the frame is inactive the menu bar is disabled, and MenuBar.actionPerformed
			// then ignores every action.
			this.menuBar.setEnabled(false);
		}
		else if (event.getID() == WindowEvent.WINDOW_ACTIVATED){
			this.menuBar.setEnabled(true);
		}
		super.processWindowEvent(event);
	}

	
	/**
	 * Refreshes the contents of the CD Tab.
	 */
	public void refreshCdTab() {
		// Guards against a tabbed pane that was never created because init failed.
		if (tabbedPane != null) {
			tabbedPane.refreshCdTab();
		}
	}

	
	public static boolean isShowZipTab() {
		return MainFrame.showZipTab;
	}

	public static void setShowZipTab(boolean showZipTab) {
		MainFrame.showZipTab = showZipTab;
	}
	
	
}
