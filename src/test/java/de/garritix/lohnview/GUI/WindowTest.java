/*
 * Checks that the main window takes its position and size from the config file at start, and
 * writes changed bounds back when it closes. The test writes a config, logs in, moves the window
 * and then dispatches WINDOW_CLOSING. During the close, a security manager turns System.exit into
 * a SecurityException, so the test's JVM survives.
 */
package de.garritix.lohnview.GUI;

import static org.junit.Assert.assertEquals;

import de.garritix.lohnview.Gui;
import de.garritix.lohnview.Settings;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WindowTest {

	@Test
	public void closingStoresTheGeometryThatTheNextStartRestores() throws Exception {
		File home = Gui.home();
		Files.write(new File(home, "config").toPath(),
				"frame.x=120\nframe.y=80\nframe.width=900\nframe.height=650\nframe.max=0\n".getBytes());
		MainFrame frame = Gui.login(home, "geheim");
		assertEquals(new Point(120, 80), frame.getLocation());
		assertEquals(900, frame.getWidth());

		// These bounds differ from the config values, so the asserts below prove that the close
		// wrote them.
		SwingUtilities.invokeAndWait(() -> frame.setBounds(240, 100, 1000, 700));
		// closing ends the program: keep this test's JVM alive
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					// The exit raised inside the close handling is expected and swallowed here.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException exit) {
				}
			});
		} finally {
			// Removed in finally, so later code runs without the manager even when the dispatch
			// throws.
			System.setSecurityManager(null);
		}
		assertEquals("240", Settings.getInstance().getProperty(Settings.FRAME_X));
		assertEquals("100", Settings.getInstance().getProperty(Settings.FRAME_Y));
		assertEquals("1000", Settings.getInstance().getProperty(Settings.FRAME_WIDTH));
		// The window was never maximized, so the stored state is JFrame.NORMAL, the same 0 that
		// the config held.
		assertEquals(String.valueOf(JFrame.NORMAL), Settings.getInstance().getProperty(Settings.FRAME_MAX));
	}
}
