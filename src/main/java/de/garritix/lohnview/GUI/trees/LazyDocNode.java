/*
 * Tree node for a folder whose children are read only on demand. LazyTree.treeWillExpand calls
 * prepareChildren(JTree), which lists childrenDir once, switches on the status bar's progress
 * indicator and the wait cursor, and hands the files, this node and the tree to a
 * ProcessNodesTaskAsync on a worker thread shared by all nodes. The many navigation overrides call
 * only the empty no-argument prepareChildren, so walking the tree never starts a load by itself.
 * Nodes built from a name alone are childless placeholders.
 */
package de.garritix.lohnview.GUI.trees;

import com.ibm.icu.text.Normalizer;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.io.node_processor.ProcessNodesTaskAsync;

import java.awt.Cursor;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class LazyDocNode extends DocNode {

    private static final long                  serialVersionUID = 5940954840629748780L;
    /**
     * One static single-thread executor serves every node, so load tasks run one after another in
     * the order the folders were expanded.
     */
    private static ExecutorService             executorService  = Executors.newSingleThreadExecutor();
    private static Logger                      log              = Logger.getLogger(LazyDocNode.class);
    private final FilterOption                 filter;
    private final StatusBar                    statusBar;
    private Comparator<TreeNode>               comparator;
    /**
     * Set before the folder is listed, so each node is loaded at most once, even when the listing
     * yields nothing; a later expansion does not retry.
     */
    boolean                                    childrenLoaded   = false;
    private File                               childrenDir;

    public LazyDocNode() {
        this(null, "unbekannt", null, null, null, null);
    }

    public LazyDocNode(final String name) {
        this(null, Normalizer.compose(name, true), null, null, null, null);
        // Because the model asks for allowsChildren, this makes the placeholder a leaf with no
        // expand handle.
        setAllowsChildren(false);
    }

    public LazyDocNode(final File file, final String name, final FilterOption filter, final StatusBar statusBar, final File docOrDirFile, final Comparator<TreeNode> comparator) {
        super(file, Normalizer.compose(name, true), docOrDirFile);
        this.documentFile = file;
        this.filter = filter;
        this.statusBar = statusBar;
        setComparator(null);
    }

    @Override
    public File getFile() {
        return documentFile;
    }

    /**
     * Empty in this class, so every accessor override below is a plain pass-through to the
     * superclass.
     */
    protected void prepareChildren() {
        /* do nothing */
    }

    protected void prepareChildren(final JTree tree) {
        // Nodes without childrenDir, such as document leaves, placeholders and tree roots, never
        // load anything here.
        if (!childrenLoaded && getChildrenDir() != null) {
            childrenLoaded = true;
            // listFiles returns null for a path that is not a readable directory; in that case, as
            // with an empty folder, nothing is submitted and the busy indicators stay off.
            final File[] files = getChildrenDir().listFiles();
            if (files != null && files.length > 0) {
                statusBar.setProgressBarStatus(true);
                MainFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                final ProcessNodesTaskAsync spnt = new ProcessNodesTaskAsync(files, this, statusBar, filter, tree);
                // execute returns at once, possibly before any child exists, so the expanding tree
                // may first see this node without children.
                executorService.execute(spnt);
            }
        }
    }

    @Override
    public void add(final MutableTreeNode newChild) {
        super.add(newChild);
        if (getComparator() != null) {
            // Re-sorts the whole child list after each insertion, so the children stay ordered no
            // matter what order they arrive in; with no comparator, insertion order stands.
            Collections.sort(children, getComparator());
        }
    }

    @Override
    public TreeNode getChildAt(final int index) {
        prepareChildren();
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        // Unlike the other accessors, counting children does not even call the empty hook.
        return super.getChildCount();
    }

    @Override
    public int getIndex(final TreeNode aChild) {
        prepareChildren();
        return super.getIndex(aChild);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Enumeration children() {
        prepareChildren();
        return super.children();
    }

    @Override
    public DefaultMutableTreeNode getNextNode() {
        prepareChildren();
        return super.getNextNode();
    }

    @Override
    public DefaultMutableTreeNode getPreviousNode() {
        prepareChildren();
        return super.getPreviousNode();
    }

    @Override
    public TreeNode getFirstChild() {
        prepareChildren();
        return super.getFirstChild();
    }

    @Override
    public TreeNode getLastChild() {
        prepareChildren();
        return super.getLastChild();
    }

    @Override
    public TreeNode getChildAfter(final TreeNode aChild) {
        prepareChildren();
        return super.getChildAfter(aChild);
    }

    @Override
    public TreeNode getChildBefore(final TreeNode aChild) {
        prepareChildren();
        return super.getChildBefore(aChild);
    }

    @Override
    public int getSiblingCount() {
        prepareChildren();
        return super.getSiblingCount();
    }

    @Override
    public DefaultMutableTreeNode getNextSibling() {
        prepareChildren();
        return super.getNextSibling();
    }

    @Override
    public DefaultMutableTreeNode getPreviousSibling() {
        prepareChildren();
        return super.getPreviousSibling();
    }

    @Override
    public DefaultMutableTreeNode getFirstLeaf() {
        prepareChildren();
        return super.getFirstLeaf();
    }

    @Override
    public DefaultMutableTreeNode getLastLeaf() {
        prepareChildren();
        return super.getLastLeaf();
    }

    @Override
    public DefaultMutableTreeNode getNextLeaf() {
        prepareChildren();
        return super.getNextLeaf();
    }

    @Override
    public DefaultMutableTreeNode getPreviousLeaf() {
        prepareChildren();
        return super.getPreviousLeaf();
    }

    @Override
    public int getLeafCount() {
        prepareChildren();
        return super.getLeafCount();
    }

    /**
     * @return the childrenDir
     */
    public File getChildrenDir() {
        return childrenDir;
    }

    /**
     * @param childrenDir
     *            the childrenDir to set
     */
    public void setChildrenDir(final File childrenDir) {
        this.childrenDir = childrenDir;
    }

    /**
     * @return the comparator
     */
    public Comparator<TreeNode> getComparator() {
        return comparator;
    }

    /**
     * @param comparator
     *            the comparator to set
     */
    public void setComparator(final Comparator<TreeNode> comparator) {
        this.comparator = comparator;
    }

}
