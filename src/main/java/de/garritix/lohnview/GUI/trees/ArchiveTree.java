/*
 * Builds a lazily loaded tree of the "Lohnpaket" folder inside the archive directory that Settings
 * holds under "dir.archive". initTree stores the filter, computes the path and lets setPath
 * produce one of two roots: a childless placeholder leaf, or a root whose immediate entries
 * generateTree fills in. createTree then replaces the panel's content with that root. Deeper
 * folders load only when the user expands them, and startRefreshing rebuilds the same folder on
 * the event dispatch thread.
 */
package de.garritix.lohnview.GUI.trees;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.Settings;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

public class ArchiveTree extends LazyTree implements TreeIF {

    private final StatusBar statusBar;
    private String path = "";
    private FilterOption filter;

    public ArchiveTree(final FilterOption filter, final StatusBar statusBar) {
        this.statusBar = statusBar;
        initTree(filter);
    }

    public void filterChanged(final FilterOption filter) {
        initTree(filter);
    }

    private void initTree(final FilterOption filter) {
        // Must be stored before setPath runs, because setPath hands this.filter to the root and,
        // through generateTree, to every child node.
        this.filter = filter;
        this.path = Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket";
        setName("Archiv");
        final DocNode top = setPath(path);
        super.createTree(top);
    }

    @Override
    public DocNode setPath(final String path) {
        this.path = path;
        final File f = new File(path);

        // A missing folder yields a placeholder leaf, and LazyTree.mouseReleased ignores clicks on
        // exactly this text.
        if (!f.exists()) {
            return new LazyDocNode("... keine Dokumente vorhanden");
        }
        if (!Files.isReadable(f.toPath())) {
            return new LazyDocNode("Keine Leseberechtigung auf Ordner " + path);
        }

        // The root carries no document file, only its directory, so clicking it never fires a leaf
        // selection.
        final DocNode top = new LazyDocNode(null, f.getName(), filter, statusBar, f, new TreeNodeComparator(SortDirection.ASC));
        selectedNode = top;
        generateTree(f, top, filter, statusBar);
        return top;
    }

    private void refreshTree() {
        final DocNode node = setPath(Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket");
        createTree(node);
    }

    public void startRefreshing() {
        // The rebuild is posted from a new thread to the event dispatch thread, so the caller
        // returns before the folder is listed.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(() -> {
                    refreshTree();
                    revalidate();
                });
            }
        });
        t.start();
    }

}
