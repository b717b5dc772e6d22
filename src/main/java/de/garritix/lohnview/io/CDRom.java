/*
 * Describes one drive path with the display name, icon and type text that the platform's
 * FileSystemView reports, all read once in the constructor.
 */
package de.garritix.lohnview.io;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class CDRom
{
    private String pathname = null;
    private String systemDisplayedName = null;
    private String systemTypeDescription = null;
    private Icon systemIcon = null;

    public CDRom(String pathname)
    {
	super();
	this.pathname = pathname;
	this.systemDisplayedName = FileSystemView.getFileSystemView().getSystemDisplayName(new File(pathname));
	try
	{
	    this.systemIcon = FileSystemView.getFileSystemView().getSystemIcon(new File(pathname));
	}
	catch (NullPointerException npe)
	{
	    // not a problem, the icon stays null
	}
	try
	{
	    this.systemTypeDescription = FileSystemView.getFileSystemView().getSystemTypeDescription(new File(pathname));
	}
	catch (RuntimeException e)
	{
	    // If reading the type description fails with any runtime exception, a fixed placeholder
	    // text is stored instead.
	    this.systemTypeDescription = " - kein Datenträger eingelegt -";
	}
    }

    public String getSystemDisplayedName()
    {
	return systemDisplayedName;
    }

    public Icon getSystemIcon()
    {
	return systemIcon;
    }

    public String getSystemTypeDescription()
    {
	return systemTypeDescription;
    }

    public String getAbsolutePath()
    {
	return pathname;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
	// The display name is used when it is non-empty; otherwise the result is the type text plus
	// the path without its last character, so "D:\" becomes "D:", and in that branch an empty path
	// makes substring throw.
	if (getSystemDisplayedName() != null && getSystemDisplayedName().equals("") == false)
	    return getSystemDisplayedName();
	else
	    return getSystemTypeDescription() + " (" + getPath().substring(0, getPath().length() - 1) + ")";
    }

    /**
     * replacement for <code>getAbsolutePath</code>.
     * 
     * @return <code>this.pathname</code>
     */
    public String getPath()
    {
	return pathname;
    }

}
