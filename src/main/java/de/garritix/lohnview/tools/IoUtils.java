/*
 * Static helpers here inspect and handle files for the archive viewer. They read name extensions
 * and test whether a path holds an LDI archive, meaning an .lvz/.zip file or a folder with index
 * and lohnpaket subfolders. They also find mounted volumes by display name, copy and recursively
 * delete files, pick a target name that leaves a different existing file alone, and probe whether
 * a folder is writable. Volume discovery depends on the operating system: /Volumes on macOS, the
 * file system roots on Windows, and /media/<user> on Unix and Linux. The instance part is a
 * recursive walker whose fields persist between calls.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.io.CDRom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class IoUtils {

    /**
     * Collects the matches of every getFilesByExtension call on this instance and is never
     * cleared, so a second search also returns the earlier hits.
     */
    private final List<File> allFiles = new ArrayList<>();
    /**
     * Directory total written by seachForDirectories; getCountOfDirectories resets it to zero
     * before each walk.
     */
    private int count = 0;
    /**
     * Folder names the file walk may enter; null or empty lets it enter every folder. Once set by
     * the three-argument overload it stays in effect for later two-argument calls.
     */
    private List<String> paths = null;

    // get the extension of a file.
    public static String getExtension(File f) {
        String ext = "";
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The dot must be neither first nor last: "Report.PDF" yields "pdf", while ".profile" and
        // "name." yield "". Only the text after the last dot counts, so "a.tar.gz" gives "gz".
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Strips only the last extension, using the same dot rule as getExtension: "a.b.txt" gives
     * "a.b" and ".profile" stays unchanged. Letter case is kept.
     */
    public static String getFileNameWithoutExtension(File f) {
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            s = s.substring(0, i);
        }
        return s;
    }

    /**
     * Walks upward: if the parent of child is an empty directory it is deleted, and the same check
     * then runs on that folder's parent. It stops at the first folder that still has entries or
     * cannot be deleted. The child itself is not deleted, and its parent counts as empty only once
     * the child is gone.
     */
    public void deleteEmptyParent(File child) {
        if (child.getParentFile().isDirectory()) {
            if (child.getParentFile().listFiles().length <= 0) {
                if (child.getParentFile().delete()) {
                    deleteEmptyParent(child.getParentFile());
                }
            }
        }
    }

    /**
     * Returns the shared allFiles list itself, not a copy. The extension must be lowercase and
     * without a dot, as getExtension produces it, e.g. "lde".
     */
    public List<File> getFilesByExtension(File root, String extension) {

        seachForFiles(root, extension);

        return allFiles;
    }

    /**
     * The name filter applies at every level, so a nested folder is entered only if its own name
     * is in pathslist as well. Files directly in root are always checked.
     */
    public List<File> getFilesByExtension(File root, String extension, List<String> pathslist) {
        paths = pathslist;
        seachForFiles(root, extension);

        return allFiles;
    }

    public int getCountOfDirectories(File f) {
        count = 0;
        seachForDirectories(f);

        return count;
    }

    private static final Logger log = Logger.getLogger(IoUtils.class);

    /**
     * Depth-first count of every folder below root, root excluded, logging each listing on the
     * way. A child whose absolute path equals root's is counted but not entered.
     */
    private void seachForDirectories(File root) {

        log.info("searching in: " + root.getAbsolutePath());

        // listFiles returns null for a non-directory or an unreadable folder, which ends this
        // branch without counting anything.
        File[] files = root.listFiles();
        if (files != null && files.length > 0) {
            log.info("------------------------------------------");
            log.info("files in " + root.getAbsolutePath());
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    log.info("-" + files[i].getAbsolutePath());
                }

            }
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    if (files[i].isDirectory()) {
                        count++;
                        if (root.getAbsolutePath().equals(files[i].getAbsolutePath())) {

                            log.info("######### LOOP #########");

                        } else {
                            seachForDirectories(files[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Files with a matching extension are appended to allFiles; folders are entered only if
     * canBeUsed accepts their name. The order follows listFiles at each level.
     */
    private void seachForFiles(File root, String extension) {

        File[] files = root.listFiles();

        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    if (!files[i].isDirectory()) {

                        if (getExtension(files[i]).equals(extension)) {
                            allFiles.add(files[i]);
                        }
                    } else {
                        if (canBeUsed(files[i])) {
                            seachForFiles(files[i], extension);
                        }
                    }
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match of the folder's own name, not its path.
     */
    private boolean canBeUsed(File file) {
        if (paths == null || paths.isEmpty()) {
            return true;
        }

        return paths.contains(file.getName());

    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream. out is created or truncated,
     * and try-with-resources closes both streams even when a read or write throws.
     */
    public static void copyFile(File in, File out) throws IOException {
        try (FileInputStream fis = new FileInputStream(in);
                FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        }
    }

    /**
     * For a folder only its direct children are examined, and only .lvz counts; a plain file also
     * qualifies as .zip. The regex must match the whole path and is case-sensitive, so "A.LVZ"
     * does not qualify.
     */
    public static boolean isLdiArchive(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.getPath().matches(".+\\.lvz")) {
                    return true;
                }
            }
            return false;
        } else {
            if (file.getPath().matches(".+\\.lvz") || file.getPath().matches(".+\\.zip")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same rules as isLdiArchive. It returns the first matching child in listFiles order, which
     * the platform does not fix, or the file itself, and null when nothing matches.
     */
    public static File getLdiArchive(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.getPath().matches(".+\\.lvz")) {
                    return f;
                }
            }
            return null;
        } else {
            if (file.getPath().matches(".+\\.lvz") || file.getPath().matches(".+\\.zip")) {
                return file;
            }
            return null;
        }
    }

    /**
     * Floppy drives are excluded before the display name is read. If that lookup throws, dispName
     * stays empty and the result is false; only a display name containing the label counts,
     * whatever the path.
     */
    public static boolean isUsbStick(File rootDir) {

        if (!FileSystemView.getFileSystemView().isFloppyDrive(rootDir)) {

            String filedesc = rootDir.getPath();
            String dispName = "";
            try {
                dispName = FileSystemView.getFileSystemView().getSystemDisplayName(rootDir);
            } catch (RuntimeException e) {

            }

            if (filedesc != null) {

                if (dispName.contains("LDI ARCHIV")) {
                    return true;
                }

            }

        }

        return false;
    }

    /**
     * A folder qualifies when it directly contains subfolders named index and lohnpaket, in any
     * letter case. A file qualifies by an .lvz or .zip extension, also case-insensitive, unlike
     * the regex checks in isLdiArchive.
     */
    public static boolean includesLdiArchive(File root) {
        boolean lohnpaketFound = false;
        boolean indexFound = false;
        if (root.isDirectory()) {
            for (File file : root.listFiles()) {
                if (file.isDirectory()) {
                    if (file.getName().toLowerCase().equals("index")) {
                        indexFound = true;
                    } else if (file.getName().toLowerCase().equals("lohnpaket")) {
                        lohnpaketFound = true;
                    }
                }
            }
        } else if (root.isFile()) {
            if ("lvz".equalsIgnoreCase(FilenameUtils.getExtension(root.getAbsolutePath()))
                    || "ZIP".equalsIgnoreCase(FilenameUtils.getExtension(root.getAbsolutePath()))) {
                return true;
            }
        }
        if (lohnpaketFound && indexFound) {
            return true;
        }

        return false;
    }

    /**
     * Collects non-floppy volumes whose display name marks an archive disc or an LDI archive. Any
     * exception during the scan, including a null root listing when the mount folder is absent or
     * no branch matched, yields an empty list.
     */
    public static List<CDRom> getCDROMs() {
        List<CDRom> cdRoms = new ArrayList<>();
        try {
            File[] roots = null;
            if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
                roots = new File("/Volumes").listFiles();
            } else if (SystemUtils.IS_OS_WINDOWS) {
                roots = File.listRoots();
            } else if (SystemUtils.IS_OS_UNIX || SystemUtils.IS_OS_LINUX) {
                final String userName = System.getProperty("user.name");
                roots = new File("/media/" + userName + "/").listFiles();
            }

            for (int i = 0; i < roots.length; i++) {
                File root = roots[i];
                if (!FileSystemView.getFileSystemView().isFloppyDrive(root)) {
                    String deviceName = root.getPath();
                    try {
                        deviceName = FileSystemView.getFileSystemView().getSystemDisplayName(root);
                    } catch (RuntimeException e) {
                        // When the display name cannot be read, the root is added under its plain
                        // path and deviceName keeps that path for the checks below.
                        cdRoms.add(new CDRom(root.getPath()));
                    }
                    if (deviceName != null) {
                        // matches requires the whole name to start with uppercase "CD" or "DVD",
                        // while the "cd-archiv" test ignores case. Disc entries get a trailing
                        // slash; LDI archive volumes do not.
                        if (deviceName.toLowerCase().contains("cd-archiv") || deviceName.matches("CD.*")
                                || deviceName.matches("DVD.*")) {
                            cdRoms.add(new CDRom(root.getPath() + '/'));
                        } else if (deviceName.toLowerCase().contains("ldi archiv")) {

                            cdRoms.add(new CDRom(root.getPath()));
                        }
                    }
                }
            }

            return cdRoms;
        } catch (final Exception exe) {
            cdRoms = new ArrayList<>();
        }

        return cdRoms;
    }

    /**
     * Deletes depth-first, children before their folder, and returns false at the first entry that
     * cannot be removed, leaving the rest in place. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            final String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                final boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Drops up to ten digits before ".lde": "Lohn0042.lde" gives "Lohn", because the lazy group
     * stops as soon as the digits and ".lde" can follow. Names without ".lde" come back unchanged.
     */
    public static String cutSerialNummberFromFileName(String filename) {
        try {
            final Pattern pattern = Pattern.compile("(.+?)[0-9]{0,10}\\.lde");
            final Matcher matcher = pattern.matcher(filename);
            if (!matcher.find()) {
                return filename;
            } else {
                return matcher.group(1);
            }
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
            return filename;
        }
    }

    /**
     * Ermittelt einen Dateinamen, unter dem die Quelldatei abgelegt werden kann,
     * ohne eine vorhandene Datei mit anderem Inhalt zu überschreiben.
     * 
     * @param targetFile
     *            Die Datei, welche zunächst als Ziel benutzt werden soll.
     * @param sourceFile
     *            Die Datei, welche kopiert werden soll.
     * @return Gibt eine Datei zurück, welche als Ziel benutzt werden kann. Ist
     *         die angegebene Datei nicht existent oder hat sie denselben Inhalt
     *         (CRC32) wie die Quelldatei, so wird diese zurückgegeben. Andernfalls
     *         wird der Zähler im Namen entsprechend erhöht. Jedoch wird eine Datei
     *         oder deren Inhalt nicht neu geschrieben bzw. gelöscht.
     * @throws IOException
     */
    public static File preventOverwriting(File targetFile, File sourceFile) throws IOException {
        if (!targetFile.exists())
            return targetFile;

        long sourceFileChecksum = FileUtils.checksumCRC32(sourceFile);

        // Loops until the candidate does not exist or has the same CRC32 as the source, so an
        // identical copy already on disk is reused.
        while (targetFile.exists() && sourceFileChecksum != FileUtils.checksumCRC32(targetFile)) {
            String oldFileName = targetFile.getAbsolutePath();
            String[] filenameParts = FilenameUtils.getBaseName(oldFileName).split("_");
            String baseName = filenameParts[0];
            // The base name is split at underscores. "a_b_3" ends in the numeric part 3 and
            // becomes "a_b_4". "my_file" ends in a non-numeric part and becomes "my_file_1", and
            // "report" becomes "report_1".
            if (filenameParts.length > 1 && StringUtils.isNumeric(filenameParts[filenameParts.length - 1])) {
                // Dateiname besitzt bereits einen numerischen Zähler am Ende
                int counter = Integer.parseInt(filenameParts[filenameParts.length - 1]);
                for (int i = 1; i < filenameParts.length - 1; i++) {
                    baseName += "_" + filenameParts[i];
                }
                baseName += "_" + (++counter);
            } else {
                // filename has no numeric counter yet
                baseName = FilenameUtils.getBaseName(oldFileName) + "_1";
            }
            // A name without extension gets no trailing dot.
            String extension = FilenameUtils.getExtension(oldFileName);
            // Rebuilds the full path in the same folder, e.g. "/d/report.pdf" becomes
            // "/d/report_1.pdf".
            String newFileName = FilenameUtils.getFullPath(oldFileName) + baseName
                    + (extension.isEmpty() ? "" : "." + extension);
            targetFile = new File(newFileName);
        }
        return targetFile;
    }

    /**
     * @return true, if a test file can be created in the given directory; for a
     *         regular file the parent directory is checked.
     */
    public static boolean isWritable(Path path) {
        // A folder, or a path that does not exist, is probed by creating test.ld inside it; a
        // regular file is judged by its parent folder.
        if (!Files.isRegularFile(path)) {
            final Path testFilePath = path.resolve(WRITE_TEST_FILE_NAME);
            return isPathWritable(testFilePath);
        }
        return isWritable(path.getParent());
    }

    /**
     * Legt testweise eine Datei an und löscht sie wieder.
     * 
     * @return true bei Erfolg, sonst false
     */
    private static boolean isPathWritable(Path testFilePath) {
        try {
            // createFile fails if test.ld is already present, so a leftover test file makes the
            // result false even in a writable folder.
            Files.createFile(testFilePath);
            Files.delete(testFilePath);
            return true;
        } catch (IOException e) {
            log.info("Could not write testfile to: " + testFilePath.toFile().getAbsolutePath());
            return false;
        }
    }

    private static final String WRITE_TEST_FILE_NAME = "test.ld";

    /**
     * Prints the writability result for one fixed network share path.
     */
    public static void main(String[] args) {
        System.out.println(isWritable(Paths.get("\\\\nas.example\\home")));
    }

}
