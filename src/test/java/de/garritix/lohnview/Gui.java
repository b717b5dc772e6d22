package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program with its own arguments and answers its windows like a user.
 */
public class Gui {

	public static File home() throws Exception {
		return Files.createTempDirectory("lohnview").toFile();
	}

	/** The archive folder of a program started with {@link #start(File)}. */
	public static File archive(File home) {
		return new File(home, "LohnviewData/Archiv");
	}

	/** Starts the program like the start command, with its data and config in home. */
	public static void start(File home) {
		new Thread(() -> Start.main(new String[] { "-configPath", home.getPath(), "-userPath", home.getPath() })).start();
	}

	/** First start in home with the given password, up to the main window. */
	public static MainFrame login(File home, String password) throws Exception {
		start(home);
		return firstStart(password);
	}

	/** Answers the first-start dialog of a started program, up to the main window. */
	public static MainFrame firstStart(String password) throws Exception {
		Window dialog = waitFor("Programm Erststart");
		type(dialog, password, password);
		click(dialog, "OK");
		waitFor(() -> MainFrame.getInstance().isShowing());
		// lets the window-opened handling (status bar, file importer) finish before a test acts
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> { });
		return MainFrame.getInstance();
	}

	/** Releases the mouse over a tree row, as a click on it ends. */
	public static void release(JTree tree, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tree.getRowBounds(row);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
					InputEvent.BUTTON1_MASK, r.x + 5, r.y + 5, 1, false));
		});
	}

	/** Expands a row and waits until the tree shows the given number of rows. */
	public static void expand(JTree tree, int row, int rows) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree.expandRow(row));
		try {
			waitFor(() -> tree.getRowCount() == rows);
		} catch (AssertionError e) {
			throw new AssertionError(rows(tree).toString());
		}
	}

	public static List<String> rows(JTree tree) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
		}
		return rows;
	}

	/** The first label whose text starts with prefix, once it shows. */
	public static String label(Container root, String prefix) throws Exception {
		return waitFor(() -> {
			for (JLabel l : find(root, JLabel.class)) {
				if (l.getText() != null && l.getText().startsWith(prefix)) {
					return l.getText();
				}
			}
			return null;
		});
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
		answer(message, 0);
	}

	/** Chooses the file in the file or folder chooser that the program shows. */
	public static void choose(File selection) throws Exception {
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
					return find(w, JFileChooser.class).get(0);
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(selection);
			chooser.approveSelection();
		});
	}

	/** Waits for a message whose text holds the fragment and presses its n-th button (0: OK or Yes). */
	public static void answer(String fragment, int button) throws Exception {
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				for (JOptionPane p : w.isShowing() ? find(w, JOptionPane.class) : new ArrayList<JOptionPane>()) {
					if (String.valueOf(p.getMessage()).contains(fragment)) {
						return p;
					}
				}
			}
			return null;
		});
		SwingUtilities.invokeLater(find(pane, JButton.class).get(button)::doClick);
		waitFor(() -> !pane.isShowing());
	}
}
