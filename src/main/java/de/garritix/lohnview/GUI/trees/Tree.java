/*
 * Shows a folder hierarchy as a single-selection JTree inside a scroll pane and turns mouse and
 * key input on it into LohnViewTreeSelectionEvents for registered listeners. generateTree fills a
 * root node recursively from disk, and createTree then wraps that root in a new JTree, with this
 * panel as the tree's selection, mouse and key listener. valueChanged keeps selectedFile in step
 * with the JTree selection. mouseReleased and keyReleased read selectedFile afterwards to decide
 * whether a leaf event goes out. The listener list is replaced, not changed in place, so each fire
 * loop walks a stable snapshot.
 */
package de.garritix.lohnview.GUI.trees;

import de.garritix.lohnview.events.LohnViewTreeSelectionEvent;
import de.garritix.lohnview.events.TreeSelectionListenerIF;
import de.garritix.lohnview.io.Encoding;
import de.garritix.lohnview.tools.IoUtils;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class Tree extends JPanel implements TreeIF, TreeSelectionListener, MouseListener, KeyListener
{

	private JTree tree;
	/**
	 * File of the current selection or null; valueChanged rewrites it, and createTree clears it
	 * when it replaces an existing tree.
	 */
	private File selectedFile;

	/**
	 * Copy-on-write list that stays null until the first add; add and remove swap in a changed
	 * clone instead of editing the Vector a fire loop may be walking.
	 */
	private Vector<TreeSelectionListenerIF> treeSelectionListeners;

	private JScrollPane scroll;

	/**
	 * Last node picked with the mouse; keyboard selection does not update it, so
	 * getSelectedTreeNode can lag behind the JTree selection.
	 */
	protected Object selectedNode;

	public void createTree(DefaultMutableTreeNode top)
	{
		// A repeated call drops the old tree, its selection and scroll pane, so only the latest
		// tree is shown.
		if (tree != null)
		{
			removeAll();
			selectedFile = null;
		}

		this.scroll = new JScrollPane();

		// Every new JTree gets this panel as its listener, so selectedFile and the events always
		// follow the tree that is currently shown.
		tree = new JTree(top);
		tree.setFocusable(true);
		tree.setCellRenderer(new FolderRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		tree.addKeyListener(this);

		scroll.getViewport().add(tree);
		this.setLayout(new BorderLayout(15, 15));
		this.add(scroll, BorderLayout.CENTER);
		// The panel's children changed, possibly while it is visible, so it must be laid out again
		// for the new scroll pane to appear.
		this.revalidate();
	}

	/**
	 * Label for an .lde leaf; subclasses may override this to change how file names appear in the
	 * tree.
	 */
	protected String generateViewedName(String name)
	{
		return IoUtils.cutSerialNummberFromFileName(name);
	}

	/** {@inheritDoc} */
	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		// The cast expects the selected node to be a DocNode, the type generateTree adds; a
		// deselection yields null and clears selectedFile.
		DocNode node = (DocNode) tree.getLastSelectedPathComponent();

		if (node != null)
		{
			selectedFile = node.getFile();
		}
		else
		{
			selectedFile = null;
		}
	}

	/**
	 * Adds a TreeSelectionListenerIF to the list
	 * 
	 * @param l
	 *            the Listener
	 */
	public synchronized void addTreeSelectionListener(TreeSelectionListenerIF l)
	{
		Vector<TreeSelectionListenerIF> v = treeSelectionListeners == null ? new Vector<TreeSelectionListenerIF>(2)
		: (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();

		// Duplicates are ignored: if l is already present, the clone is dropped and the field
		// keeps its old list.
		if (!v.contains(l))
		{
			v.addElement(l);
			treeSelectionListeners = v;
		}
	}

	/**
	 * removes a TreeSelectionListenerIF from the list
	 * 
	 * @param l
	 *            the Listener
	 */
	public synchronized void removeTreeSelectionListener(TreeSelectionListenerIF l)
	{
		if (treeSelectionListeners != null && treeSelectionListeners.contains(l))
		{
			@SuppressWarnings("unchecked")
			Vector<TreeSelectionListenerIF> v = (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();
			v.remove(l);
			treeSelectionListeners = v;
		}
	}

	/**
	 * fires a Leaf was selected
	 * 
	 * @param e
	 */
	protected void fireSelected(LohnViewTreeSelectionEvent e)
	{
		if (treeSelectionListeners != null)
		{

			// Reading the field once means listeners added or removed during dispatch only take
			// effect from the next event on.
			Vector<TreeSelectionListenerIF> listeners = treeSelectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
			{
				listeners.elementAt(i).leafSelected(e);
			}
		}
	}

	/**
	 * fires a Node was selected
	 * 
	 * @param e
	 */
	protected void fireSelectedNode(LohnViewTreeSelectionEvent e)
	{
		if (treeSelectionListeners != null)
		{
			Vector<TreeSelectionListenerIF> listeners = treeSelectionListeners;
			int count = listeners.size();

			for (int i = 0; i < count; i++)
			{
				listeners.elementAt(i).nodeSelected(e);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mousePressed(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// getModifiers must equal the mask exactly, so a click with Shift or Ctrl held matches
		// neither case; AWT reports the right button as META_MASK, which is why that value marks a
		// right click.
		if (e.getModifiers() == InputEvent.BUTTON1_MASK || e.getModifiers() == InputEvent.META_MASK)
		{
			int selectedRow = this.tree.getRowForLocation(e.getX(), e.getY());
			// Selecting the row under the pointer makes the JTree call valueChanged at once, so
			// selectedFile already reflects this row when the block below checks it.
			this.tree.setSelectionRow(selectedRow);
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
			lvEvent.setRightClick(e.getModifiers() == InputEvent.META_MASK);
			final Point scrollPoint = scroll.getViewport().getViewPosition();
			// The point is made relative to the viewport: a release at y=500 with the view
			// scrolled to y=400 gives y=100.
			lvEvent.setPoint(new Point(e.getPoint().x - scrollPoint.x, e.getPoint().y - scrollPoint.y));
			this.fireSelectedNode(lvEvent);
			if (this.tree.getSelectionPath() != null)
			{
				if (this.tree.getSelectionPath().getLastPathComponent() != null)
				{
					this.selectedNode = this.tree.getSelectionPath().getLastPathComponent();
				}
			}
		}

		// This block runs for any button and modifier whenever a file is selected, so a plain left
		// click on a file fires nodeSelected first and then leafSelected.
		if (selectedFile != null)
		{
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);

			if (e.getModifiers() == InputEvent.META_MASK)
			{
				lvEvent.setRightClick(true);
			}
			else
			{
				lvEvent.setRightClick(false);
			}
			lvEvent.setSelectedFile(this.selectedFile);
			final Point scrollPoint = scroll.getViewport().getViewPosition();
			lvEvent.setPoint(new Point(e.getPoint().x - scrollPoint.x, e.getPoint().y - scrollPoint.y));
			this.fireSelected(lvEvent);
			if (this.tree.getSelectionPath() != null)
			{
				if (this.tree.getSelectionPath().getLastPathComponent() != null)
				{
					this.selectedNode = this.tree.getSelectionPath().getLastPathComponent();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	@Override
	public DocNode setPath(String path)
	{
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void keyPressed(KeyEvent e)
	{

	}

	/** {@inheritDoc} */
	@Override
	public void keyReleased(KeyEvent e)
	{
		int keyCode = e.getKeyCode();

		// Numeric keypad plus and minus only notify the tree's expansion listeners with the
		// selected path; they do not call expandPath or collapsePath themselves.
		if (keyCode == KeyEvent.VK_ADD)
		{
			for (int i = 0; i < this.tree.getTreeExpansionListeners().length; i++)
			{
				TreeExpansionListener listener = this.tree.getTreeExpansionListeners()[i];
				listener.treeExpanded(new TreeExpansionEvent(tree, this.tree.getSelectionPath()));
			}

			return;
		}

		if (keyCode == KeyEvent.VK_SUBTRACT)
		{
			for (int i = 0; i < this.tree.getTreeExpansionListeners().length; i++)
			{
				TreeExpansionListener listener = this.tree.getTreeExpansionListeners()[i];
				listener.treeCollapsed(new TreeExpansionEvent(tree, this.tree.getSelectionPath()));
			}

			return;
		}

		// Enter reports the selected file as a leaf selection with point (0,0), since there is no
		// pointer, and with rightClick left at false.
		if (selectedFile != null && keyCode == KeyEvent.VK_ENTER)
		{
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
			lvEvent.setSelectedFile(this.selectedFile);
			lvEvent.setPoint(new Point(0, 0));
			this.fireSelected(lvEvent);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Parses a Path to make jTree-Nodes
	 * 
	 * @param file
	 *            the File
	 * @param top
	 *            the node
	 */
	protected void generateTree(File file, DefaultMutableTreeNode top)
	{
		// listFiles returns null for a non-directory or an unreadable folder, and then nothing is
		// added under top.
		File[] files = file.listFiles();

		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i] != null)
				{
					String name = files[i].getName();

					name = Encoding.getString(name);

					// Every subdirectory gets a node even when it holds no .lde files, so empty
					// folders still show in the tree.
					if (files[i].isDirectory())
					{
						DocNode dNode = new DocNode(null, name);
						top.add(dNode);

						if (!file.equals(files[i]))
						{
							generateTree(files[i], dNode);
						}
					}
					else
					{
						// The extension match is case-sensitive, so only files whose extension is
						// exactly lde become leaves; setAllowsChildren(false) keeps anything from
						// being added below them.
						if (IoUtils.getExtension(files[i]).equals("lde"))
						{
							String cuttedName = generateViewedName(name);
							DocNode lNode = new DocNode(files[i], cuttedName);
							lNode.setAllowsChildren(false);
							top.add(lNode);
						}
					}
				}
			}
		}
	}

	/**
	 * @return the selectedNode
	 */
	public Object getSelectedTreeNode()
	{
		return selectedNode;
	}
}
