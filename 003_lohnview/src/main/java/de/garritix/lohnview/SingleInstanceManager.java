package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Manages single instance enforcement and file path forwarding between
 * multiple instances of the application using a socket-based IPC mechanism.
 */
public class SingleInstanceManager {

	private static final Logger log = Logger.getLogger(SingleInstanceManager.class);
	/**
	 * Every instance must use the same port. If any other program holds it, tryAcquire treats that
	 * as a running instance.
	 */
	private static final int PORT = 47632;
	private static ServerSocket serverSocket;

	/**
	 * Attempts to acquire the single instance lock. If another instance is already
	 * running, forwards the LVZ file path (or a bring-to-front request if no path
	 * was given) to the running instance and returns false.
	 *
	 * @param lvzFilePath absolute path to the LVZ file to import, or null if no file was requested
	 * @return true if this is the first instance (lock acquired), false if another instance is running
	 */
	public static boolean tryAcquire(String lvzFilePath) {
		try {
			// Bound to loopback only, so other hosts cannot send paths. The backlog of 10 queues
			// that many pending launches.
			serverSocket = new ServerSocket(PORT, 10, InetAddress.getLoopbackAddress());
			log.info("Single instance lock acquired on port " + PORT);

			// start listening for subsequently launched instances
			startListening();

			return true;
		} catch (Exception e) {
			// port is in use - another instance is already running
			log.info("Another instance is already running, forwarding file path");

			// Any bind failure lands here, not only a held port. If no instance answers, the send
			// just logs an error and false is still returned.
			if (lvzFilePath != null) {
				sendToRunningInstance(lvzFilePath);
			} else {
				bringToFront();
			}

			return false;
		}
	}

	private static void startListening() {
		Thread listenerThread = new Thread(() -> {
			// Connections are served one at a time, so a client that connects and never sends a
			// line blocks every later one.
			while (!serverSocket.isClosed()) {
				try {
					String filePath;
					try (Socket clientSocket = serverSocket.accept()) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(clientSocket.getInputStream(), "UTF-8"));
						// Only the first line counts. Null means the client closed without writing;
						// the empty line comes from bringToFront.
						filePath = reader.readLine();
					}

					if (filePath != null && !filePath.isEmpty()) {
						log.info("Received file path from second instance: " + filePath);
						File lvzFile = new File(filePath);
						// Paths that do not exist or that name a directory are dropped without
						// notice.
						if (lvzFile.exists() && lvzFile.isFile()) {
							SwingUtilities.invokeLater(() -> handleLvzImport(lvzFile));
						}
					} else {
						// no file path means the app was just launched - bring existing instance to front
						log.info("Second instance started without file argument, bringing to front");
						SwingUtilities.invokeLater(() -> {
							MainFrame mainFrame = MainFrame.getInstance();
							mainFrame.toFront();
							mainFrame.requestFocus();
						});
					}
				} catch (Exception e) {
					// accept throws once the socket is closed; that is the normal exit of this
					// loop and is not logged.
					if (!serverSocket.isClosed()) {
						log.error("Error in single instance listener", e);
					}
				}
			}
		}, "SingleInstanceListener");
		// Daemon, so this thread never keeps the JVM alive after the UI exits.
		listenerThread.setDaemon(true);
		listenerThread.start();
	}

	/**
	 * Handles LVZ import when received from a second instance.
	 * Shows a confirmation dialog and imports the file if confirmed.
	 */
	public static void handleLvzImport(File lvzFile) {
		// Shows a modal dialog, so callers must be on the Swing event thread, as the listener
		// ensures via invokeLater.
		try {
			MainFrame mainFrame = MainFrame.getInstance();
			mainFrame.toFront();
			mainFrame.requestFocus();

			int choice = JOptionPane.showConfirmDialog(
					mainFrame,
					"Möchten Sie die Datei \"" + lvzFile.getName() + "\" in das Archiv importieren?",
					"LVZ Import",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// Closing the dialog returns CLOSED_OPTION and counts as a decline.
			if (choice == JOptionPane.YES_OPTION) {
				log.info("Importing LVZ file from running instance: " + lvzFile.getAbsolutePath());
				ImportController.getInstance()
						.importZipFile(lvzFile, true);
			} else {
				log.info("User declined LVZ import: " + lvzFile.getAbsolutePath());
			}
		} catch (Exception e) {
			log.error("Error importing LVZ file: " + lvzFile.getAbsolutePath(), e);
		}
	}

	private static void sendToRunningInstance(String filePath) {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
				PrintWriter writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			writer.println(filePath);
			log.info("File path sent to running instance: " + filePath);
		} catch (Exception e) {
			log.error("Failed to send file path to running instance", e);
		}
	}

	private static void bringToFront() {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
				PrintWriter writer = new PrintWriter(socket.getOutputStream(), true)) {
			// empty string signals "just bring to front"
			writer.println("");
		} catch (Exception e) {
			log.error("Failed to contact running instance", e);
		}
	}
}
