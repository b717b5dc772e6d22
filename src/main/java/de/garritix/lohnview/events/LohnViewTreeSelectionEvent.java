package de.garritix.lohnview.events;

import java.awt.Point;
import java.io.File;
import java.util.EventObject;

/**
 * Carries one tree selection to TreeSelectionListenerIF listeners. The file is set only for leaf
 * events. The point is relative to the viewport, or (0,0) from the keyboard. rightClick is false
 * unless set.
 */
public class LohnViewTreeSelectionEvent extends EventObject
{
	private boolean rightClick = false;
	private File selectedFile;
	private Point point;

	/**
	 * Constructs a prototypical Event.
	 * 
	 * @param source
	 *            The object on which the Event initially occurred.
	 * @exception IllegalArgumentException
	 *                if source is null.
	 */
	public LohnViewTreeSelectionEvent(Object source)
	{
		super(source);
	}

	/**
	 * @return the rightClick
	 */
	public boolean isRightClick()
	{
		return rightClick;
	}

	/**
	 * @param rightClick
	 *            the rightClick to set
	 */
	public void setRightClick(boolean rightClick)
	{
		this.rightClick = rightClick;
	}

	/**
	 * @return the point
	 */
	public Point getPoint()
	{
		return point;
	}

	/**
	 * @param selectedFile
	 *            the selectedFile to set
	 */
	public void setSelectedFile(File selectedFile)
	{
		this.selectedFile = selectedFile;
	}

	/**
	 * @return the selectedFile
	 */
	public File getSelectedFile()
	{
		return selectedFile;
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(Point point)
	{
		this.point = point;
	}
}
