/*
 * Swing panel that hosts a JTree of LazyDocNode objects and turns user actions on it into
 * LohnViewTreeSelectionEvent objects for registered listeners. Subclasses build a root, fill its
 * first level with generateTree and install it with createTree; the panel itself acts as the
 * tree's selection, mouse and will-expand listener. Expanding a folder triggers its one-time
 * background load. A mouse release selects the row under the pointer, calls nodeSelected on a
 * plain right click and calls leafSelected when the node is a document. Listener lists are
 * replaced rather than changed in place, so dispatch works on a stable snapshot.
 */
package de.garritix.lohnview.GUI.trees;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.events.LohnViewTreeSelectionEvent;
import de.garritix.lohnview.events.TreeSelectionListenerIF;
import de.garritix.lohnview.io.Encoding;
import de.garritix.lohnview.tools.IoUtils;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

public class LazyTree extends JPanel implements MouseListener, TreeWillExpandListener, TreeSelectionListener {

    private JTree                                   tree;
    /**
     * Updated by valueChanged and read by mouseReleased when it builds the leaf event.
     */
    private File                                    selectedFile;
    private Vector<TreeSelectionListenerIF>         treeSelectionListeners;
    private JScrollPane                             scroll;
    /**
     * Last node clicked or expanded; it keeps its old value when a click hits no row.
     */
    protected Object                                selectedNode;
    private static Logger                           log = Logger.getLogger(LazyTree.class);

    /**
     * Each call discards the previous JTree and builds a new model, renderer and set of listeners
     * around the given root.
     */
    public void createTree(final DefaultMutableTreeNode top) {

        if (tree != null) {
            removeAll();
        }

        scroll = new JScrollPane();
        final DefaultTreeModel treeModel = new DefaultTreeModel(top);
        tree = new JTree(treeModel);
        // Leaves are decided by allowsChildren rather than by child count, so a folder that is not
        // yet loaded still shows an expand handle, while documents and placeholders do not.
        treeModel.setAsksAllowsChildren(true);
        tree.setFocusable(true);

        final FolderRenderer folderRenderer = new FolderRenderer();
        tree.setCellRenderer(folderRenderer);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        tree.addTreeWillExpandListener(this);
        scroll.getViewport().add(tree);

        setLayout(new BorderLayout(15, 15));
        add(scroll, BorderLayout.CENTER);
        revalidate();
    }

    protected String generateViewedName(final String name) {
        return IoUtils.cutSerialNummberFromFileName(name);
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        try {
            final Object lastSelectedPathComponent = tree.getLastSelectedPathComponent();

            // A null selection casts without error and clears selectedFile; a node that is not a
            // LazyDocNode throws ClassCastException, which is logged and leaves selectedFile
            // unchanged.
            final DocNode docNode = (DocNode) lastSelectedPathComponent;
            final LazyDocNode node = (LazyDocNode) docNode;
            if (node != null) {
                selectedFile = node.getFile();
            } else {
                selectedFile = null;
            }
        } catch (final ClassCastException ex) {
            log.info("swallow", ex);
        }
    }

    public JTree getTree() {
        return tree;
    }

    public synchronized void addTreeSelectionListener(final TreeSelectionListenerIF l) {
        // Copy-on-write: adding builds a new Vector and swaps it in, so a fire loop that is
        // already running keeps its own list; a listener that is already present is not added
        // twice.
        final Vector<TreeSelectionListenerIF> v = treeSelectionListeners == null ? new Vector<TreeSelectionListenerIF>(2) : (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            treeSelectionListeners = v;
        }
    }

    public synchronized void removeTreeSelectionListener(final TreeSelectionListenerIF l) {
        if (treeSelectionListeners != null && treeSelectionListeners.contains(l)) {
            final Vector<TreeSelectionListenerIF> v = (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();
            v.remove(l);
            treeSelectionListeners = v;
        }
    }

    protected void fireSelected(final LohnViewTreeSelectionEvent e) {
        if (treeSelectionListeners != null) {
            // Captures the current list once; listeners added or removed during dispatch take
            // effect from the next event.
            final Vector<TreeSelectionListenerIF> listeners = treeSelectionListeners;
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.elementAt(i).leafSelected(e);
            }
        }
    }

