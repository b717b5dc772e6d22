/*
 * Declares one method that takes a path string and returns a DocNode.
 */
package de.garritix.lohnview.GUI.trees;

public interface TreeIF
{
	public DocNode setPath(String path);
}
