/*
 * Swing panel that wraps a JTree of DocNode entries in a scroll pane and turns mouse and key
 * releases into LohnViewTreeSelectionEvents for registered TreeSelectionListenerIF objects.
 * Subclasses build a root node, usually filled by generateTree, and pass it to createTree, which
 * discards any previous JTree and scroll pane. valueChanged keeps selectedFile in step with the
 * JTree selection, and the mouse and key handlers read it to decide whether a document event is
 * sent. Folder levels below the root are filled later by LazyDocNode when the JTree first asks for
 * their children.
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

/**
 * Versucht, Bäume schneller zu laden.
 *
 */
public class LazyTree extends JPanel implements TreeIF, TreeSelectionListener, MouseListener, KeyListener
{
	private JTree tree;
	/**
	 * File of the selected node, or null when nothing is selected or the node is a folder; written
	 * only by valueChanged.
	 */
	private File selectedFile;
	
	/**
	 * Copy-on-write list: add and remove replace the whole Vector under the lock, so the fire
	 * methods can loop over the reference they read without locking.
	 */
	private Vector<TreeSelectionListenerIF> treeSelectionListeners;
	
	/**
	 * Kept so the mouse handler can turn tree coordinates into viewport coordinates.
	 */
	private JScrollPane scroll;
	
	/** Der im Baum ausgewählte Knoten */
	protected Object selectedNode;	
	
	/**
	 * Erzeugt den Anfang des Baumes.
	 */
	public void createTree(DefaultMutableTreeNode top)
	{
		//tree neu generieren
		if(this.tree != null) {
			this.removeAll(); //diese Prozedur löscht alle Komponenten, so dass die JScrollPane mit aus der GUI gelöscht wird
		}		
		scroll = new JScrollPane();
		// A fresh JTree is built on every call, so renderer and all three listeners are registered
		// on it again below.
		tree = new JTree(top);
		tree.setFocusable(true);
		tree.setCellRenderer(new FolderRenderer());		
		//Initialisierungen vornehmen
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		tree.addKeyListener(this);
		//add
		scroll.getViewport().add(tree);
		this.setLayout(new BorderLayout(15,15));
		this.add(scroll, BorderLayout.CENTER);	
		//neu zeichnen
		this.revalidate();
	}
	
	
	
	/**
	 * Ersetzt und ändert den Dateinamen für den JTree.
	 * Z.B. um Seriennummer abzuschneiden. 
	 * @param s Der Ausgangsname, hier der Dateiname
	 * @return Der Name, so wie er für den Baum genutzt werden soll.
	 */	
	protected String generateViewedName(String s)
	{
		return IoUtils.cutSerialNummberFromFileName(s);
	}
	
	
	public void valueChanged(TreeSelectionEvent e)
	{
		// The cast needs every node in the model to be a DocNode. Folder nodes carry a null file,
		// so selecting one clears selectedFile as well.
		DocNode node = (DocNode)tree.getLastSelectedPathComponent();
		if(node != null){
			selectedFile = node.getFile();
		}
		else {
			selectedFile = null;
		}
	}
	
	
	public synchronized void addTreeSelectionListener(TreeSelectionListenerIF l)
	{
		// Duplicates are ignored; the cloned Vector is only stored when the listener is actually
		// added.
		Vector<TreeSelectionListenerIF> v = treeSelectionListeners == null ? new Vector<TreeSelectionListenerIF>(2) : (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();
		if (!v.contains(l)) {
            v.addElement(l);
        	treeSelectionListeners = v;
		}
	}
	
	
	public synchronized void removeTreeSelectionListener(TreeSelectionListenerIF l)
	{
		if (treeSelectionListeners != null && treeSelectionListeners.contains(l)) {
	        @SuppressWarnings("unchecked")
			Vector<TreeSelectionListenerIF> v =  (Vector<TreeSelectionListenerIF>) treeSelectionListeners.clone();
			v.remove(l);
			treeSelectionListeners = v;
	    }
	}
	
	
	protected void fireSelected(LohnViewTreeSelectionEvent e)
	{
		if (treeSelectionListeners != null) {
			// The reference is read once, so a listener added or removed during the loop takes
			// effect from the next event.
			Vector<TreeSelectionListenerIF> listeners = treeSelectionListeners;
            int count = listeners.size();
			for (int i = 0; i < count; i++) {
	            listeners.elementAt(i).leafSelected(e);
		    }
		}		
	}//fireSelected
	
	
	protected void fireSelectedNode(LohnViewTreeSelectionEvent e)
	{
		if (this.treeSelectionListeners != null) {
			Vector<TreeSelectionListenerIF> listeners = this.treeSelectionListeners;
            int count = listeners.size();
			for (int i = 0; i < count; i++) {
	            listeners.elementAt(i).nodeSelected(e);
		    }
		}		
	}	
	
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	
	public void mouseReleased(MouseEvent e)
	{
		//EventGeneratoren
		if (e.getModifiers() == InputEvent.BUTTON1_MASK || e.getModifiers() == InputEvent.BUTTON3_MASK) {
			//Knoten unter Maus markieren
			int selected = tree.getRowForLocation(e.getX(),e.getY());
			// Selecting the row fires valueChanged synchronously, so selectedFile matches the
			// clicked row before the checks below run.
			tree.setSelectionRow(selected);
			
			//Event versenden
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
			
			//rechte Maustate
			lvEvent.setRightClick(e.getModifiers() == InputEvent.BUTTON3_MASK);
			
			//aktuelle Koordinaten
			Point startPos = this.scroll.getViewport().getViewPosition();
			// Subtracts the viewport's scroll offset: a click at y 500 with the view scrolled to y
			// 300 gives y 200, a spot inside the visible area.
			lvEvent.setPoint(new Point(e.getPoint().x - startPos.x, e.getPoint().y - startPos.y));
			
			// Sent for every plain left or right click, folder or document, before any
			// leafSelected event.
			this.fireSelectedNode(lvEvent);			
			
			if (tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() != null) {
				this.selectedNode = tree.getSelectionPath().getLastPathComponent();
			}
		}
		
		// Not tied to the button check above: a release with any button or modifiers sends
		// leafSelected while a document is selected.
		if (selectedFile != null) {
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
			//rechte Maustaste?
			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				lvEvent.setRightClick(true);
			}
			else {
				lvEvent.setRightClick(false);
			}
			lvEvent.setSelectedFile(this.selectedFile);
			//aktuelle Koordinaten
			Point startPos = this.scroll.getViewport().getViewPosition();
			lvEvent.setPoint(new Point(e.getPoint().x - startPos.x, e.getPoint().y - startPos.y));
			
			this.fireSelected(lvEvent);			
			
			if (tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() != null) {
				this.selectedNode = tree.getSelectionPath().getLastPathComponent();
			}
		}
		
	}//mouseReleased
	
	
	public void mouseClicked(MouseEvent e)
	{
	}
	