    protected void fireSelectedNode(final LohnViewTreeSelectionEvent e) {
        if (treeSelectionListeners != null) {
            final Vector<TreeSelectionListenerIF> listeners = treeSelectionListeners;
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.elementAt(i).nodeSelected(e);
            }
        }
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        /* do nothing */
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        /* do nothing */
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        /* do nothing */
    }

    @Override
    public void mouseReleased(final MouseEvent e) {

        // getRowForLocation gives -1 when the pointer is on no row, for example below the last
        // one.
        final int selectedRow = tree.getRowForLocation(e.getX(), e.getY());
        // Selecting fires valueChanged synchronously, so selectedFile is current by the time the
        // leaf event is built below.
        tree.setSelectionRow(selectedRow);

        if (tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() != null) {
            selectedNode = tree.getSelectionPath().getLastPathComponent();
        }

        // The placeholder is recognised by its label text, so clicks on it send no events.
        if (selectedNode != null && selectedNode.toString().equals("... keine Dokumente vorhanden")) {
            return;
        }

        // The equality means a right click with no other modifier held,
        // so Shift plus right click does not count as a right click.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            final LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
            lvEvent.setRightClick(e.getModifiers() == InputEvent.BUTTON3_MASK);
            // Converts the click from tree coordinates to viewport coordinates: a click at y=500
            // with the view scrolled to y=400 gives y=100.
            final Point scrollPoint = scroll.getViewport().getViewPosition();
            lvEvent.setPoint(new Point(e.getPoint().x - scrollPoint.x, e.getPoint().y - scrollPoint.y));
            fireSelectedNode(lvEvent);
        }

        // Only document leaves carry a documentFile, so folder clicks stop here; a right click on
        // a document fires nodeSelected above and then leafSelected.
        final LazyDocNode ldn = (LazyDocNode) tree.getLastSelectedPathComponent();
        if (ldn != null && ldn.documentFile != null) {

            final LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);

            if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                lvEvent.setRightClick(true);
            } else {
                lvEvent.setRightClick(false);
            }

            lvEvent.setSelectedFile(selectedFile);

            final Point scrollPoint = scroll.getViewport().getViewPosition();
            lvEvent.setPoint(new Point(e.getPoint().x - scrollPoint.x, e.getPoint().y - scrollPoint.y));

            fireSelected(lvEvent);
        }

    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        /* do nothing */
    }

    /**
     * Adds one level below top. Each directory becomes a node that loads its own content on
     * expansion, each file with the extension "lde" becomes a childless leaf with a shortened
     * name, and all other files are skipped. A folder that is empty or cannot be listed leaves top
     * without children.
     */
    protected void generateTree(final File file, final DefaultMutableTreeNode top, final FilterOption filter, final StatusBar statusBar) {

        final File[] files = file.listFiles();
        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    String name = files[i].getName();
                    name = Encoding.getString(name);

                    if (files[i].isDirectory()) {
                        final LazyDocNode dNode = new LazyDocNode(null, name, filter, statusBar, files[i], new TreeNodeComparator(SortDirection.ASC));
                        // Setting childrenDir is what enables the lazy load in
                        // prepareChildren(JTree).
                        dNode.setChildrenDir(files[i]);
                        top.add(dNode);
                    } else if (IoUtils.getExtension(files[i]).equals("lde")) {

                        // Nummernsuffix abschneiden
                        final String cuttedName = generateViewedName(name);

                        final LazyDocNode lNode = new LazyDocNode(files[i], cuttedName, filter, statusBar, files[i], new TreeNodeComparator(SortDirection.ASC));
                        lNode.setAllowsChildren(false);
                        top.add(lNode);
                    }
                }
            }
            return;
        }
    }

    public Object getSelectedTreeNode() {
        return selectedNode;
    }

    @Override
    public void treeWillExpand(final TreeExpansionEvent event) throws ExpandVetoException {
        final TreePath path = event.getPath();
        tree.setSelectionPath(path);
        if (path != null && path.getLastPathComponent() != null) {
            selectedNode = path.getLastPathComponent();
            if (selectedNode instanceof LazyDocNode) {
                ((LazyDocNode) selectedNode).prepareChildren(tree);
            }
        }
    }

    @Override
    public void treeWillCollapse(final TreeExpansionEvent event) throws ExpandVetoException {
        /* do nothing */
    }

}
