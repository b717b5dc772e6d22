/*
 * Shows the drives and archive folders the user can import from, with either a tree of the
 * selected drive's contents or a button that loads a preview. initComboBox searches for drives on
 * a background thread and then updates the panel on the event dispatch thread. refreshTree
 * likewise hands the tree refresh to the event dispatch thread. actionPerformed handles the combo
 * box and the three buttons, and initUsbStickListener adds and removes combo box entries as sticks
 * come and go. The panel's CENTER holds either the tree or the preview panel, swapped by these
 * paths; the constructor places neither there.
 */
package de.garritix.lohnview.GUI.tabs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.InformationDialog;
import de.garritix.lohnview.GUI.trees.CDTree;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.events.TreeSelectionListenerIF;
import de.garritix.lohnview.io.CDRom;
import de.garritix.lohnview.io.FileChooser;
import de.garritix.lohnview.tools.IUsbStickChangedListener;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.lohnview.tools.UsbDetector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileSystemView;

import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

/**
 * CDTab is an array of GUI-Components to search for and display content from
 * CD-ROMs and USB sticks.
 */
public class CDTab extends JPanel implements ActionListener {
    /**
     * Alias of this panel for the anonymous classes below, where this would name the inner class
     * instead.
     */
    private final CDTab cdtab = this;
    private JButton addToArchive;
    private JButton refresh;
    private JButton vorschauLadenButton;
    private javax.swing.JComboBox<CDRom> comboBox = null;
    private JButton chooseCdPath;
    private JPanel controlPanel;
    private JPanel drivePanel;
    private JPanel buttonPanel;
    private JPanel iconPanel;
    private JLabel cdIcon = null;
    /**
     * Selection listener passed in by the caller; init attaches it to the tree, so it receives the
     * tree's selection events.
     */
    private final TreeSelectionListenerIF tsl;
    private CDTree tree = null;
    private final Logger log = Logger.getLogger(getClass());
    /**
     * Starts true and becomes false once the combo box fill has run on the event dispatch thread.
     */
    private boolean firstShow = true;
    /**
     * Holds only the preview button; it is shown in CENTER instead of the tree for USB sticks and
     * archive files.
     */
    private JPanel vorschauLadenPanel;

    /**
     * Konstruktor der CDTab mit der obligatorischen Angabe des
     * Listeners für den Tree.
     *
     * @param tsl - wird obligatorisch benötigt
     */
    public CDTab(TreeSelectionListenerIF tsl) {
        this.tsl = tsl;
        init();
    }

    /**
     * Builds the control area at the top: a label, a drive row of combo box and chooser button,
     * and the icon next to the add and refresh buttons. The tree and the preview panel are created
     * but not added yet, and the preview button gets its listener only in initComboBox. The add
     * button starts disabled until a usable drive is selected.
     */
    private void init() {
        this.controlPanel = new JPanel(new VerticalFlowLayout());

        this.drivePanel = new JPanel(new BorderLayout(2, 0));

        this.buttonPanel = new JPanel(new FlowLayout());
        this.iconPanel = new JPanel(new BorderLayout());

        this.cdIcon = new JLabel("");
        this.cdIcon.setIcon(Definitions.CDTAB_ICON);

        this.comboBox = new JComboBox<>();
        this.comboBox.addActionListener(this);

        this.addToArchive = new JButton("Zum Archiv hinzufügen");
        this.addToArchive.addActionListener(this);
        this.addToArchive.setEnabled(false);

        this.refresh = new JButton("Aktualisieren");
        this.refresh.addActionListener(this);

        this.buttonPanel.add(this.addToArchive);
        this.buttonPanel.add(this.refresh);

        this.vorschauLadenButton = new JButton("Vorschau laden");

        this.iconPanel.add(this.cdIcon, "West");
        this.iconPanel.add(this.buttonPanel, "Center");

        this.chooseCdPath = new JButton("wählen...");
        this.chooseCdPath.addActionListener(this);

        this.drivePanel.add(this.comboBox, "Center");
        this.drivePanel.add(this.chooseCdPath, "East");

        this.controlPanel.add(new JLabel("Laufwerke:"));
        this.controlPanel.add(this.drivePanel);
        this.controlPanel.add(this.iconPanel);
        this.controlPanel.setBorder(new EtchedBorder());

        // Created with a null path; the path is set later from the combo box selection.
        this.tree = new CDTree(null);
        this.tree.addTreeSelectionListener(this.tsl);

        this.setLayout(new BorderLayout());
        this.add(this.controlPanel, "North");

        this.vorschauLadenPanel = new JPanel(new VerticalFlowLayout());
        this.vorschauLadenPanel.add(this.vorschauLadenButton);
    }

