package de.garritix.lohnview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program with its own arguments and answers its windows like a user.
 */
public class Gui {

	/** Starts the program like the start command, in its own folders, and waits for the login dialog. */
	public static File start() throws Exception {
		File home = Files.createTempDirectory("lohnview").toFile();
		new Thread(() -> Start.main(new String[] { "-configPath", home.getPath(), "-userPath", home.getPath() })).start();
		return home;
	}

	public static Window waitFor(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && title.equals(w instanceof JDialog ? ((JDialog) w).getTitle()
						: w instanceof JFrame ? ((JFrame) w).getTitle() : null)) {
					return w;
				}
			}
			return null;
		});
	}

	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	public static void type(Window w, String... passwords) throws Exception {
		List<JPasswordField> fields = find(w, JPasswordField.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < passwords.length; i++) {
				fields.get(i).setText(passwords[i]);
			}
		});
	}

	/** Clicks the button with the given text, later, on the event thread (a modal dialog may open). */
	public static void click(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText()) && b.isShowing()) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Closes the error dialog after checking its text. */
	public static void answerError(String message) throws Exception {
		Window error = waitFor("Fehler");
		String text = String.valueOf(find(error, javax.swing.JOptionPane.class).get(0).getMessage());
		if (!text.contains(message)) {
			throw new AssertionError(text);
		}
		click(error, "OK");
		waitFor(() -> !error.isShowing());
	}
}
