/*
 * Starts a local update server on a free port that serves a version file the test rewrites, and
 * points the update URL setting at it. check4Update must show a dialog only for a version newer by
 * number; equal and older ones show nothing, and an unreachable server shows no dialog either. A
 * second test checks that LohnviewVersion compares numerically and rejects a two-part string.
 */
package de.garritix.lohnview.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garritix.lohnview.Gui;
import de.garritix.lohnview.InvalidVersionStringException;
import de.garritix.lohnview.LohnviewVersion;
import de.garritix.lohnview.Settings;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

public class UpdateControllerTest {

	/**
	 * True if any window is showing, not only an update offer, so the checks expect no other
	 * window to be open.
	 */
	private static boolean dialogShowing() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void onlyANewerVersionOnTheServerIsOffered() throws Exception {
		File properties = new File(Gui.home(), "version.txt");
		HttpServer server = UpdateServer.start(0, properties);
		try {
			Settings.getInstance().setProperty("update.url", "http://localhost:" + server.getAddress().getPort() + "/version.txt");
			// None of these may open a dialog; "3.7" has two parts, like the string
			// versionsCompareByNumber shows is rejected.
			for (String version : new String[] { "3.6.11", "3.5.20", "3.7" }) {
				Files.write(properties.toPath(), ("current.version=" + version + "\nupdate.path=http://localhost/setup\nupdate.info=Neu\n").getBytes());
				UpdateController.getInstance().check4Update();
				assertFalse(version, dialogShowing());
			}
			// 3.10.0 must be offered, so 10 has to rank above 6 as a number; as text it would sort
			// lower.
			Files.write(properties.toPath(), "current.version=3.10.0\nupdate.path=http://localhost/setup\nupdate.info=Neu\n".getBytes());
			// On its own thread, so the test thread can wait for the offer dialog and confirm it.
			new Thread(UpdateController.getInstance()::check4Update).start();
			Window offer = Gui.waitFor("Neue Version verfügbar");
			Gui.click(offer, "OK");
			Gui.waitFor(() -> !offer.isShowing());
		} finally {
			server.stop(0);
		}
		// an unreachable server is only logged
		Settings.getInstance().setProperty("update.url", "http://localhost:1/version.txt");
		UpdateController.getInstance().check4Update();
		assertFalse(dialogShowing());
	}

	@Test
	public void versionsCompareByNumber() throws Exception {
		assertTrue(new LohnviewVersion("3.10.0").compareTo(new LohnviewVersion("3.9.12")) > 0);
		assertTrue(new LohnviewVersion("3.6.11").compareTo(new LohnviewVersion(3, 6, 11)) == 0);
		try {
			new LohnviewVersion("3.6");
			throw new AssertionError();
		} catch (InvalidVersionStringException expected) {
		}
	}
}