    /**
     * Combines the detected drives with the folder stored under dir.cdrom and returns them as a
     * Vector, which is empty when nothing is found.
     */
    private Vector<CDRom> getCDRoms() {
        List<CDRom> cdRoms = IoUtils.getCDROMs();

        String cdDir = Settings.getInstance().getProperty("dir.cdrom");

        // An empty setting adds nothing. The path comparison is exact, so a path that differs only
        // in a trailing separator counts as a new entry.
        if (!cdDir.equals("")) {
            boolean allreadyExist = false;

            for (CDRom rom : cdRoms) {
                if (rom.getPath().equals(cdDir)) {
                    allreadyExist = true;

                    break;
                }
            }

            if (!allreadyExist)
                cdRoms.add(new CDRom(cdDir));
        }

        Vector<CDRom> vec = new Vector<>();

        if ((cdRoms != null) && (cdRoms.size() > 0)) {
            vec.addAll(cdRoms);
        }

        return vec;
    }

    /**
     * Aktualisiert den Tree mit dem gewaehlten Laufwerk in einem eigenen Thread.
     */
    public void refreshTree() {
        // The thread only posts the work to the event dispatch thread, so the tree is refreshed
        // there while the animated icon is shown.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The tree and the icon are changed on the event dispatch thread.
                SwingUtilities.invokeLater(() -> {
                    cdIcon.setIcon(Definitions.CDTAB_ANIM);

                    CDRom f = (CDRom) comboBox.getSelectedItem();

                    if (f != null) {
                        String str = f.getPath();

                        // The tree path is replaced only when the selection names a different
                        // path. The tree is refreshed either way, including when nothing is
                        // selected.
                        if (!str.equals(tree.getPath())) {
                            tree.setPath(str);
                        }
                    }

                    tree.startRefreshing();
                    cdIcon.setIcon(Definitions.CDTAB_ICON);
                });
            }
        });
        t.setName("Refresh CD-Tree");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Loescht die Combobox und fuellt sie neu.
     */
    public void initComboBox() {
        // Refresh stays disabled until the fill below finishes, so a second click cannot start an
        // overlapping search.
        this.refresh.setEnabled(false);

        // The listener is detached while items are cleared and re-added, so those changes do not
        // run the combo box branch of actionPerformed; the fill step attaches it again.
        this.comboBox.removeActionListener(this);
        this.comboBox.removeAllItems();
        // The drives are searched on the thread below; the panel is then changed on the event
        // dispatch thread.
        final Vector<CDRom> cdRoms = new Vector<>();
        // Runs on the event dispatch thread after the search thread has filled cdRoms. It adds the
        // entries, puts the tree or the preview panel in place for the selected entry, and
        // re-enables the buttons.
        final Runnable fillComboBox = new Runnable() {
            public void run() {
                try {
                    addToArchive.setEnabled(false);

                    firstShow = false;

                    // progress Icon starten..
                    cdIcon.setIcon(Definitions.CDTAB_ANIM);

                    // Suche nach Zip-Files/cd's
                    for (CDRom element : cdRoms) {
                        if (element != null) {
                            comboBox.addItem(element);
                        }
                    }

                    comboBox.revalidate();
                    // getMe returns the panel itself, since this here would name the Runnable.
                    comboBox.addActionListener(getMe());

                    // icon zurücksetzen
                    cdIcon.setIcon(Definitions.CDTAB_ICON);

                    CDRom selectedItem = (CDRom) comboBox.getSelectedItem();

                    // ActionListener für Vorschauzeile laden.. IMMER zurücksetzen, wenn es vorher gesetzt wurde!!!!
                    for (ActionListener al : vorschauLadenButton.getActionListeners()) {
                        // All listeners are removed first; otherwise each refill would add another
                        // one, and a single click would load the preview several times.
                        vorschauLadenButton.removeActionListener(al); // remove all action listener
                    }

                    // ActionListener für Vorschauzeile laden.. 
                    vorschauLadenButton.addActionListener(new ActionListener() {

                        // Unzips the LDI archive of the current selection into a temp directory,
                        // lets the tree show it, and puts the tree in place of the preview panel.
                        // A ZipException is only logged, and the preview panel stays.
                        public void actionPerformed(ActionEvent e) {
                            CDRom selectedItem = (CDRom) comboBox.getSelectedItem();

                            File zipFile = IoUtils.getLdiArchive(new File(selectedItem.getAbsolutePath()));
                            try {
                                ImportController.getInstance().unzipFileToTempDirAndUpdateTree(zipFile, tree);
                                // Replace JPanel by Tree
                                cdtab.remove(vorschauLadenPanel);
                                cdtab.add(tree, BorderLayout.CENTER);

                                // send infos to parent
                                cdtab.revalidate();
                                cdtab.repaint();
                            } catch (ZipException e1) {
                                log.error(e1);
                            }
                        }
                    });

                    // wenn ein USB-Stick gewählt ist, soll nur die Vorschauzeile gezeigt werden
                    if ((selectedItem != null) && IoUtils.isUsbStick(new File(selectedItem.getPath()))) {
                        // A USB stick gets only the preview panel; its tree is loaded when the
                        // button is clicked.
                        cdtab.remove(tree);
                        cdtab.add(vorschauLadenPanel, BorderLayout.CENTER);

                        // send infos to parent
                        cdtab.revalidate();
                        cdtab.repaint();
                    } else if (selectedItem == null) {
                        // Nothing was found, so refresh is re-enabled before the early return and
                        // the add button stays disabled.
                        refresh.setEnabled(true);

                        return;
                    } else {
                        // Any other drive gets the tree, refreshed from the new selection.
                        cdtab.remove(vorschauLadenPanel);
                        cdtab.add(tree, BorderLayout.CENTER);

                        refreshTree();

                        // send infos to parent
                        cdtab.revalidate();
                        cdtab.repaint();
                    }

                    // Reached only when an entry is selected.
                    addToArchive.setEnabled(true);
                } catch (Exception e) {
                    log.error(e);
                }

                // Also runs after a caught exception, so the refresh button is re-enabled in that
                // case too.
                refresh.setEnabled(true);
            }
        };
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The drive search runs here, off the event dispatch thread; only its result is
                // handed to fillComboBox.
                cdRoms.addAll(getCDRoms());
                SwingUtilities.invokeLater(fillComboBox);
            }
        });
        t.setName("Init ComboBox");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Returns this panel for use inside anonymous classes, where this names the inner class.
     */
    public CDTab getMe() {
        return this;
    }

    public boolean isFirstShow() {
        return this.firstShow;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Combo box events carrying the command cmdIgnore are skipped; initUsbStickListener sets
        // that command while it changes entries during the initial start or on the last removal.
        if (e.getSource().equals(this.comboBox) && !("cmdIgnore".equals(e.getActionCommand()))) {
            // Resets the tree's path and refreshes it before choosing what to show.
            this.tree.setPath(null);
            this.tree.startRefreshing();

            CDRom cdUsb = (CDRom) this.comboBox.getSelectedItem();

            // A USB stick, or an entry that is itself an LDI archive, gets the preview panel;
            // anything else gets the tree.
            boolean isUsb = IoUtils.isUsbStick(new File(cdUsb.getAbsolutePath())) || IoUtils.isLdiArchive(new File(cdUsb.getAbsolutePath()));


            if (isUsb) {
                try {
                    // Remove tree & replace by preview panel

                    cdtab.remove(tree);
                    cdtab.add(vorschauLadenPanel, BorderLayout.CENTER);
                    cdtab.revalidate();
                    cdtab.repaint();
                } catch (Exception e1) {
                    log.error("Fehler beim Verstecken des Trees", e1);
                }
            } else {
                // rebuild tree

                cdtab.remove(vorschauLadenPanel);
                cdtab.add(tree, BorderLayout.CENTER);

                refreshTree();

                // send infos to parent
                cdtab.revalidate();
                cdtab.repaint();
            }
        } else if (e.getSource().equals(this.addToArchive)) {
            CDRom cdRom = (CDRom) this.comboBox.getSelectedItem();
            File f = new File(cdRom.getAbsolutePath());

            // A missing path, such as an empty drive, shows a hint to use the file import menu
            // instead.
            if (!f.exists()) {
                InformationDialog info = new InformationDialog("Es befinden sich keine Daten auf der CD.\n\r"
                        + "Um Dokumente von einem anderen Laufwerk zu\n\r"
                        + "importieren (z.B. aus dem Netzwerk, von \n\r"
                        + "Diskette oder aus Ihrem Backup-Archiv),\n\r"
                        + "wählen Sie im Menü \"Datei\" den Menüpunkt\n\r"
                        + "\"Dateien importieren...\" aus.");
                info.show();

                return;
            }

            // String.matches must match the whole path, so .+\.lvz accepts a path like D:\x\a.lvz
            // but not a bare .lvz. A path that is neither such an archive nor a listable directory
            // gets the same hint.
            if (!(f.getPath().matches(".+\\.lvz")) && !(f.getPath().matches(".+\\.zip")) && (f.list() == null)) {
                InformationDialog info = new InformationDialog("Es befinden sich keine Daten auf der CD.\n\r"
                        + "Um Dokumente von einem anderen Laufwerk zu\n\r"
                        + "importieren (z.B. aus dem Netzwerk, von \n\r"
                        + "Diskette oder aus Ihrem Backup-Archiv),\n\r"
                        + "wählen Sie im Menü \"Datei\" den Menüpunkt\n\r"
                        + "\"Dateien importieren...\" aus.");
                info.show();

                return;
            }

            // On a USB stick, only the first .lvz file in the directory listing is imported, in
            // the order the file system returns.
            if (IoUtils.isUsbStick(f)) {
                try {
                    for (File zipFile : f.listFiles()) {
                        if (zipFile.getPath().matches(".+\\.lvz")) {
                            ImportController.getInstance().importZipFile(zipFile, true);

                            break;
                        }
                    }
                } catch (ZipException e1) {
                    this.log.error(e1);
                }
            } else if ((f.getPath().matches(".+\\.lvz")) || (f.getPath().matches(".+\\.zip"))) {
                try {
                    ImportController.getInstance().importZipFile(f, true);
                } catch (Exception e2) {
                    this.log.error("Fehler beim Import der zip-Datei ",e2);
                }

            } else {
                ImportController.getInstance().importFiles(f, false, true, true, false);
            }
        } else if (e.getSource().equals(this.refresh)) {
            // Clears the tree before the combo box is rebuilt.
            this.tree.setPath(null);
            this.tree.startRefreshing();
            initComboBox();
        } else if (e.getSource().equals(this.chooseCdPath)) {
            FileChooser f = new FileChooser(false);

            File file = f.getFile();

            // Accepted only when a folder was chosen, it is not a file system root, and it
            // contains an LDI archive. The path is stored in dir.cdrom with a trailing separator
            // so getCDRoms lists it after the next refresh; it is then added and selected here.
            if (file != null && !FileSystemView.getFileSystemView().isRoot(file) && IoUtils.includesLdiArchive(file)) {
                Settings.getInstance().setProperty("dir.cdrom", file.getAbsolutePath() + File.separator);

                CDRom newCD = new CDRom(file.getAbsolutePath() + File.separator);

                this.comboBox.addItem(newCD);
                this.comboBox.setSelectedItem(newCD);

                this.addToArchive.setEnabled(true);
            } else if (file != null) {
                // Reached when a chosen folder fails the checks; a cancelled chooser returns null
                // and shows nothing.
                InformationDialog diag = new InformationDialog("Kein Musterfirma Archiv im ausgewählten Ordner gefunden.");
                diag.show();
            }
        }
    }

    /**
     * Registers callbacks with a UsbDetector. An added stick becomes the selected combo box entry
     * and, if it holds an LDI archive, the user is asked whether to import it; a removed stick's
     * entry is deleted.
     */
    public void initUsbStickListener() {
        UsbDetector usbDetector = new UsbDetector();

        usbDetector.waitForNotifying(new IUsbStickChangedListener() {

            @Override
            public void usbStickAdded(List<File> devices, boolean initialStart) {
                for (File device : devices) {
                    CDRom cdrom = new CDRom(device.getAbsolutePath());

                    if (initialStart) {
                        // Disable signals, so that the events aren't triggered
                        String oldCommand = comboBox.getActionCommand();
                        // With cmdIgnore set, the action event from selecting the entry skips the
                        // combo box branch of actionPerformed; the old command is restored right
                        // after.
                        comboBox.setActionCommand("cmdIgnore");
                        comboBox.addItem(cdrom);
                        comboBox.setSelectedItem(cdrom);
                        comboBox.revalidate();
                        // Enable signals to react on user clicks
                        comboBox.setActionCommand(oldCommand);
                    } else { // else can't be prevented easily..
                        // Outside the initial start, selection events reach actionPerformed
                        // normally, which shows the preview panel for the stick.
                        comboBox.addItem(cdrom);
                        comboBox.setSelectedItem(cdrom);
                        comboBox.revalidate();
                    }

                    File ldiArchive = IoUtils.getLdiArchive(device);

                    // The dialog result decides whether the import runs; a ZipException is only
                    // logged.
                    if (ldiArchive != null) {
                        addToArchive.setEnabled(true);
                        ConfirmDialog importArchiveDialog = new ConfirmDialog("Usb-Stick mit Musterfirma-Archiv erkannt, möchten Sie das Archiv importieren?",
                                "Archiv Import", 3);

                        if (importArchiveDialog.getValue()) {
                            try {
                                ImportController.getInstance().importZipFile(ldiArchive, true);
                            } catch (ZipException e) {
                                log.error("Fehler beim Importieren des Ldi-Archivs ", e);
                            }					
                        }
                    }
                }
            }

            @Override
            public void usbStickRemoved(List<File> devices) {
                for (File device : devices) {
                    // Counts the entries left. When removing the match would leave none, the
                    // removal runs quietly and both the tree and the preview panel are taken out
                    // of CENTER. With one entry, 1 becomes 0 and the quiet path runs; with three,
                    // 3 becomes 2 and removeItemAt runs with events active, so a selection change
                    // goes through actionPerformed.
                    int comboboxsize = comboBox.getModel().getSize();

                    for (int i = 0; i < comboBox.getModel().getSize(); i++) {
                        CDRom currentUsbStick = comboBox.getModel().getElementAt(i);

                        if (currentUsbStick == null) {
                            continue;
                        }

                        if (currentUsbStick.getAbsolutePath().equals(device.getAbsolutePath())) {
                            // if no entry is left afterwards, remove it without triggering the action
                            if (--comboboxsize <= 0) {
                                // Disable signals, so that the events aren't triggered
                                String oldCommand = comboBox.getActionCommand();
                                comboBox.setActionCommand("cmdIgnore");
                                comboBox.removeItemAt(i);
                                comboBox.setActionCommand(oldCommand);

                                cdtab.remove(vorschauLadenPanel);
                                cdtab.remove(tree);

                                // send infos to parent
                                cdtab.revalidate();
                                cdtab.repaint();

                                addToArchive.setEnabled(false);
                            } else { // else can't be prevented easilyh..
                                comboBox.removeItemAt(i);
                            }

                            // For each device, only the first entry with a matching absolute path
                            // is removed.
                            break;
                        }
                    }
                }
            }
        });
    }
}
