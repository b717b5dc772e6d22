/*
 * Event that carries only its source, passed to viewChanged listeners.
 */
package de.garritix.lohnview.events;

import java.util.EventObject;

public class ViewControllerChangeEvent extends EventObject
{

	public ViewControllerChangeEvent(Object source)
	{
		super(source);
	}
}
