/*
 * Single-method listener that receives a ViewControllerChangeEvent through viewChanged.
 */
package de.garritix.lohnview.events;

public interface ViewControllerChangeListenerIF
{
	public void viewChanged(ViewControllerChangeEvent e);
}
