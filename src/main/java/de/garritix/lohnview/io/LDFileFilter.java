/*
 * Accepts directories plus files whose extension is lvz or zip, ignoring case, both in Swing file
 * choosers and in java.io listFiles calls.
 */
package de.garritix.lohnview.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

public class LDFileFilter extends FileFilter implements java.io.FileFilter{

	@Override
	public boolean accept(File pathname) {
		if(pathname.isDirectory() || "lvz".equalsIgnoreCase(FilenameUtils.getExtension(pathname.getAbsolutePath())) ||"ZIP".equalsIgnoreCase(FilenameUtils.getExtension(pathname.getAbsolutePath())))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public String getDescription() {
		return "Garritix Archiv";
	}
}
