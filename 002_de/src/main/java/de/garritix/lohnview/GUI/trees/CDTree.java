package de.garritix.lohnview.GUI.trees;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Ein Baum, der den Ordner "Lohnpaket" unterhalb eines Pfades anzeigt.
 */
public class CDTree extends Tree implements TreeIF
{
	private String path = ""; //$NON-NLS-1$
	
	/**
	 * Erstellt einen neuen Dokumentenbaum.<br />
	 * Es wird versucht, den Ordner "Lohnpaket" lesbar zu machen.<br />
	 * Zunächst in großer, dann in kleiner Schreibweise.
	 */
	public CDTree(String path)
	{
		DocNode top = this.setPath(path);
		this.createTree(top);
	}
	
	
	/* (non-Javadoc)
	 * @see de.garritix.lohnview.GUI.trees.Tree#createTree(javax.swing.tree.DefaultMutableTreeNode)
	 */
	@Override	
	public void createTree(DefaultMutableTreeNode top)
	{
		super.createTree(top);
	}

	/**
	 * The path must end with a separator, because "Lohnpaket" is appended directly. The
	 * capitalised folder is tried first, then "lohnpaket". A null path gives "nullLohnpaket",
	 * relative to the working directory, which normally yields the placeholder.
	 */
	@Override
	public DocNode setPath(String path)
	{
		this.path = path;
		File current = new File(path + "Lohnpaket"); //$NON-NLS-1$
		if (current.canRead() && current.exists())
		{
			DocNode top = new DocNode(null, current.getName());				
			generateTree(current, top);
			return top;
		}
		else
		{
			current = new File(path + ("Lohnpaket").toLowerCase()); //$NON-NLS-1$
			if (current.canRead() && current.exists())
			{
				DocNode top = new DocNode(null, current.getName());				
				generateTree(current, top);
				return top;
			}
		}
	//Fallback: top erzeugt "... keine Dokumente vorhanden"
		return new DocNode(null, "... keine Dokumente vorhanden"); //$NON-NLS-1$
	}

	
	
	private void refreshTree()
	{
		DocNode top = setPath(this.path);
		this.createTree(top); //Dies eliminiert die JTree-Komponente und erstellt sie neu...
	}
	
	
	/**
	 * Rereads the stored path and replaces the JTree on the caller's thread.
	 */
	public void startRefreshing()
	{
		this.refreshTree();
		this.revalidate(); //Layout neu berechnen
	}
	
	public String getPath()
	{
		return this.path;
	}

}//class
