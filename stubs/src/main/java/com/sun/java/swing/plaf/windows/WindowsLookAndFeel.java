package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Stand-in for the Windows look and feel, which JDKs ship only on Windows. jide-oss's
 * FolderChooser (used by the backup) tests the current look and feel against this class and
 * fails with NoClassDefFoundError where it is missing; this class only has to exist. It is never
 * installed.
 */
public class WindowsLookAndFeel extends BasicLookAndFeel {

	public String getName() {
		return "Windows";
	}

	public String getID() {
		return "Windows";
	}

	public String getDescription() {
		return "Stand-in for the Windows look and feel";
	}

	public boolean isNativeLookAndFeel() {
		return false;
	}

	public boolean isSupportedLookAndFeel() {
		return false;
	}
}
