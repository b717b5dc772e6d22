/*
 * Hosts the archive, import (CD), archive search and optional ZIP tabs, and keeps the selected and
 * enabled tabs in step with the ViewController singleton. stateChanged reports the user's tab
 * choice to the controller, and viewChanged applies the controller's state back onto the tabs.
 * Leaf selections in a tree open the file in the document viewer, and right clicks open popups
 * whose menu choices come back through actionPerformed. Printing or exporting a folder gathers its
 * files recursively on a SwingWorker, then passes the list to PdfPrinter or PdfExporter.
 */
package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.GUI.popups.RightClickLeafPopup;
import de.garritix.lohnview.GUI.popups.RightClickNodePopup;
import de.garritix.lohnview.GUI.tabs.ArchiveTab;
import de.garritix.lohnview.GUI.tabs.CDTab;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.GUI.tabs.SearchTab;
import de.garritix.lohnview.GUI.tabs.ZIPTab;
import de.garritix.lohnview.GUI.trees.ArchiveTree;
import de.garritix.lohnview.GUI.trees.DocNode;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.ViewController;
import de.garritix.lohnview.events.LohnViewTreeSelectionEvent;
import de.garritix.lohnview.events.TreeSelectionListenerIF;
import de.garritix.lohnview.events.ViewControllerChangeEvent;
import de.garritix.lohnview.events.ViewControllerChangeListenerIF;
import de.garritix.lohnview.io.PdfExporter;
import de.garritix.lohnview.io.PdfPrinter;
import de.garritix.lohnview.io.node_processor.ProcessFileSystemNodesSync;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/***
 * 
 * Tabanzeige für Archiv, Import, Archivsuche und ZIP
 * 
 *
 */
