/*
 * Wraps an ArchiveTree in a panel and passes the tree's selection events to the listener given to
 * the constructor. Refreshing and the current selection are both delegated to that tree.
 */
package de.garritix.lohnview.GUI.tabs;

import de.garritix.lohnview.GUI.trees.ArchiveTree;
import de.garritix.lohnview.events.TreeSelectionListenerIF;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ArchiveTab extends JPanel
{
	private ArchiveTree tree = new ArchiveTree();
	
	
	public ArchiveTab( TreeSelectionListenerIF tsl )
	{
		tree.addTreeSelectionListener(tsl);
		this.setLayout(new BorderLayout());
		this.add(tree,BorderLayout.CENTER);
	}
	
	public void refreshTree()
	{
		tree.startRefreshing();
	}
	
	public Object getSelectedComponent()
	{
		return tree.getSelectedTreeNode();
	}

}
