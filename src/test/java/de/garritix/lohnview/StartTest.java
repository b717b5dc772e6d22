/*
 * Drives a first and a second program start through the Gui helpers. On first start, a mismatched
 * password pair gets an error and a matching pair opens the main frame. The validate.ld file it
 * leaves in the home folder must decrypt to the version text with a key made from that password,
 * and must throw a padding error with a key from a different one. The second start checks that the
 * login dialog stays open after a wrong password and closes, showing the main frame, after the
 * right one.
 */
package de.garritix.lohnview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.LDSecureManager;

import java.awt.Window;
import java.io.File;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstStartWritesValidateFileThatOnlyThePasswordOpens() throws Exception {
		File home = Gui.home();
		Gui.start(home);
		Window dialog = Gui.waitFor("Programm Erststart");
		Gui.type(dialog, "geheim", "anders");
		Gui.click(dialog, "OK");
		Gui.answerError("Die Passwörter sind nicht identisch oder leer.");
		Gui.type(dialog, "geheim", "geheim");
		Gui.click(dialog, "OK");
		Gui.waitFor(() -> MainFrame.getInstance().isShowing());

		byte[] validate = FileHelper.getBytes(new File(home, "validate.ld"));
		LDSecureManager right = new LDSecureManager();
		right.generateKey("geheim".toCharArray());
		assertArrayEquals("Version: 3.6.11".getBytes(), right.decrypt(validate));
		LDSecureManager wrong = new LDSecureManager();
		wrong.generateKey("falsch".toCharArray());
		try {
			wrong.decrypt(validate);
			throw new AssertionError("wrong password opened the archive");
		} catch (BadPaddingException expected) {
		}

		// second start: the login dialog refuses a wrong password and stays open
		MainFrame.getInstance().setVisible(false);
		// Start is constructed off the test thread, so this thread can go on to wait for the login
		// dialog and fill it in.
		new Thread(Start::new).start();
		Window login = Gui.waitFor("Anmeldung");
		Gui.type(login, "falsch");
		Gui.click(login, "OK");
		Gui.answerError("Passwort ist falsch.");
		assertTrue(login.isShowing());
		Gui.type(login, "geheim");
		Gui.click(login, "OK");
		Gui.waitFor(() -> !login.isShowing() && MainFrame.getInstance().isShowing());
	}

}
