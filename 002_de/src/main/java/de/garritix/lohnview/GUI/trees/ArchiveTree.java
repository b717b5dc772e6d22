/*
 * Shows the Lohnpaket folder inside the directory set as dir.archive. The constructor and
 * refreshTree build a root with setPath and hand it to createTree, and startRefreshing repeats
 * this on a new thread.
 */
package de.garritix.lohnview.GUI.trees;

import de.garritix.lohnview.Settings;

import java.io.File;

/**
 * Ein Baum, der den Ordner "Lohnpaket" im Archivverzeichnis anzeigt.
 */
public class ArchiveTree extends LazyTree implements TreeIF
{
	private String path = "";
	
	public ArchiveTree()
	{
		this.path = Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket"; //$NON-NLS-1$
		super.setName("Archiv"); //$NON-NLS-1$
		DocNode top = this.setPath(path);
		super.createTree(top);
	}
	
	
	public DocNode setPath(String path)
	{
		this.path = path;
		File current = new File(path);
		// A missing folder yields a lone placeholder node and leaves selectedNode unchanged.
		if (!current.exists())
		{
			return new DocNode(null, "... keine Dokumente vorhanden"); //$NON-NLS-1$
		}
	
		DocNode top = new LazyDocNode(null, current.getName());
		this.selectedNode = top;
		generateTree(current, top);
		return top;
	}//setPath
	
	
	private void refreshTree()
	{
		// Reads the setting again, so a changed archive directory is picked up.
		DocNode top = setPath(Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket"); //$NON-NLS-1$
		this.createTree(top); //Dies eliminiert die JTree-Komponente und erstellt sie neu...
	}
	
	
	public void startRefreshing()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				refreshTree();
				revalidate();
			}
		});	
		t.start();
	}
	

}//class