	/**
	 * ArchiveTree overrides this to build and return its root node.
	 */
	public DocNode setPath(String path)
	{
		return null;
	}
	
	
	public void keyPressed(KeyEvent arg0)
	{
	}
	
	
	public void keyReleased(KeyEvent e)
	{
	int keyCode = e.getKeyCode();
		// VK_ADD and VK_SUBTRACT are the keypad plus and minus keys; they only pass the current
		// selection path to each registered expansion listener.
		if(keyCode == KeyEvent.VK_ADD)
		{
			for(int i = 0; i < tree.getTreeExpansionListeners().length; i++)
			{
				TreeExpansionListener listener = tree.getTreeExpansionListeners()[i];				
				listener.treeExpanded(new TreeExpansionEvent(tree, tree.getSelectionPath()));
			}
			return;
		}
		else if (keyCode == KeyEvent.VK_SUBTRACT)
		{		
			for(int i = 0; i < tree.getTreeExpansionListeners().length; i++)
			{
				TreeExpansionListener listener =	tree.getTreeExpansionListeners()[i];				
				listener.treeCollapsed(new TreeExpansionEvent(tree, tree.getSelectionPath()));
			}
			return;
		}
		else if (selectedFile != null && keyCode == KeyEvent.VK_ENTER)
		{
			// Enter sends leafSelected with point (0,0) and without calling setRightClick.
			LohnViewTreeSelectionEvent lvEvent = new LohnViewTreeSelectionEvent(this);
			lvEvent.setSelectedFile(this.selectedFile);
			lvEvent.setPoint(new Point(0,0));
			this.fireSelected(lvEvent);
			return;
		}
	
	}
	
	
	public void keyTyped(KeyEvent arg0)
	{
	}
	
	
	protected void generateTree(File workingDirectory, DefaultMutableTreeNode top)
	{
		// Fills one level only: directories become LazyDocNodes whose contents load on first
		// access, files with extension lde become leaves named by generateViewedName, and other
		// files are skipped. Unlike LazyDocNode, entries are not sorted, so order follows
		// listFiles; a null result leaves top empty.
		File[] documents = workingDirectory.listFiles();
		if (documents == null || documents.length <= 0) 
		{
			return;
		}
		for (int i = 0; i < documents.length; i++) 
		{
			if (documents[i] != null) 
			{
				//für die Anzeige wird ein aus dem Dateisystem kommener Dateiname dekodiert
				String docName = documents[i].getName();
				docName = Encoding.getString(docName);
				//Ist das Dokument wieder ein Ordner, der einen kompletten Baum enthält?
				if (documents[i].isDirectory()) 
				{
					LazyDocNode dNode = new LazyDocNode(null, docName);
					dNode.setChildrenDir(documents[i]);
					top.add(dNode);
				} //if
				else if (IoUtils.getExtension(documents[i]).equals("lde")) //$NON-NLS-1$
				{
					String viewedName = this.generateViewedName(docName);
					LazyDocNode dNode = new LazyDocNode(documents[i],viewedName);
					dNode.setAllowsChildren(false); //Dokumente haben keine Kinder
					top.add(dNode);
				} //else if
			} //if documents[i] != null
		}//for
	}//generateTree

	/**
	 * Set on mouse release and by ArchiveTree.setPath; null until one of these runs.
	 */
	public Object getSelectedTreeNode() {
		return selectedNode;
	}


}//class
