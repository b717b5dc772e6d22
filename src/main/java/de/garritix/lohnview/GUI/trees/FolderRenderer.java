/*
 * Tree cell renderer that picks an open-folder, closed-folder or document icon from Definitions
 * for each node, scaling all three to 16 by 16 pixels on macOS and using them unchanged elsewhere.
 */
package de.garritix.lohnview.GUI.trees;

import de.garritix.lohnview.Definitions;

import java.awt.Component;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang3.SystemUtils;

/**
 * Ein CellRenderer für Ordner in einem JTree.
 */
public class FolderRenderer extends DefaultTreeCellRenderer 
{
	private Icon expanded;
	private Icon notexpanded;
	private Icon document;

	public FolderRenderer()
	{
		//superklasse Konstruktor aufrufen
		super(); 
		//Set Icons			
		if(SystemUtils.IS_OS_MAC_OSX) {
			expanded = scaleIcon(Definitions.DIR_IS_OPEN_ICON);
			notexpanded = scaleIcon(Definitions.DIR_IS_CLOSED_ICON); 
			document = scaleIcon(Definitions.DOCUMENT_ICON);
		} else {
			expanded = Definitions.DIR_IS_OPEN_ICON;
			notexpanded = Definitions.DIR_IS_CLOSED_ICON;
			document = Definitions.DOCUMENT_ICON;			
		}
	}
	
	private Icon scaleIcon(ImageIcon imageIcon) {
		Image image = imageIcon.getImage();
		// SCALE_SMOOTH favours quality over speed; the scaled Image is wrapped in a new ImageIcon.
		Image newimg = image.getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(newimg);
	}
	
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Sets text, colours and a default icon; setIcon below replaces only the icon.
		super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus);	
		// The cast needs every tree value to be a DefaultMutableTreeNode.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		
		//Setze dynamisch die tatsächlichen Icons im Baum
		if (node.getAllowsChildren()) 
		{
           // The icon follows allowsChildren, not the leaf flag, so an empty folder or placeholder
           // node still shows a folder icon.
           if (expanded) 
           { 
        	   setIcon(this.expanded);
           } 
           else if (!expanded) 
           { 
        	   setIcon(this.notexpanded);
           }
        } 
		else //Nodes ohne 'allowsChildren' --> Dokumente
        {
           setIcon(this.document);
        }			
		
		return this;
	}
}
