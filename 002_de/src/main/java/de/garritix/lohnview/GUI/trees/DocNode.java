/*
 * Tree node pairing a name, composed with ICU Normalizer.compose in compatibility mode, with an
 * optional document file; folder nodes hold null.
 */
package de.garritix.lohnview.GUI.trees;

import com.ibm.icu.text.Normalizer;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class DocNode extends DefaultMutableTreeNode 
{
	File documentFile = null; 	
	
	public DocNode()
	{
		this(null, "unbekannt"); //$NON-NLS-1$
	}
	
	public DocNode(String name)
	{
		// The name is composed here and again in the delegated constructor.
		this(null, Normalizer.compose(name, true));
	}
	
	public DocNode(File document, String name)
	{
		super(Normalizer.compose(name, true));
		this.documentFile = document;
	}
	

	public File getFile()
	{
		return this.documentFile;
	}
	

}//class