public class TabbedPane extends JTabbedPane implements TreeSelectionListenerIF,
		ViewControllerChangeListenerIF, ActionListener, ChangeListener
{

	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Last file sent to the viewer; selecting the same file again does not reload it.
	 */
	private File actualSelected = null;

	private ArchiveTab archiveTreeTab;
	private CDTab cdTreeTab;
	private SearchTab seachTab;
	private ZIPTab zipTab;
	private final DocumentViewer docViewer;
	private RightClickLeafPopup leafPopup;
	private RightClickNodePopup nodePopup;
	private final StatusBar statusBar;
	/**
	 * extend submits each directory's filtering here and waits on the result, so only one filter
	 * job runs at a time.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Fixed at construction; when false, zipTab stays null and no ZIP tab exists.
	 */
	private final boolean showZipTab;
	
	

	public TabbedPane(DocumentViewer viewer, boolean showZipTab, StatusBar statusBar)
	{		
		this.docViewer = viewer;
		this.showZipTab=showZipTab;
		this.statusBar=statusBar;
		init();
	}

	/***
	 * Initialisiere die Tabs und Popups
	 */
	public void init()
	{
		this.leafPopup = new RightClickLeafPopup();
		leafPopup.addPopupActionListener(this);
		nodePopup = new RightClickNodePopup();
		nodePopup.addPopupActionListener(this);
			
		//Suchframe einfügen
		seachTab = new SearchTab(this.docViewer);
		archiveTreeTab = new ArchiveTab(this, statusBar);
		cdTreeTab = new CDTab(this);
		// Tab positions are not hard-coded anywhere else; every enable or select call looks the
		// tab up with indexOfComponent.
		this.addTab("Archiv", archiveTreeTab);
		this.addTab("Import", cdTreeTab);
		this.addTab("Archiv durchsuchen", seachTab);
		
		if (showZipTab) {
			zipTab = new ZIPTab(this);		
			this.addTab("ZIP", zipTab);
		}
		
		// parseBoolean returns false for a missing value or any text other than "true" in any
		// letter case, so the Import tab is disabled only when the setting is explicitly true;
		// refreshCdTab enables it again.
		if (Boolean.parseBoolean(Settings.getInstance().getProperty("startup.indexCheck")))
		{
			this.setEnabledAt(this.indexOfComponent(cdTreeTab), false);
		} else
		{
			this.setEnabledAt(this.indexOfComponent(cdTreeTab), true);
		}
		// Registered after the tabs are added, so the selection change from the first addTab does
		// not reach stateChanged or the controller during construction.
		this.addChangeListener(this);
		ViewController.getInstance().addViewChangeListener(this);
	}

	/***
	 * Aktualisiere den Archivbaum und die Sucheinstellungen
	 */
	public void refreshTabs()
	{
		log.debug("Refreshing tabs");
		
		archiveTreeTab.refreshTree();

		// Sonderabfrage
		seachTab.initExpertSettingsPanel();
	}

	/***
	 * Aktualisiere den CD-Tab
	 */
	public void refreshCdTab()
	{
		cdTreeTab.refreshTree();
		// Enables the Import tab, which may have been disabled at startup, before selecting it;
		// the selection fires stateChanged, which calls setCdView(true).
		this.setEnabledAt(this.indexOfComponent(cdTreeTab), true);
		this.setSelectedComponent(cdTreeTab);
	}
	
	/***
	 * Listener für selektierte Blätter im Tree
	 */
	@Override
	public void leafSelected(LohnViewTreeSelectionEvent event)
	{
		// Rechtsklick
		if (event.isRightClick() && !this.leafPopup.isVisible())
		{
			// The popup opens only if it is not already showing, and handling continues
			// afterwards, so a right click also displays the clicked file.
			this.leafPopup.show((Component) event.getSource(), event.getPoint().x,
					event.getPoint().y);
		}
		// File.equals compares abstract paths, so a second selection of the same path returns here
		// without reloading.
		if (this.actualSelected != null
				&& this.actualSelected.equals(event.getSelectedFile())) return;

		this.actualSelected = event.getSelectedFile();
		if (this.docViewer != null)
		{
			this.docViewer.showFile(event.getSelectedFile());
		}
	}

	@Override
	public void viewChanged(ViewControllerChangeEvent e)
	{

		// Only the first matching view is selected; if none matches, the current tab stays. The
		// ZIP tab is never selected or enabled here.
		if (((ViewController) e.getSource()).isArchiveView()) {
			this.setSelectedComponent(archiveTreeTab);
		}
		else if (((ViewController) e.getSource()).isCdView()) {
			this.setSelectedComponent(cdTreeTab);
		}
		else if (((ViewController) e.getSource()).isSeachView()) {
			this.setSelectedComponent(seachTab);
		}
		// ggf. tabs aktualisieren
		if (ViewController.getInstance().isRefreshTabs())
		{
			ViewController.getInstance().setRefreshTabs(false);
			refreshTabs();
		}

		// The enabled state of the archive, search and import tabs is copied from the controller
		// on every event.
		this.setEnabledAt(this.indexOfComponent(archiveTreeTab), ((ViewController) e.getSource())
				.isArchiveViewEnabled());

		this.setEnabledAt(this.indexOfComponent(seachTab), ((ViewController) e.getSource())
				.isSeachViewEnabled());
		this.setEnabledAt(this.indexOfComponent(cdTreeTab),
				((ViewController) e.getSource()).isCdViewEnabled());
	}

	/****
	 * ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Dispatches on the menu item's text, so these strings must match the popup labels
		// exactly; any other command is ignored.
		if (event.getActionCommand().equals("Drucken..."))
		{
			this.docViewer.print();
		} else if (event.getActionCommand().equals("Alle Dokumente des Ordners drucken..."))
		{
			printSelectedPDFs();
		} else if (event.getActionCommand().equals("Dokument als PDF exportieren..."))
		{
			this.docViewer.exportPDF();
		} else if (event.getActionCommand().equals("Ordner als PDF exportieren..."))
		{
			this.exportSelectedPDFs();
		}
	}

	/**
	 * Lists the directory's direct children, filters them on the executor and waits for the
	 * result. Returned directories are processed recursively and returned files are appended,
	 * depth first. For example, root holding a.pdf and sub/b.pdf yields [a.pdf, b.pdf], in the
	 * order the filter returns them. A failure is logged and skips only that subtree; files
	 * already collected stay.
	 */
	private void extend(File file, List<File> sourceFiles, FilterOption filter) {
		
		try {
			File[] pnList= file.listFiles();
			
			ProcessFileSystemNodesSync pfsns = new ProcessFileSystemNodesSync(pnList, filter);
			
			Future<List<File>> submitresult = this.executorService.submit(pfsns);
			List<File> exportFiles=submitresult.get();
			if (exportFiles != null) {
				for (File exportFile : exportFiles) {
					if (exportFile.isDirectory()) {
						extend(exportFile, sourceFiles, filter);
					}
					else 
						sourceFiles.add(exportFile);
				}
			}
			
			
		} catch (InterruptedException | ExecutionException e) {
			this.log.error(e);
		}
		
	}

	/****
	 * Methode, welche alle Dokumente des Ordner, welche als Unterknoten im
	 * Archiv vorhanden sind, zusammensucht, in PDF-Dokumente umwandelt und
	 * zusammen exportiert.
	 * 
	 */
	public void exportSelectedPDFs()
	{
		// Filled and read on the worker thread only.
		final List<File> sourceFiles = new ArrayList<File>();

		final File root;
		Object selectedArchiveComponent = getSelectedArchiveComponent();

		// The root is the selected DocNode's file. If the selection is anything else, the
		// Lohnpaket directory under the dir.archive setting is used.
		if (selectedArchiveComponent instanceof DocNode)
		{
			DocNode selectedNode = (DocNode)selectedArchiveComponent;

			// Placeholder entry for an empty folder; nothing is exported.
			if (selectedNode.toString().equals("... keine Dokumente vorhanden")) return;

			root = selectedNode.getDocOrDirFile();

		} else
		{
			root = new File(Settings.getInstance().getProperty("dir.archive") + File.separator
					+ "Lohnpaket");
		}

		// Read on the event thread before the worker starts, so the background work uses this
		// fixed filter.
		final FilterOption filter = getSelectedFilter();

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>()
		{
			
			@Override
			protected Boolean doInBackground() throws Exception
			{
				// doInBackground runs off the event thread, so status bar changes are posted to
				// it.
				SwingUtilities.invokeLater(() -> TabbedPane.this.statusBar.setProgressBarStatus(true));
				
				if (root.isDirectory()) {
					extend(root, sourceFiles, filter);				
				}
				else {
					// A single selected document is exported on its own.
					sourceFiles.add(root);
				}
				
				// The progress indicator is switched off once collection ends, before the export
				// dialog opens.
				SwingUtilities.invokeLater(() -> TabbedPane.this.statusBar.setProgressBarStatus(false));
				
				return PdfExporter.getInstance().exportPdfListWithDialog(sourceFiles);
					
			}
		};
		worker.execute();
	}
	
	
	/****
	 * Methode, welche alle Dokumente des Ordner, welche als Unterknoten im
	 * Archiv vorhanden sind, zusammensucht, in PDF-Dokumente umwandelt und zusammen
	 * druckt.
	 * 
	 */
	public void printSelectedPDFs()
	{
		// Chooses the root and filter exactly as exportSelectedPDFs does; only the final hand-off
		// differs.
		final List<File> sourceFiles = new ArrayList<File>();

		final File root;
		Object selectedArchiveComponent = getSelectedArchiveComponent();

		
		if (selectedArchiveComponent instanceof DocNode)
		{
			DocNode selectedNode = (DocNode)selectedArchiveComponent;

			if (selectedNode.toString().equals("... keine Dokumente vorhanden")) return;

			root = selectedNode.getDocOrDirFile();

		} else
		{
			root = new File(Settings.getInstance().getProperty("dir.archive") + File.separator
					+ "Lohnpaket");
		}

		final FilterOption filter = getSelectedFilter();

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>()
		{
			protected Boolean doInBackground() throws Exception
			{
				// Becomes false only when printing throws; errors during collection are logged
				// inside extend and leave it true.
				boolean result = true;
				
				SwingUtilities.invokeLater(() -> TabbedPane.this.statusBar.setProgressBarStatus(true));
				
				if (root.isDirectory()) {
					extend(root, sourceFiles, filter);				
				}
				else {
					sourceFiles.add(root);
				}
				
				try
				{
					SwingUtilities.invokeLater(() -> TabbedPane.this.statusBar.setProgressBarStatus(false));
					// The printer receives the status bar itself and may report its own progress
					// there.
					PdfPrinter.getInstance().printPdfListWithDialog(sourceFiles, statusBar);
				} catch (Exception e)
				{
					log.error("Fehler beim Drucken", e);
					result = false;
				}
				return result;
			}
		};
		worker.execute();
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Selecting the ZIP tab changes nothing in the controller.
		if (this.getSelectedComponent().equals(this.archiveTreeTab))
		{
			ViewController.getInstance().setArchiveView(true);
		} else if (this.getSelectedComponent().equals(this.cdTreeTab))
		{
			ViewController.getInstance().setCdView(true);
			// The import tab's combo box is filled on its first display rather than at
			// construction.
			if (cdTreeTab.isFirstShow()) {
				cdTreeTab.initComboBox();
			}
		} 
		else if (this.getSelectedComponent().equals(this.seachTab))
		{
			ViewController.getInstance().setSeachView(true);
		}
	}

	@Override
	public void nodeSelected(LohnViewTreeSelectionEvent event)
	{
		// Rechtsklick
		if (event.isRightClick() && event.getSource() instanceof ArchiveTree)
		{
			if (!this.nodePopup.isVisible())
			{
				this.nodePopup.show((Component) event.getSource(), event.getPoint().x,
						event.getPoint().y);
			}
		}
	}
	
	/**
	 * Supplies the root for folder printing and export.
	 */
	public Object getSelectedArchiveComponent() {
		return this.archiveTreeTab.getSelectedComponent();
	}
	
	public FilterOption getSelectedFilter()
	{
		return this.archiveTreeTab.getSelectedFilter();
	}
	
	public JTree getTree() {
		return this.archiveTreeTab.getTree();
	}

	public CDTab getCdTab() {
		return cdTreeTab;
	}
	
	public StatusBar getStatusBar() {
		return this.statusBar;
	}
}
