/*
 * Holds the archive, CD and search tabs, plus a ZIP tab when requested, and turns tree clicks from
 * those tabs into document display and right-click menus. Left or right clicks on files open the
 * file in the document viewer, and right clicks open a file or folder popup whose menu commands
 * come back to actionPerformed for printing or PDF export. Tab selection is kept in step with the
 * ViewController singleton both ways: stateChanged reports the chosen tab to it, and viewChanged
 * selects and enables tabs from its flags. Folder actions always work on the node selected in the
 * archive tab.
 */
package de.garritix.lohnview.GUI.components;

import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.GUI.popups.RightClickLeafPopup;
import de.garritix.lohnview.GUI.popups.RightClickNodePopup;
import de.garritix.lohnview.GUI.tabs.ArchiveTab;
import de.garritix.lohnview.GUI.tabs.CDTab;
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

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

/**
 * Die TabbedPane enthält die Tabs für verschiedene Datenarten
 * und die RightClickNodePopups.
 */
public class TabbedPane extends JTabbedPane
implements TreeSelectionListenerIF, ViewControllerChangeListenerIF,
ActionListener, ChangeListener
{

    /* Logger */
    private final Logger log = Logger.getLogger(getClass());

    /* Aktuell ausgewähltes File */
    private File actualSelected = null;

    /* ArchiveTreeTab-Panel */
    private ArchiveTab archiveTreeTab;

    /* Such-Panel */
    private SearchTab seachTab;

    /* ZIP-Panel */
    private ZIPTab zipTab;

    /* CDTreeTab-Panel */
    private CDTab cdTreeTab;

    /* Anzuzeigender DocViewer */
    private final DocumentViewer docViewer;

    /* Rechts-Klick Popup */
    private RightClickLeafPopup leafPopup;

    /* Rechts-Klick Popup */
    private RightClickNodePopup nodePopup;

    /**
     * Read only while init builds the tabs; when false, zipTab stays null and no ZIP tab exists.
     */
    private final boolean showZipTab;

    /**
     * Standard-Konstruktor<br>
     * <br>
     * @param viewer -
     * Der DocViewer, auf dem die entsprechenden Datei per Klick im Tree
     * gezeigt werden soll.
     */
    public TabbedPane(final DocumentViewer viewer, final boolean showZipTab)
    {
        // Both fields are set before init runs, because init passes docViewer to the search tab
        // and reads showZipTab.
        this.docViewer = viewer;
        this.showZipTab = showZipTab;
        init();
    }

    /**
     * Initialisiert Komponenten
     */
    public void init()
    {
        // Popup der Leaf initialisieren
        leafPopup = new RightClickLeafPopup();
        // The popup reports its menu commands to actionPerformed, which tells them apart by their
        // text.
        leafPopup.addPopupActionListener(this);

        // Popup der Nodes initialisieren
        nodePopup = new RightClickNodePopup();
        nodePopup.addPopupActionListener(this);

        // The search tab talks to the viewer directly, while the archive, CD and ZIP tabs receive
        // this pane.
        seachTab = new SearchTab(docViewer);
        archiveTreeTab = new ArchiveTab(this);
        cdTreeTab = new CDTab(this);

        // Tab positions follow this order; later code finds tabs with indexOfComponent rather than
        // fixed indices, so the order can change without breaking them.
        addTab("Archiv", archiveTreeTab);
        addTab("CD", cdTreeTab);
        addTab("Archiv durchsuchen", seachTab);
        if(showZipTab)
        {
            zipTab = new ZIPTab(this);
            addTab("ZIP", zipTab);
        }

        // A missing or non-true startup.indexCheck parses as false, which leaves the CD tab
        // enabled; when true, the tab stays disabled until refreshCdTab enables it.
        if(Boolean.parseBoolean(
                Settings.getInstance().getProperty("startup.indexCheck")))
        {
            setEnabledAt(indexOfComponent(cdTreeTab), false);
        }
        else
        {
            setEnabledAt(indexOfComponent(cdTreeTab), true);
        }

        // Registered after all tabs are added, so the selection change from adding the first tab
        // does not reach stateChanged during construction.
        addChangeListener(this);

        // From here on the ViewController drives viewChanged, which selects and enables the tabs.
        ViewController.getInstance().addViewChangeListener(this);

    }

    /**
     * Aktualisiert die Tabs
     */
    public void refreshTabs()
    {
        log.debug("Refreshing tabs");
        archiveTreeTab.refreshTree();

        // The search tab's expert settings panel is rebuilt together with the archive tree.
        seachTab.initExpertSettingsPanel();
    }

    /**
     * Aktualisiert den CD Tab
     */
    public void refreshCdTab()
    {
        cdTreeTab.refreshTree();
        // Enabling comes before selecting, because a disabled tab should not be selected; the
        // selection then fires stateChanged, which sets the CD view and fills the combo box on
        // first show.
        setEnabledAt(indexOfComponent(cdTreeTab), true);
        setSelectedComponent(cdTreeTab);
    }

    /**
     * Zeigt die ausgewählte Datei im Doc-Viewer an und öffnet bei
     * Rechtsklick das Popup
     * <br><br>
     * {@inheritDoc}
     */
    @Override
    public void leafSelected(final LohnViewTreeSelectionEvent event)
    {
        // Rechtsklickmenü für Datei
        if (event.isRightClick() && !leafPopup.isVisible())
        {
            // The coordinates are relative to the clicked tree, since the event source is used as
            // the popup's invoker.
            leafPopup.show((Component) event.getSource(), event.getPoint().x,
                    event.getPoint().y);
        }

        // Reselecting the file already shown returns here, so the viewer does not reload it; the
        // popup check above runs first, so a right click on the current file still opens the menu.
        if (actualSelected != null && actualSelected
                .equals(event.getSelectedFile()))
        {
            return;
        }

        actualSelected = event.getSelectedFile();

        // The viewer may be null; the file is still remembered so repeated clicks stay ignored.
        if (null != docViewer)
        {
            docViewer.showFile(event.getSelectedFile());
        }
    }

    /**
     * Setzt den anzuzeigenden Tab anhand von auf der ViewController
     * gesetzten Boolean vars
     * <br><br>
     * {@inheritDoc}
     */
    @Override
    public void viewChanged(final ViewControllerChangeEvent e)
    {
        // Archive wins over CD and CD over search when several flags are set; if none is set the
        // current tab stays selected.
        if (((ViewController) e.getSource()).isArchiveView())
        {
            setSelectedComponent(archiveTreeTab);

        }
        else if (((ViewController) e.getSource()).isCdView())
        {
            setSelectedComponent(cdTreeTab);

        }
        else if (((ViewController) e.getSource()).isSeachView())
        {
            setSelectedComponent(seachTab);
        }

        // The flag is cleared before refreshing, so each request triggers one refresh.
        if (ViewController.getInstance().isRefreshTabs())
        {
            ViewController.getInstance().setRefreshTabs(false);
            refreshTabs();
        }

        // Enabled states are applied after the selection on every event; the ZIP tab is never
        // touched here.
        setEnabledAt(indexOfComponent(archiveTreeTab),
                ((ViewController) e.getSource()).isArchiveViewEnabled());
        setEnabledAt(indexOfComponent(seachTab),
                ((ViewController) e.getSource()).isSeachViewEnabled());
        setEnabledAt(indexOfComponent(cdTreeTab),
                ((ViewController) e.getSource()).isCdViewEnabled());
    }

    /**
     * Wird von den Rechts-Klick Buttons ausgelöst<br>
     * Druckt oder exportiert das Dokument bzw. den Ordner<br>
     * <br>
     * @see java.awt.event.ActionListener#actionPerformed
     *         (java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event)
    {
        // Einfache Dokument Aktionen
        if (event.getActionCommand().equals("Drucken..."))
        {
            // Commands other than the four labels fall through and do nothing; the labels must
            // match the popup items exactly.
            docViewer.print();
        }
        else if (event.getActionCommand()
                .equals("Alle Dokumente des Ordners drucken..."))
        {
            printFolder();
        }
        else if (event.getActionCommand()
                .equals("Dokument als PDF exportieren..."))
        {
            docViewer.exportPDF();
        }
        else if (event.getActionCommand()
                .equals("Ordner als PDF exportieren..."))
        {
            exportFolder();
        }
    }

    /**
     * Sammelt rekursiv alle darunterliegenden Files und übergibt diese dem
     * zuständigen Modul
     */
    private void printFolder()
    {
        // Only a DocNode selection is handled; any other selection leaves the menu command without
        // effect.
        Object selectedArchiveComponent = getSelectedArchiveComponent();
        List<File> sourceFiles = new ArrayList<File>();

        if (selectedArchiveComponent instanceof DocNode)
        {
            final DocNode selectedNode = (DocNode) selectedArchiveComponent;

            // Every element is cast to DocNode, so a tree holding other node types would throw
            // ClassCastException here.
            final Enumeration<TreeNode> depthFirstEnumeration = selectedNode
                    .depthFirstEnumeration();

            while (depthFirstEnumeration.hasMoreElements())
            {
                final DocNode tmp = (DocNode) depthFirstEnumeration
                        .nextElement();

                // Nodes without a file, such as plain folders, are skipped; an empty list is still
                // handed to the printer.
                if (tmp != null && tmp.getFile() != null)
                {
                    sourceFiles.add(tmp.getFile());
                }
            }

            // Dokumente übergeben
            PdfPrinter.getInstance().printPdfListWithDialog(sourceFiles);
        }
    }

    /**
     * Sammelt rekursiv alle darunterliegenden Files und exportiert diese
     */
    private void exportFolder()
    {
        // Same collection as printFolder, but the files go to the PDF exporter instead of the
        // printer.
        final Object selectedArchiveComponent = getSelectedArchiveComponent();
        final List<File> sourceFiles = new ArrayList<>();

        if (selectedArchiveComponent instanceof DocNode)
        {
            final DocNode selectedNode = (DocNode) selectedArchiveComponent;

            final Enumeration<TreeNode> depthFirstEnumeration = selectedNode
                    .depthFirstEnumeration();

            while (depthFirstEnumeration.hasMoreElements())
            {
                final DocNode tmp = (DocNode) depthFirstEnumeration
                        .nextElement();

                if (tmp != null && tmp.getFile() != null)
                {
                    sourceFiles.add(tmp.getFile());
                }
            }

            // Dokumente übergeben
            PdfExporter.getInstance().exportPdfListWithDialog(sourceFiles);
        }
    }

    /**
     * Setzt View Boolean der ViewController auf true, wenn der entsprechende
     * Tab selektiert wurde<br>
     */
    @Override
    public void stateChanged(final ChangeEvent e)
    {
        // Selecting the ZIP tab matches no branch, so the ViewController is not informed.
        if (getSelectedComponent().equals(archiveTreeTab))
        {
            ViewController.getInstance().setArchiveView(true);
        }
        else if (getSelectedComponent().equals(cdTreeTab))
        {
            ViewController.getInstance().setCdView(true);
            // The CD combo box is filled lazily, on the first time the tab is shown.
            if (cdTreeTab.isFirstShow())
            {
                cdTreeTab.initComboBox();
            }
        }
        else if (getSelectedComponent().equals(seachTab))
        {
            ViewController.getInstance().setSeachView(true);
        }
    }

    /**
     * Wird aufgerufen, wenn ein Knoten ausgewählt wurde.
     * Öffnet bei Rechtsklick im ArchiveTree das Popup für Ordner.
     * {@inheritDoc}
     */
    @Override
    public void nodeSelected(final LohnViewTreeSelectionEvent event)
    {
        // Rechtsklickmenü für Treepath
        if (event.isRightClick() && event.getSource() instanceof ArchiveTree
                && !nodePopup.isVisible())
        {
            // Only right clicks in the archive tree open the folder popup, since print and export
            // read their folder from the archive tab.
            nodePopup.show((Component) event.getSource(), event.getPoint().x,
                    event.getPoint().y);
        }
    }

    /**
     * Returns the archive tab's selection even when another tab is showing.
     */
    public Object getSelectedArchiveComponent()
    {
        return archiveTreeTab.getSelectedComponent();
    }

}
