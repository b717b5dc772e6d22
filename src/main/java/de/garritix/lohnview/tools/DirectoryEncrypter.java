/*
 * Encrypts and decrypts directory trees of PDF documents using the key held by the SecureManager
 * singleton, which the constructor derives from a password. Encryption walks the source tree
 * recursively and mirrors it under a separate output directory: each PDF is written as an
 * encrypted .lde file, existing .lde files are copied unchanged, and all other files are skipped.
 * Decryption works in place: each .lde file gets a decrypted .pdf beside it, and the encrypted
 * file is deleted only after the decrypted one has been written. No method here takes a key; they
 * all rely on the state of the SecureManager singleton.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class DirectoryEncrypter {

    public DirectoryEncrypter(String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Stores the password-derived key in SecureManager, where the encrypt and decrypt calls
        // below find it.
        SecureManager.getInstance().generateKey(password.toCharArray());
    }

    public void encryptDirectory(String path) throws IllegalBlockSizeException,
            BadPaddingException, IOException, KeyException {
        // The output lands beside the source: path "/data/in" gives a tree under
        // "/data/in-crypted/in", because the overload below also appends the source directory's
        // own name.
        this.encryptDirectory(path, path.concat("-crypted"));
    }

    public void encryptDirectory(String pathIn, String pathOut)
            throws IllegalBlockSizeException, BadPaddingException, IOException,
            KeyException {
        File f = new File(pathIn);
        // A missing source throws FileNotFoundException before anything is written.
        if (f.exists()) {
            encrypt(f,
                    new File(pathOut.concat(File.separator).concat(f.getName())));
        } else {
            throw new FileNotFoundException();
        }
    }

    private void encrypt(File file, File out) throws IllegalBlockSizeException,
            BadPaddingException, IOException, KeyException {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File actualFile = files[i];
            // Each subdirectory recurses with a target path extended by its name, so the layout
            // below the root is kept in the output.
            if (actualFile.isDirectory()) {
                encrypt(actualFile, new File(out.getAbsolutePath()
                        .concat(File.separator).concat(actualFile.getName())));
            } else {
                File output = new File(out.getAbsolutePath().concat(
                        File.separator).concat(actualFile.getName()));
                // Matching ignores case because getExtension lowercases the extension, so
                // "report.PDF" is encrypted as well.
                if ((IoUtils.getExtension(actualFile)).equals("pdf")) {
                    // Only the extension is replaced, in any case, e.g. ".../report.PDF" becomes
                    // ".../report.lde".
                    encryptFile(
                            actualFile,
                            new File(
                                    output.getAbsolutePath().replaceAll("(?i)\\.pdf$",
                                            ".lde")));
                } else if ((IoUtils.getExtension(actualFile)).equals("lde")) {
                    // Already encrypted files are copied byte for byte, so a mixed tree ends up
                    // fully encrypted in the output.
                    save(actualFile, output);
                }
            }
        }

    }

    /**
     * copies a file - used for encrypt directory
     */
    private void save(File input, File output) throws IOException {
        // Creates the mirrored parent directories here, because encrypt only builds paths and
        // never creates directories itself.
        output.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(
                output);

        // The whole input is held in memory and written in one call.
        fout.write(FileHelper.getBytes(input));
        fout.close();
    }

    public void decryptDirectory(String path) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, RuntimeException,
            KeyException {
        File f = new File(path);
        // A path that does not exist is ignored without any error, unlike encryptDirectory, which
        // throws.
        if (f.exists()) {
            decrypt(f);
        }
    }

    private void decrypt(File file) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, RuntimeException,
            KeyException {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File actualFile = files[i];
            if (actualFile.isDirectory()) {
                decrypt(actualFile);
            } else {
                // Every lde file is decrypted beside itself, e.g. "x.lde" to "x.pdf" and "X.LDE"
                // to "X.PDF". Other files would be written over themselves and then deleted, so
                // they are left alone.
                File output = new File(actualFile.getAbsolutePath().replaceAll(
                        ".lde\\b", ".pdf").replaceAll(".LDE\\b", ".PDF"));
                if (output.equals(actualFile)) {
                    continue;
                }

                // If decryption throws, the exception ends the walk before the delete, so the .lde
                // file stays in place.
                decryptAndSaveFile(actualFile, output);
                // A failed delete is only printed, and the walk goes on with the next file.
                if (!actualFile.delete()){
                    System.out.println("Colud not delete original file: "+actualFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * decrypts a file and saves the result
     */
    public void decryptAndSaveFile(File inputFile, File outputFile)
            throws RuntimeException, IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, KeyException {
        try {
            // I/O errors are printed and passed on, so the caller keeps the encrypted original;
            // cipher and key exceptions reach the caller too.
            byte[] decryptedFile = SecureManager.getInstance().decrypt(
                    FileHelper.getBytes(inputFile));
            // The target is created or overwritten, unlike encryptFile, which refuses an existing
            // target.
            FileOutputStream fout = new FileOutputStream(
                    outputFile);
            fout.write(decryptedFile);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * encrypts a file with this secureManager- Instance. If the directories
     * doesnt exist, they will create
     *
     * @param inputFile File which is to encrypt
     * @param outputFile Target for the encrypted file
     * @return true if it's encrypted, false if not
     * @throws IOException
     */
    public boolean encryptFile(File inputFile, File outputFile)
            throws IOException, IllegalBlockSizeException, BadPaddingException,
            KeyException {

        File parentDir = outputFile.getParentFile();
        // Goes on only if the target's directory exists or can be created; a target with no parent
        // path is resolved against the working directory.
        if (parentDir == null || parentDir.isDirectory() || parentDir.mkdirs()) {
            // createNewFile returns false for a file that already exists, so an existing target is
            // never overwritten and the method returns false.
            if (outputFile.createNewFile()) {

                try {
                    FileInputStream fin = new FileInputStream(inputFile);
                    FileOutputStream fout = new FileOutputStream(outputFile);
                    // The whole plaintext is buffered because SecureManager encrypts a single byte
                    // array, not a stream.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    int count = -1;
                    byte[] buffer = new byte[1024];
                    while ((count = fin.read(buffer)) != -1) {
                        bout.write(buffer, 0, count);
                    }
                    fin.close();
                    bout.flush();
                    bout.close();
                    byte[] raw = SecureManager.getInstance().encrypt(
                            bout.toByteArray());

                    bout = null;
                    fout.write(raw);
                    fout.close();
                    // Cipher and key exceptions from encrypt propagate to the caller, while I/O
                    // errors below are only printed and end in a false result.
                    return true;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void main(String[] args) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IllegalBlockSizeException,
            BadPaddingException, IOException, KeyException {
        // Only prints a message; nothing is encrypted or decrypted from here.
        System.out.println("...done");
    }

}
