/*
 * Callbacks Tree fires: leafSelected for file picks, nodeSelected for row clicks.
 */
package de.garritix.lohnview.events;

public interface TreeSelectionListenerIF
{
	public void leafSelected(LohnViewTreeSelectionEvent event);

	public void nodeSelected(LohnViewTreeSelectionEvent event);
}
