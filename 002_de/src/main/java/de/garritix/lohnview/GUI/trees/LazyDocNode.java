package de.garritix.lohnview.GUI.trees;

import com.ibm.icu.text.Normalizer;

import de.garritix.lohnview.io.Encoding;
import de.garritix.lohnview.tools.IoUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Ein Dokumenten-Node, der seine Kinder erst bei Bedarf lädt.
 */
public class LazyDocNode extends DocNode 
{
	private static final long serialVersionUID = 5940954840629748780L;

	/** Wurden die Kinder bereits geladen? */
	boolean childrenLoaded = false; 	
	
	/** Der Ordner, in dem tiefere Children liegen. */
	private File childrenDir;
	
	
	public LazyDocNode()
	{
		this(null, "unbekannt"); //$NON-NLS-1$
	}
	
	public LazyDocNode(String name)
	{
		this(null, Normalizer.compose(name, true));
	}
	
	public LazyDocNode(File document, String name)
	{
		super(Normalizer.compose(name, true));
		this.documentFile = document;
	}
	

	public File getFile()
	{
		return this.documentFile;
	}
	
	
	/**
	 * Loads the children once, on the first access through any overridden accessor. The flag is
	 * set before listing, so an empty or unreadable folder, where listFiles returns null, is not
	 * listed again. Nodes without childrenDir, which are the documents, never load anything.
	 */
	private void prepareChildren()
	{
		if (!this.childrenLoaded && this.getChildrenDir() != null) {
			this.childrenLoaded = true;
			File[] documents = this.getChildrenDir().listFiles();
			if (documents != null) {
				// File ordering compares pathnames lexicographically: case-sensitive on Unix,
				// case-insensitive on Windows.
				Arrays.sort(documents);
			}
			if (documents != null && documents.length > 0){
				for (int i = 0; i < documents.length; i++){
					if (documents[i] != null){
						//für die Anzeige wird ein aus dem Dateisystem kommener Dateiname dekodiert
						String docName = documents[i].getName();
						docName = Encoding.getString(docName);
						//Ist das Dokument wieder ein Ordner, der einen kompletten Baum enthält?
						if (documents[i].isDirectory()){
							LazyDocNode dNode = new LazyDocNode(null, docName);
							dNode.setChildrenDir(documents[i]);
							this.add(dNode);
						}
						else if (IoUtils.getExtension(documents[i]).equals("lde"))  { //$NON-NLS-1$
							String viewedName = this.generateViewedName(docName);
							DocNode dNode = new LazyDocNode(documents[i], viewedName);
							dNode.setAllowsChildren(false);
							this.add(dNode);
						}
					}//if				
				}//for
			}//if
		} //if !childrenLoaded		
	}//prepareChildren

	
	/**
	 * Ersetzt und ändert den Dateinamen für den JTree.
	 * Z.B. um Seriennummer abzuschneiden. 
	 * @param name Der Ausgangsname, hier der Dateiname
	 * @return Der Name, so wie er für den Baum genutzt werden soll.
	 */	
	protected String generateViewedName(String name)
	{
		return IoUtils.cutSerialNummberFromFileName(name);
	}
	
	
	/**
	 * Wir überschreiben die Funktionen, um faul zu laden (lazy nodes)
	 * Der node ruft prepareChildren(), wenn nötig zum Laden auf.
	 * ============================================================
	 */

	public TreeNode getChildAt(int i)
	{
		// Each accessor below that reads children triggers the load first, so JTree sees the real
		// children the first time it asks.
		prepareChildren();
		return super.getChildAt(i);
	}
	
	
	public int getChildCount()
	{
		prepareChildren();
		return super.getChildCount();
	}
	
	
	public int getIndex(TreeNode aChild)
	{
		prepareChildren();
		return super.getIndex( aChild );
	}
	
	
	public Enumeration children()
	{
		prepareChildren();
		return super.children();
	}
	
	
	public DefaultMutableTreeNode getNextNode()
	{
		prepareChildren();
		return super.getNextNode();
	}
	
	
	public DefaultMutableTreeNode getPreviousNode()
	{
		prepareChildren();
		return super.getPreviousNode();
	}
	
	
	public TreeNode getFirstChild()
	{
		prepareChildren();
		return super.getFirstChild();
	}
	
	
	public TreeNode getLastChild()
	{
		prepareChildren();
		return super.getLastChild();
	}
	
	
	public TreeNode getChildAfter(TreeNode aChild)
	{
		prepareChildren();
		return super.getChildAfter( aChild );
	}
	
	
	public TreeNode getChildBefore(TreeNode aChild)
	{
		prepareChildren();
		return super.getChildBefore( aChild );
	}
	
	
	public int getSiblingCount()
	{
		prepareChildren();
		return super.getSiblingCount();
	}
	
	
	public DefaultMutableTreeNode getNextSibling()
	{
		prepareChildren();
		return super.getNextSibling();
	}
	
	
	public DefaultMutableTreeNode getPreviousSibling()
	{
		prepareChildren();
		return super.getPreviousSibling();
	}
	
	
	public DefaultMutableTreeNode getFirstLeaf()
	{
		prepareChildren();
		return super.getFirstLeaf();
	}
	
	
	public DefaultMutableTreeNode getLastLeaf()
	{
		prepareChildren();
		return super.getLastLeaf();
	}
	
	
	public DefaultMutableTreeNode getNextLeaf()
	{
		prepareChildren();
		return super.getNextLeaf();
	}
	
	
	public DefaultMutableTreeNode getPreviousLeaf()
	{
		prepareChildren();
		return super.getPreviousLeaf();
	}
	
	
	public int getLeafCount()
	{
		prepareChildren();
		return super.getLeafCount();
	}

	
	public File getChildrenDir() {
		return childrenDir;
	}


	public void setChildrenDir(File childrenDir) {
		this.childrenDir = childrenDir;
	}
	
	 
}//class
