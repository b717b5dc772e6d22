package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Keeps one running instance per user by holding a file lock. Later launches hand their argument
 * to that instance over a loopback socket.
 */
public class SingleInstanceManager {

    private static final Logger log = Logger.getLogger(SingleInstanceManager.class);
    private static final String LOCK_FILE_NAME = "lohnview.lock";
    private static final String PORT_FILE_NAME = "lohnview.port";

    private static File portFile;
    private static FileChannel lockChannel;
    private static FileLock lock;
    private static ServerSocket serverSocket;

    /**
     * Attempts to acquire the single instance lock.
     * If the lock is already held, forwards the LVZ file path to the running instance and returns false.
     * @param lvzFilePath the path of the LVZ file to import (can be null)
     * @return true if this is the first instance (lock acquired), false if another instance is running
     */
    public static boolean tryAcquire(String lvzFilePath) {
        try {
            File dir = getLockDir();
            File lockFile = new File(dir, LOCK_FILE_NAME);
            portFile = new File(dir, PORT_FILE_NAME);

            // The channel stays open in a static field for the whole process. The lock lives as
            // long as that channel does.
            lockChannel = FileChannel.open(lockFile.toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            try {
                lock = lockChannel.tryLock();
            } catch (OverlappingFileLockException e) {
                // lock is already held within this JVM
                lock = null;
            }

            // An OverlappingFileLockException from this JVM is also handled as "another instance".
            if (lock == null) {
                // Lock is held by another instance - forward the LVZ path
                log.info("Another instance is already running for this user, forwarding request");
                forwardToRunningInstance(lvzFilePath);
                closeQuietly(lockChannel);
                return false;
            }

            // Lock acquired - create server socket, bound to loopback only so remote hosts cannot send commands
            serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            int port = serverSocket.getLocalPort();
            writePort(port);
            log.info("Single instance lock acquired, listening on loopback port " + port);

            // Listen for file paths from second instances
            startListening();
            return true;

        } catch (Exception e) {
            // Any failure, such as an unwritable lock directory, lets the app start without
            // single-instance handling.
            log.warn("Single instance check failed, starting without lock", e);
            return true;
        }
    }

    private static void startListening() {
        Thread listenerThread = new Thread(() -> {
            // An accept that fails after close ends the loop. That error is expected and not
            // logged.
            while (!serverSocket.isClosed()) {
                try {
                    String message;
                    try (Socket clientSocket = serverSocket.accept()) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(clientSocket.getInputStream(), StandardCharsets.UTF_8));
                        // The protocol is one UTF-8 line per connection, and the socket is closed
                        // before handling. A path that is not an existing regular file is dropped.
                        message = reader.readLine();
                    }

                    if (message != null && !message.isEmpty()) {
                        log.info("Received file path from second instance: " + message);
                        final File lvzFile = new File(message);
                        if (lvzFile.exists() && lvzFile.isFile()) {
                            // The import must run on the EDT.
                            SwingUtilities.invokeLater(() -> handleLvzImport(lvzFile));
                        }
                    } else {
                        // Empty message means "bring to front"
                        log.info("Second instance started without file argument, bringing to front");
                        SwingUtilities.invokeLater(() -> {
                            MainFrame frame = MainFrame.getInstance();
                            frame.toFront();
                            frame.requestFocus();
                        });
                    }
                } catch (Exception e) {
                    if (!serverSocket.isClosed()) {
                        log.error("Error in single instance listener", e);
                    }
                }
            }
        }, "SingleInstanceListener");
        // As a daemon thread it does not keep the JVM alive.
        listenerThread.setDaemon(true);
        listenerThread.start();
    }

    /**
     * Handles a LVZ file import, asking the user for confirmation.
     * This method must be called from the EDT.
     *
     * @param lvzFile the LVZ file to import
     */
    public static void handleLvzImport(File lvzFile) {
        try {
            MainFrame frame = MainFrame.getInstance();
            // Make sure the main frame is visible and focused
            frame.toFront();
            frame.requestFocus();

            int result = JOptionPane.showConfirmDialog(
                    frame,
                    "Möchten Sie die Datei \"" + lvzFile.getName() + "\" in das Archiv importieren?",
                    "LVZ Import",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (result == JOptionPane.YES_OPTION) {
                log.info("Importing LVZ file from running instance: " + lvzFile.getAbsolutePath());
                ImportController ic = ImportController.getInstance();
                ic.importZipFile(lvzFile, true);
            } else {
                log.info("User declined LVZ import: " + lvzFile.getAbsolutePath());
            }
        } catch (Exception e) {
            log.error("Error importing LVZ file: " + lvzFile.getAbsolutePath(), e);
        }
    }

    private static File getLockDir() {
        String home = System.getProperty("user.home");
        if (home != null && !home.isEmpty()) {
            File dir = new File(home, ".lohnview");
            // This uses ~/.lohnview when the user's home is usable, otherwise a per-user folder
            // under java.io.tmpdir.
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir;
            }
        }
        // fallback: per-user temp directory
        File fallback = new File(System.getProperty("java.io.tmpdir"), ".lohnview-" + safeUserName());
        //noinspection ResultOfMethodCallIgnored
        fallback.mkdirs();
        return fallback;
    }

    private static String safeUserName() {
        String user = System.getProperty("user.name", "user");
        // Example: "a b/c" becomes "a_b_c".
        return user.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    private static void writePort(int port) throws IOException {
        Files.write(portFile.toPath(), Integer.toString(port).getBytes(StandardCharsets.US_ASCII));
    }

    private static int readPort() {
        try {
            byte[] raw = Files.readAllBytes(portFile.toPath());
            return Integer.parseInt(new String(raw, StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            // -1 tells the caller no port is known yet, for example while the first instance is
            // still starting.
            return -1;
        }
    }

    private static void forwardToRunningInstance(String lvzFilePath) {
        // Try to connect to the running instance multiple times
        for (int i = 0; i < 20; i++) {
            int port = readPort();
            if (port > 0) {
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
                     PrintWriter writer = new PrintWriter(
                             new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true)) {
                    if (lvzFilePath != null) {
                        writer.println(lvzFilePath);
                        log.info("File path sent to running instance: " + lvzFilePath);
                    } else {
                        // Send empty line as "bring to front" signal
                        writer.println("");
                        log.info("Requested running instance to come to front");
                    }
                    // Stops after the first successful send. No reply is awaited.
                    return;
                } catch (Exception e) {
                    // port file may be stale or server still starting; retry
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up without sending.
                Thread.currentThread().interrupt();
                return;
            }
        }
        log.error("Failed to contact running instance to forward request");
    }

    private static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
